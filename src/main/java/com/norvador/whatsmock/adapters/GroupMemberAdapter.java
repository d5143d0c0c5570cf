/*
 * Lists group members with their name in the member's colour, optionally showing edit and delete
 * buttons. The list stays null until setMembersWithSelf or setMembers is called, and
 * setMembersWithSelf puts the given self member first. The row and both buttons share one click
 * listener and all carry the GroupMember as tag, so the listener can tell which member and which
 * control was used.
 */
package com.norvador.whatsmock.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.MemberViewHolder> {

    /**
     * Null until one of the two setters runs; getItemCount then reports zero rows.
     */
    private List<GroupMember> members;
    private View.OnClickListener clickListener;
    private boolean editable;

    public GroupMemberAdapter(boolean editable, View.OnClickListener onClickListener) {
        this.editable = editable;
        this.clickListener = onClickListener;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_group_member_list_item, parent, false);
        view.setOnClickListener(clickListener);
        return new MemberViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        // Guards against a position past the end if the list shrank before a refresh.
        if (position < members.size()) {
            GroupMember member = members.get(position);
            holder.nameView.setText(member.getName());
            holder.nameView.setTextColor(member.getColor());
            holder.itemView.setTag(member);
            // When editable, the edit and delete buttons are tagged with the same member as the
            // row, so the shared listener can act on it.
            if (editable) {
                holder.editContainer.setVisibility(View.VISIBLE);
                holder.editButton.setTag(member);
                holder.deleteButton.setTag(member);
            }
        }
    }

    @Override
    public int getItemCount() {
        return members != null ? members.size() : 0;
    }


    /**
     * Builds the held list with self first, followed by the given members, for example self plus 3
     * members gives 4 rows with self at position 0. The members argument must not be null. If a
     * list was earlier stored by setMembers, that same list object is cleared and refilled here.
     */
    public void setMembersWithSelf(GroupMember self, List<GroupMember> members) {
        if (this.members == null)
            this.members = new ArrayList<>();
        this.members.clear();
        if (self != null) this.members.add(self);
        this.members.addAll(members);
    }

    /**
     * Stores the caller's list itself, so later changes to it show up in the adapter on the next
     * refresh.
     */
    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {

        ImageView colorView;
        TextView nameView;
        ViewGroup editContainer;
        ImageButton editButton, deleteButton;

        public MemberViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            colorView = itemView.findViewById(R.id.ivMemberColor);
            nameView = itemView.findViewById(R.id.tvMemberName);
            editContainer = itemView.findViewById(R.id.llEditButtonContainer);
            editButton = itemView.findViewById(R.id.ibEditMember);
            deleteButton = itemView.findViewById(R.id.ibDeleteMember);

            // The buttons use the row's listener; it tells them apart from the row by the view it
            // receives.
            editButton.setOnClickListener(clickListener);
            deleteButton.setOnClickListener(clickListener);
        }
    }
}
