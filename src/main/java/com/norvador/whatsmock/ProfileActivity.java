/*
 * Shows one contact's profile and closes at once when no contact arrives in the intent. onCreate
 * looks up the views and then binds the contact. A person gets the about, date and phone card. A
 * group hides that card and loads its members once from the repository, and the loaded list then
 * fills the header subtitle, the member count and the participant list. The app bar's scroll
 * offset decides whether the toolbar header is visible, and the call button opens the call screen
 * for the contact's id.
 */
package com.norvador.whatsmock;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.adapters.GroupParticipantAdapter;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.utils.Navigator;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;
import com.norvador.whatsmock.views.HeaderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Profile screen for one contact passed in the "CONTACT" extra; a group chat is shown as a
 * group with a participant list instead of the about and phone card.
 */
public class ProfileActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    protected HeaderView toolbarHeader;
    protected HeaderView floatHeader;
    protected AppBarLayout appBar;
    protected Toolbar toolbar;

    private CollapsingToolbarLayout collapsingToolbar;
    private CardView aboutAndPhoneCard, participantsCard;
    private TextView aboutText, aboutDateText, phoneText, participantsText;
    private RecyclerView participantsList;
    /**
     * Created on the first non-null load and refilled in place, so the adapter is handed the same
     * list instance each time.
     */
    private List<GroupMember> participants;

    /**
     * Built only for groups, in bindContact, before loading starts; showParticipants uses it
     * without a null check inside its try block.
     */
    private GroupParticipantAdapter participantsAdapter;

    private Contact contact;
    private ImageView profileImage, blockIcon;
    private TextView blockText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("CONTACT")) {
            contact = intent.getParcelableExtra("CONTACT");
        }

        // Covers both a missing extra and a null parcel; returning here skips initViews, so no
        // listeners are registered on an activity that is already finishing.
        if(contact == null) {
            finish();
            return;
        }

        initViews();

        //Bind contact
        bindContact();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarHeader = findViewById(R.id.toolbarHeaderView);
        floatHeader = findViewById(R.id.floatHeaderView);
        appBar = findViewById(R.id.appbar);
        aboutDateText = findViewById(R.id.tvAboutDate);
        aboutText = findViewById(R.id.tvAbout);
        phoneText = findViewById(R.id.tvPhone);
        participantsText = findViewById(R.id.tvParticipants);
        profileImage = findViewById(R.id.image);
        blockText = findViewById(R.id.tvBlock);
        blockIcon = findViewById(R.id.ivBlock);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);

        aboutAndPhoneCard = findViewById(R.id.cvAboutAndPhone);
        participantsCard = findViewById(R.id.cvGroupParticipants);
        participantsList = findViewById(R.id.rvParticipants);
        // The participant list gets its layout manager here, before any adapter exists;
        // showParticipants attaches the adapter later.
        participantsList.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext()));

        // getSupportActionBar can return null, and the catch then keeps the screen open without
        // the up arrow instead of crashing it.
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // The activity receives every scroll offset of the app bar and uses it in onOffsetChanged
        // to switch the toolbar header.
        appBar.addOnOffsetChangedListener(this);
        findViewById(R.id.ibCall).setOnClickListener(this);
        findViewById(R.id.ibChat).setOnClickListener(this);
    }

    private void bindContact() {
        //Show profile image
        MediaStorage.loadImage(contact.getProfilePic(), null, MediaStorage.FolderType.PROFILE, 0, profileImage);

        // Both headers start with the presence text; for a group, showParticipants later replaces
        // it with the created-by line once members load.
        toolbarHeader.setNameAndLastSeen(contact.getName(), contact.getPresenceText(getApplicationContext()));
        floatHeader.setNameAndLastSeen(contact.getName(), contact.getPresenceText(getApplicationContext()));

        // A group chat switches the screen to the group layout: participants card shown,
        // about card hidden, exit-group action.
        if(contact.isGroup()) {
            aboutAndPhoneCard.setVisibility(View.GONE);
            participantsCard.setVisibility(View.VISIBLE);
            // The adapter starts without data and receives the member list in showParticipants.
            participantsAdapter = new GroupParticipantAdapter(null);
            loadParticipants(contact.getId());
            blockIcon.setImageResource(R.drawable.ic_exit_group_red_24px);
            blockText.setText(R.string.exit_group);
        }else {
            aboutText.setText(contact.getAbout());
            phoneText.setText(contact.getPhone());
            aboutDateText.setText(contact.getAboutDate());
        }
    }

    /**
     * Reads the group's members for id once: the observer copies the first emitted list, renders
     * it and then unregisters itself, so later changes to the members are not shown while this
     * screen stays open.
     */
    private void loadParticipants(long id) {
        LiveData<List<GroupMember>> liveData = ChatRepository.GroupMemberRepository.loadGroupMembers(getApplicationContext(), id);
        liveData.observe(this, new Observer<List<GroupMember>>() {
            @Override
            public void onChanged(List<GroupMember> participantList) {

                // A null emission leaves participants as it was, which is null on the first load;
                // showParticipants treats that as empty and hides the card.
                if(participantList != null) {
                    if(participants == null) {
                        participants = new ArrayList<>();
                    }
                    participants.clear();
                    participants.addAll(participantList);
                }
                showParticipants();

                // Removing the observer inside onChanged limits the load to a single delivery,
                // even though the LiveData stays alive.
                liveData.removeObserver(this);
            }
        });
    }

    /**
     * runOnUiThread runs the block immediately when already on the UI thread, which is where
     * LiveData delivers onChanged. With no members the card is hidden; otherwise the subtitle,
     * count and list are filled and the card is shown.
     */
    private void showParticipants() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    participantsAdapter.notifyDataSetChanged();
                    if(participants == null || participants.size() == 0) {
                        participantsCard.setVisibility(View.GONE);
                    }else {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        Random random = new Random();
                        // A bound keeps the offset positive, so the shown creation date lands up to
                        // about 24 days before now.
                        int offsetMillis = random.nextInt(Integer.MAX_VALUE);
                        Date date = new Date(System.currentTimeMillis()-offsetMillis);

                        // Fills the resource template: "$1" becomes the first member's name and
                        // "$2" the formatted random date, so the first entry of the loaded list is
                        // shown as the creator.
                        String text = getString(R.string.group_created_by).replace("$1", participants.get(0).getName()).replace("$2", dateFormat.format(date));
                        toolbarHeader.setNameAndLastSeen(contact.getName(), text);
                        floatHeader.setNameAndLastSeen(contact.getName(), text);

                        // Example: three members give "3 " followed by the participants string.
                        String participantCountText = participants.size() + " " + getString(R.string.participants);
                        participantsText.setText(participantCountText);

                        // The same list instance is passed on each call, and setAdapter attaches
                        // the adapter to the RecyclerView.
                        participantsAdapter.setParticipants(participants);
                        participantsList.setAdapter(participantsAdapter);

                        participantsCard.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up finishes the screen, and the item is still passed to super afterwards.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Example: a scroll range of 300 and an offset of -300 give 1.0, fully collapsed, so the
        // toolbar header appears; an offset of -150 gives 0.5 and hides it again.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        // The visibility checks make each change happen once per transition instead of on every
        // offset callback.
        if(percentage == 1.0f && toolbarHeader.getVisibility() != View.VISIBLE) {
            //Collapsed: show the toolbar header
            toolbarHeader.setVisibility(View.VISIBLE);
        }else if(percentage < 1.0f && toolbarHeader.getVisibility() == View.VISIBLE) {
            //Expanded: hide the toolbar header
            toolbarHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibCall:
                try {
                    Bundle data = new Bundle();
                    // The call screen receives only the contact id in its bundle, not the
                    // parcelled contact.
                    data.putLong("CONTACT_ID", contact.getId());

                    //Call intent
                    Navigator.openCallScreen(ProfileActivity.this, data);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ibChat:
                // The chat button simply closes this screen, so whatever launched it is shown
                // again.
                finish();
                break;
        }
    }
}
