/*
 * Lets the user pick contacts to forward a batch of chat messages to. onCreate reads the messages
 * from the "FORWARD_MESSAGES" extra and closes at once if they are missing. loadContacts installs
 * an empty adapter and asks ChatRepository to load contacts asynchronously, and onContactsLoaded
 * fills the list when they arrive. Row taps reach onClick with the id rlContactRoot and toggle the
 * selection, which updates the joined-names line and the send button. Send passes the messages and
 * the selection to ChatRepository.forwardMessages and closes; a successful return from the
 * add-contact screen reloads the list.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.adapters.ContactsAdapter;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.db.DatabaseRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks contacts to forward messages to. A contact's selected flag is its selection mark, and
 * selectedContacts mirrors the contacts whose flag is set.
 */
public class ContactForwardListActivity extends BaseAdActivity implements View.OnClickListener, DatabaseRepository.ContactLoadTask.ContactsLoadedListener {

    /**
     * Created on the first load, then cleared and refilled on every load, and handed to the
     * adapter; toggleSelection checks tapped positions against its size.
     */
    List<Contact> contacts;
    private RecyclerView recyclerView;
    private RelativeLayout noContactsLayout;
    private ContactsAdapter adapter;
    private TextView selectedText;
    private View sendButton;
    /**
     * Created on the first toggle and kept in tap order, which is the order the names appear in
     * selectedText.
     */
    ArrayList<Contact> selectedContacts;
    /**
     * Messages to forward; onCreate guarantees it is non-null past its early returns.
     */
    private ArrayList<ChatMessage> forwardMessages;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_forward_list);
        // A missing or unreadable extra finishes the activity and returns before any view is
        // bound, so the rest of the class can rely on forwardMessages.
        try {
            forwardMessages = getIntent().getParcelableArrayListExtra("FORWARD_MESSAGES");
            if (forwardMessages == null) {
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        noContactsLayout = findViewById(R.id.rlNoContacts);
        recyclerView = findViewById(R.id.rvContact);
        selectedText = findViewById(R.id.tvSelectedContacts);
        sendButton = findViewById(R.id.fabSend);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.fabSend).setOnClickListener(this);
        findViewById(R.id.tvAddContact).setOnClickListener(this);
        loadContacts();
    }

    private void loadContacts() {
        // A fresh empty adapter per load means a reload starts blank until the async callback
        // delivers contacts.
        adapter = new ContactsAdapter(new ArrayList<Contact>(), this, null);
        recyclerView.setAdapter(adapter);
        ChatRepository.loadContactsAsync(getApplicationContext(), true, this);
    }



    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        // The same list instance is reused across loads, so the adapter and toggleSelection keep
        // seeing one object.
        if (this.contacts == null) {
            this.contacts = new ArrayList<>();
        }
        this.contacts.clear();
        // With no contacts only the placeholder changes; the adapter loadContacts just installed
        // stays empty.
        if (contacts == null || contacts.size() == 0) {
            noContactsLayout.setVisibility(View.VISIBLE);
        } else {
            this.contacts.addAll(contacts);
            noContactsLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.updateContacts(this.contacts);
                refreshList();
            }
        }
    }

    private void refreshList() {
        if (adapter != null) {
            // Posted through runOnUiThread so the notify runs on the UI thread whichever thread
            // delivers the load callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.tvAddContact: {
                startActivityForResult(new Intent(this, AddContactActivity.class), 6005);
                break;
            }
            case R.id.fabSend:
                forwardToSelected();
                finish();
                break;
            case R.id.rlContactRoot:
                // The row view carries its Contact as the default tag and its adapter index under
                // R.id.position.
                Contact contact = (Contact) v.getTag();
                int position = (int) v.getTag(R.id.position);
                toggleSelection(contact, position);
            default:
                break;

        }
    }

    private void forwardToSelected() {
        // Forwarding happens only when both lists are non-empty; otherwise the send click just
        // closes the screen.
        if (selectedContacts != null && selectedContacts.size() > 0 && forwardMessages != null && forwardMessages.size() > 0) {
            ChatRepository.forwardMessages(getApplicationContext(), forwardMessages, selectedContacts);
        }
    }


    private void toggleSelection(Contact contact, int position) {

        if (contact != null) {
            try {
                // The flag is flipped first and the list then mirrored from the new value, which
                // keeps selectedContacts in step with the flags.
                contact.setSelected(!contact.isSelected());
                if (selectedContacts == null) selectedContacts = new ArrayList<>();
                if (contact.isSelected()) {
                    selectedContacts.add(contact);
                } else {
                    selectedContacts.remove(contact);
                }
                // Only positions inside the current list are redrawn.
                if (position < contacts.size()) {
                    adapter.notifyItemChanged(position);
                }

                updateSelectedText();


                // The send button is shown only while at least one contact is selected.
                if (selectedContacts.size() == 0) {
                    sendButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    private void updateSelectedText() {
        StringBuilder names = null;
        if (selectedContacts.size() > 0) {
            names = new StringBuilder();
            // For selected names A, B, C the loop appends "A, " and "B, ", then the last name
            // gives "A, B, C"; with one selection the loop runs zero times.
            for (int i = 0; i < selectedContacts.size() - 1; i++) {
                names.append(selectedContacts.get(i).getName());
                names.append(", ");
            }
            names.append(selectedContacts.get(selectedContacts.size() - 1).getName());
            selectedText.setText(names);
        } else {
            selectedText.setText("");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the add-contact screen (request 6005) reloads; a cancel keeps the
        // current list.
        if (requestCode == 6005 && resultCode == RESULT_OK) {
            loadContacts();
        }
    }
}
