/*
 * Shows the contact list as the starting point for mock calls. Tapping a row opens a popup:
 * make-call opens the call screen through Navigator with a CONTACT_ID and finishes, while
 * receive-call shows a CallReceiveDialog that reports back through onCallScheduled. When the
 * dialog reports isReceiveCall the incoming-call screen opens; otherwise, if the one-time tutorial
 * is still pending, a spotlight points at the schedule-list button and the
 * "TUTORIAL_CALL_SCHEDULE" preference records that it was shown. That button is revealed in
 * onResume, and adding a contact reloads the list the same way onCreate first loads it.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.adapters.ContactListAdapter;
import com.norvador.whatsmock.billing.BillingManager;
import com.norvador.whatsmock.billing.TutorialHelper;
import com.norvador.whatsmock.dialogs.CallReceiveDialog;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.db.DatabaseRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.utils.AppPreferences;
import com.norvador.whatsmock.utils.FeatureUtils;
import com.norvador.whatsmock.utils.Navigator;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends BaseAdActivity implements View.OnClickListener, CallReceiveDialog.CallScheduleListener, TutorialHelper.TutorialListener, DatabaseRepository.ContactLoadTask.ContactsLoadedListener {

    private TextView tapHintText;
    private RelativeLayout noContactsLayout;
    private RecyclerView recyclerView;
    private ImageButton callScheduleButton;
    private ContactListAdapter adapter;
    /**
     * True while the preference says the schedule-list tutorial hasn't been shown; read once in
     * onCreate and cleared only after the tutorial call returns normally.
     */
    private boolean tutorialPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        tutorialPending = !AppPreferences.getBooleanPreference(getApplicationContext(), "TUTORIAL_CALL_SCHEDULE");
        tapHintText = findViewById(R.id.tvTapOnContact);
        noContactsLayout = findViewById(R.id.rlNoContacts);
        recyclerView = findViewById(R.id.rvContact);
        callScheduleButton = findViewById(R.id.ibCallScheduleList);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.tvAddContact).setOnClickListener(this);
        callScheduleButton.setOnClickListener(this);
        loadContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The schedule-list button is made visible here when ad-free is owned or the named package
        // is installed; nothing in this class hides it again.
        if (BillingManager.getInstance().hasAdFree(getApplicationContext()) || FeatureUtils.isAppInstalled(getApplicationContext(), "com.friend.search_tool_number")) {
            callScheduleButton.setVisibility(View.VISIBLE);
        }
    }

    private void showScheduleListTutorial() {
        try {
            TutorialHelper.getInstance().showTutorial(this, callScheduleButton, getString(R.string.tap_here_to_see_scheduled_call), "", true, true, false, this);
            // The preference and flag are set only after showTutorial returns, so if it throws
            // both stay unset and the tutorial is tried again on the next non-receive schedule.
            AppPreferences.setBooleanPreference(getApplicationContext(), "TUTORIAL_CALL_SCHEDULE", true);
            tutorialPending = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadContacts() {
        // A new empty adapter per load means the list shows blank until onContactsLoaded delivers
        // rows.
        adapter = new ContactListAdapter(new ArrayList<Contact>(), this, null);
        recyclerView.setAdapter(adapter);
        ChatRepository.loadContactsAsync(getApplicationContext(), false, this);
    }


    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        // The tap hint is shown only when there are rows to tap; an empty result shows the
        // placeholder instead.
        if (contacts == null || contacts.size() == 0) {
            noContactsLayout.setVisibility(View.VISIBLE);
            tapHintText.setVisibility(View.GONE);
        } else {
            noContactsLayout.setVisibility(View.GONE);
            tapHintText.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setContacts(contacts);
                refreshList();
            }
        }
    }

    private void refreshList() {
        if (adapter != null) {
            // The notify is posted to the UI thread whichever thread delivers the load callback.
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
            case R.id.ibCallScheduleList: {
                startActivity(new Intent(this, ReceiveCallScheduleListActivity.class));
                break;
            }
            case R.id.rlContactRoot:
                // Rows whose tag isn't a Contact are ignored, so the cast below is guarded.
                if (v.getTag() instanceof Contact) {
                    // Declared final so the popup's anonymous listener can use it after onClick
                    // returns.
                    final Contact contact = (Contact) v.getTag();
                    PopupMenu popupMenu = new PopupMenu(this, v);
                    popupMenu.inflate(R.menu.call_menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.optMakeCall:
                                    startOutgoingCall(contact);
                                    break;
                                case R.id.optReceiveCall:
                                    try {
                                        // The dialog gets the contact id and this activity as its
                                        // listener; its result comes back in onCallScheduled, and
                                        // any error while showing it is only logged.
                                        CallReceiveDialog.newInstance(contact.getId(), ContactListActivity.this).show(getSupportFragmentManager(), CallReceiveDialog.class.getSimpleName());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;
                            }
                            // Every item, including ones not handled above, counts as consumed.
                            return true;
                        }
                    });
                    popupMenu.show();
                }
                break;
            default:
                break;
        }
    }

    private void startOutgoingCall(Contact contact) {
        if (contact != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("CONTACT_ID", contact.getId());
            // The activity finishes after opening the call screen, so backing out of the call
            // doesn't return to this list.
            Navigator.openCallScreen(this, bundle);
            finish();
        }
    }

    private void startIncomingCall(long contactId) {
        Bundle bundle = new Bundle();
        bundle.putLong("CONTACT_ID", contactId);
        // Same pattern as startOutgoingCall: open the received-call screen, then finish.
        Navigator.openReceivedCallScreen(this, bundle);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the add-contact screen (request 6005) reloads the contacts.
        if (requestCode == 6005 && resultCode == RESULT_OK) {
            loadContacts();
        }
    }

    @Override
    public void onTargetClick(View view) {
        try {
            // Tapping the spotlighted target counts as tapping the real button: performClick
            // routes through onClick, which opens the schedule list.
            if (view == callScheduleButton) {
                callScheduleButton.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallScheduled(long contactId, boolean isReceiveCall) {
        try {
            // A receive-now result leaves for the incoming-call screen; any other result just
            // offers the tutorial if it is still pending.
            if (isReceiveCall) {
                startIncomingCall(contactId);
            } else {
                if (tutorialPending) {
                    showScheduleListTutorial();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The other tutorial callbacks do nothing; the preference was already saved when the tutorial
     * was shown, so dismissing it another way won't show it again.
     */
    @Override
    public void onTargetLongClick(View view) {

    }

    @Override
    public void onOuterCircleClick(View view) {

    }

    @Override
    public void onTargetCancel(View view) {

    }
}
