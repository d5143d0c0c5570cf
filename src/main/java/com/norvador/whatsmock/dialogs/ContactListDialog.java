/*
 * Shows the stored contacts in a list and hands the tapped one back through ContactPickListener.
 * onCreateView binds the views and then starts loadContacts, which attaches an empty adapter and
 * observes the repository's contact list. Each new list goes to showContacts, which refreshes the
 * adapter and shows or hides the empty message. Row clicks reach this dialog because it is passed
 * to the adapter as its click listener.
 */
package com.norvador.whatsmock.dialogs;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.adapters.ContactSmallListAdapter;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ContactListDialog extends ActionDialog
        implements View.OnClickListener {

    public interface ContactPickListener{
        void onContactPicked(Contact contact);
    }

    //region  UI
    private TextView emptyView;
    private RecyclerView recyclerView;

    //endregion

    private ContactSmallListAdapter adapter;
    private ContactPickListener listener;

    /**
     * Latest list from the observer; it is null until the first value arrives and whenever the
     * source sends null.
     */
    private List<Contact> contacts;

    private void init(int actionId, ContactPickListener listener){
        this.actionId = actionId;
        this.listener = listener;
        this.skipCancelCallback = false;
    }

    /**
     * actionId and skipCancelCallback belong to ActionDialog and are set here, before the dialog
     * is shown.
     */
    public static ContactListDialog newInstance(int actionId, ContactPickListener listener){
        ContactListDialog dialog = new ContactListDialog();
        dialog.init(actionId, listener);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_status_contact_list, container, false);
        bindViews(root);
        loadContacts();
        return root;
    }

    private void bindViews(View root){
        emptyView = root.findViewById(R.id.tvNoContacts);
        recyclerView = root.findViewById(R.id.rvContact);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
    }


    private void loadContacts(){
        try {
            LiveData<List<Contact>> liveData = ChatRepository
                    .loadContacts(getActivity());
            // The adapter starts empty so the list can be attached right away; this dialog is its
            // click listener, so rows tagged with a Contact come back to onClick.
            adapter = new ContactSmallListAdapter(new ArrayList<Contact>(),
                    this);
            recyclerView.setAdapter(adapter);
            // The fragment is the lifecycle owner, so every change delivered while the dialog is
            // active runs showContacts again.
            liveData.observe(this, new Observer<List<Contact>>() {
                        @Override
                        public void onChanged(@Nullable List<Contact> data) {
                            contacts = data;

                            showContacts();
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showContacts(){
        // Skips updates that arrive before the adapter exists or after the dialog has left its
        // activity.
        if (adapter == null || getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (contacts != null){
                    adapter.setContacts(contacts);
                    adapter.notifyDataSetChanged();

                    // The empty message shows only while the list is empty.
                    if (contacts.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }else{
                    // A null list is shown the same way as an empty one.
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlContactRoot:
                // Ignores clicks on rows whose tag is not a Contact.
                if (!(v.getTag() instanceof Contact)){
                    return;
                }
                Contact contact = (Contact)v.getTag();
                // Without a listener the dialog stays open after the tap.
                if (listener != null){
                    listener.onContactPicked(contact);
                    dismiss();
                }
                break;
        }
    }
}
