/*
 * Lists the group members stored for a message's contact, optionally with a "Me" entry, and
 * reports the picked member together with the message to MemberPickListener. loadMembers observes
 * the repository list, and each update goes to showMembers unless a member was just added. Tapping
 * the empty text or the add label opens AddGroupMemberDialog. When that dialog reports back,
 * onMemberSaved stores the member under the message's contact and sets memberAdded, so the next
 * non-empty list update picks the last member automatically and closes the dialog.
 */
package com.norvador.whatsmock.dialogs;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.adapters.GroupMemberAdapter;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;

import java.util.List;

public class GroupMembersDialog extends ActionDialog
        implements View.OnClickListener,
        AddGroupMemberDialog.OnMemberSavedListener {

    public interface MemberPickListener{
        void onMemberPicked(int actionId, GroupMember member, ChatMessage message);
    }

    //region  UI
    private TextView addButton;
    private TextView emptyView;
    private RecyclerView recyclerView;

    //endregion

    private GroupMemberAdapter adapter;
    /**
     * Supplies the contact whose members are listed and saved; it must be non-null before the view
     * is created.
     */
    private ChatMessage message;
    /**
     * When true, a "Me" entry is added and the empty message is never shown.
     */
    private boolean showSelf;
    private MemberPickListener listener;
    /**
     * Set after a member is saved; from then on the first non-empty list update is taken as the
     * pick instead of being displayed.
     */
    private boolean memberAdded;

    private void init(int actionId, MemberPickListener listener,
                      boolean showSelf, ChatMessage message){
        this.actionId = actionId;
        this.message = message;
        this.showSelf = showSelf;
        this.listener = listener;
        this.skipCancelCallback = false;
    }

    public static GroupMembersDialog newInstance(int actionId, ChatMessage message,
                                                 boolean showSelf,
                                          MemberPickListener listener){
        GroupMembersDialog dialog = new GroupMembersDialog();
        // init takes the listener before showSelf and message, unlike the order of the factory's
        // own parameters.
        dialog.init(actionId, listener
        , showSelf, message);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_group_members_list, container, false);
        bindViews(root);
        loadMembers();
        return root;
    }

    private void loadMembers(){
        try {
            // Without a context nothing is observed, so the list is never filled.
            if (getContext() == null){
                return;
            }
            final LiveData<List<GroupMember>> membersData = ChatRepository.GroupMemberRepository
                    .loadGroupMembers(getContext().getApplicationContext(), message.getContactId());
            membersData.observe(this,
                    new Observer<List<GroupMember>>() {
                        @Override
                        public void onChanged(@Nullable List<GroupMember> data) {
                            if (memberAdded) {
                                // The last entry of the list is treated as the new member: with
                                // entries A, B and C the listener gets C. An empty list falls
                                // through and is simply shown.
                                if (data != null && data.size() > 0) {
                                    if (listener != null) {
                                        listener.onMemberPicked(actionId, data.get(data.size() - 1), message);
                                    }
                                    dismiss();
                                    return;
                                }
                            }

                            showMembers(data);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void bindViews(View root){
        emptyView = root.findViewById(R.id.tvNoMembers);
        addButton = root.findViewById(R.id.tvAddNewMember);
        recyclerView = root.findViewById(R.id.rvGroupMembers);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

        emptyView.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    private void showMembers(final List<GroupMember> members){
        if (getActivity() == null){
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is created on the first update only and reused after that; this
                // dialog is its click listener.
                if (adapter == null) {
                    adapter = new GroupMemberAdapter(false,
                            GroupMembersDialog.this);
                    recyclerView.setAdapter(adapter);
                }

                // A null self entry means the list holds only stored members.
                adapter.setMembersWithSelf(buildSelfMember(), members);
                adapter.notifyDataSetChanged();

                // The add label is made visible only in the else branch, so with no members and no
                // self entry the empty text is what offers adding.
                if ((members == null || members.size() == 0) && !showSelf) {
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns null when the self entry is off; the placeholder uses id -1 ("me") so it matches no
     * stored contact.
     */
    private GroupMember buildSelfMember(){
        if (showSelf){
            GroupMember self = new GroupMember();
            self.setName("Me");
            self.setColor(Color.BLACK);
            self.setId(-1L);
            return self;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvNoMembers:
            case R.id.tvAddNewMember:
                // Both the empty text and the add label open the same add dialog, with action id 1
                // and this dialog as its save listener.
                AddGroupMemberDialog dialog = AddGroupMemberDialog.newInstance(1, this);
                dialog.show(getFragmentManager(), AddGroupMemberDialog.class.getSimpleName());
                break;
            case R.id.rlRoot:
                // Rows from the adapter carry their GroupMember as the tag; the self entry has id
                // -1.
                GroupMember member = (GroupMember)v.getTag();
                if (listener != null){
                    listener.onMemberPicked(actionId, member, message);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onMemberSaved(int actionId, GroupMember member, boolean isEdit) {
        if (getActivity() != null){
            // The new member is attached to the message's contact before saving; the next list
            // update after this save is then taken as the pick.
            member.setContactId(message.getContactId());
            ChatRepository.GroupMemberRepository.saveGroupMember(getContext(), member);
            memberAdded = true;
        }
    }
}
