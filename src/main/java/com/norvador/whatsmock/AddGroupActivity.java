/*
 * Creates or edits a group chat. When an existing Contact arrives in the "CONTACT" extra, its
 * name, picture and members are loaded; otherwise the name field starts as "Group". Members come
 * back from AddGroupMemberDialog through onMemberSaved into two lists: members, which the recycler
 * shows, and selectedMembers, which saveGroup stores with the group contact. The profile picture
 * goes through a permission check and an external picker that returns a file name, and files that
 * end up unused are deleted on save, back or re-pick. First-run tutorial showcases are chained
 * through TutorialHelper callbacks and turned off by boolean preferences keyed by activity class
 * names.
 */
package com.norvador.whatsmock;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.adapters.GroupMemberAdapter;
import com.norvador.whatsmock.billing.Analytics;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.billing.TutorialHelper;
import com.norvador.whatsmock.dialogs.AddGroupMemberDialog;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.GroupMember;
import com.norvador.whatsmock.utils.AppLogger;
import com.norvador.whatsmock.utils.AppPreferences;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.Navigator;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.CustomEditText;
import com.vanniktech.emoji.EmojiPopup;

import java.util.ArrayList;
import java.util.List;

public class AddGroupActivity extends BaseAdActivity implements View.OnClickListener, AddGroupMemberDialog.OnMemberSavedListener, TutorialHelper.TutorialListener {

    private CustomEditText nameEdit;
    private RecyclerView membersRecycler;
    private CircleImageView profileImage;
    /**
     * Every member shown in the list, whether loaded from the database or added in this session;
     * it is handed to the adapter in bindViews, and refreshMembersView notifies the adapter after
     * each change.
     */
    private List<GroupMember> members;
    /**
     * Members added or picked in this session; when non-empty, saveGroup stores them together with
     * the contact, otherwise only the contact is inserted or updated.
     */
    private ArrayList<GroupMember> selectedMembers;
    private GroupMemberAdapter contactAdapter;
    /**
     * File name in the PROFILE folder of the picture now shown, taken from the contact or from the
     * picker result, and written to the contact by saveGroup.
     */
    private String imageName;
    private TextView noMembersText, saveText, createGroupText, addMembersText;
    /**
     * Group being edited, or null when a new group is being created.
     */
    private Contact contact;
    private boolean showProfileShowcase;
    private EmojiPopup emojiPopup;
    private ViewGroup rootView;
    private ImageButton emojiButton;
    /**
     * Last file picked in this screen, deleted when a later pick replaces it.
     */
    private String previousImageName;
    /**
     * Lets onActivityResult start the add-members showcase at most once.
     */
    private boolean showInitialShowcase = true;
    boolean showGroupShowcase;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);

        // The preferences record that a tutorial was already shown, so both flags are negated:
        // true means that showcase is still due.
        showGroupShowcase = !AppPreferences.getBooleanPreference(getApplicationContext(), AddGroupActivity.class.getSimpleName());
        showProfileShowcase = !AppPreferences.getBooleanPreference(getApplicationContext(), AddContactActivity.class.getSimpleName());
        members = new ArrayList<>();
        selectedMembers = new ArrayList<>();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("CONTACT")) {
            contact = intent.getParcelableExtra("CONTACT");
        }

        // Views and the adapter must exist before showGroupDetails and loadMembers use them.
        bindViews();
        if (contact != null) {
            showGroupDetails();
            loadMembers(contact.getId());
        } else {
            nameEdit.append("Group");
        }

        // Only one showcase starts here, the profile image one first if it is due; the add-members
        // showcase follows later from onTargetCancel, onOuterCircleClick or onActivityResult.
        if (showProfileShowcase) {
            showProfileImageShowcase();
        } else if (showGroupShowcase) {
            showAddMembersShowcase(0);
        }
    }

    private void bindViews() {
        membersRecycler = findViewById(R.id.rvGroupMembers);
        nameEdit = findViewById(R.id.etName);
        saveText = findViewById(R.id.tvSave);
        addMembersText = findViewById(R.id.tvAddMembers);
        noMembersText = findViewById(R.id.tvNoMembers);
        createGroupText = findViewById(R.id.tvCreateGroup);
        profileImage = findViewById(R.id.civProfilePic);
        rootView = findViewById(R.id.rootView);
        emojiButton = findViewById(R.id.ibEmojiButton);

        try {
            membersRecycler.setNestedScrollingEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        membersRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactAdapter = new GroupMemberAdapter(true, this);
        contactAdapter.setMembers(members);

        membersRecycler.setAdapter(contactAdapter);

        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.rlAddImage).setOnClickListener(this);
        saveText.setOnClickListener(this);
        addMembersText.setOnClickListener(this);
        noMembersText.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        emojiButton.setOnClickListener(this);

        // The popup types into nameEdit and is shown or hidden by the emoji button in onClick.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(nameEdit);
    }


    /**
     * The tutorial is posted to the view's queue so it targets profileImage after onCreate has
     * returned; TutorialHelper reports taps and dismissals back through the onTarget* and
     * onOuterCircleClick methods below.
     */
    private void showProfileImageShowcase() {

        try {
            profileImage.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (profileImage != null) {
                            TutorialHelper.getInstance().showTutorial(AddGroupActivity.this, profileImage, getString(R.string.add_image),
                                    "", true, false, false, AddGroupActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delay is in milliseconds; onBackPressed calls this with 0.
     */
    private void showSaveShowcase(long delay) {
        try {
            saveText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (saveText != null) {
                            TutorialHelper.getInstance().showTutorial(AddGroupActivity.this,
                                    saveText, getString(R.string.showcase_title_save_conversation), "", true, true,
                                    false, AddGroupActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preference is written as soon as the showcase is scheduled, not when it is seen, so
     * later launches skip it; the in-memory showGroupShowcase flag is left as it is.
     */
    private void showAddMembersShowcase(long delay) {
        try {
            addMembersText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (addMembersText != null) {
                            TutorialHelper.getInstance().showTutorial(AddGroupActivity.this,
                                    addMembersText, getString(R.string.showcase_title_add_member), "", true, true,
                                    false, AddGroupActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, delay);

            // save preference
            AppPreferences.setBooleanPreference(getApplicationContext(), AddGroupActivity.class.getSimpleName(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A blank stored name falls back to "Group", matching the default for new groups.
     */
    private void showGroupDetails() {
        createGroupText.setText(getString(R.string.edit_group));
        if (!TextUtils.isEmpty(contact.getName())) {
            nameEdit.append(contact.getName());
        } else {
            nameEdit.append("Group");
        }
        // The group's profile image file name is kept in profilePic.
        imageName = contact.getProfilePic();
        // R.drawable.default_user is passed as the fallback picture.
        MediaStorage.loadImage(imageName, null, MediaStorage.FolderType.PROFILE, R.drawable.default_user, profileImage, true);
    }

    /**
     * The observer removes itself after the first delivery, so later database changes do not
     * overwrite members that were added or removed in memory.
     */
    private void loadMembers(long contactId) {
        final LiveData<List<GroupMember>> liveData = ChatRepository.GroupMemberRepository.loadGroupMembers(getApplicationContext(), contactId);
        liveData.observe(this, new Observer<List<GroupMember>>() {
            @Override
            public void onChanged(List<GroupMember> groupMembers) {
                // A null result leaves the list as it was, but the empty-state label is still
                // updated.
                if (groupMembers != null) {
                    members.clear();
                    members.addAll(groupMembers);
                }
                refreshMembersView();
                liveData.removeObserver(this);
            }
        });
    }

    /**
     * Runs through runOnUiThread so callers on any thread can use it; tvNoMembers is shown only
     * for an empty list, and it doubles as a tap target for adding members.
     */
    private void refreshMembersView() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactAdapter.notifyDataSetChanged();
                if (members == null || members.size() == 0) {
                    noMembersText.setVisibility(View.VISIBLE);
                } else {
                    noMembersText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any action is handled.
        UiUtils.hideKeyboard(this, view);

        switch (view.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.tvSave:

                // The screen closes only when saveGroup succeeds; an empty name keeps it open.
                if (saveGroup()) {
                    // save preference
                    if (showGroupShowcase) {
                        AppPreferences.setBooleanPreference(getApplicationContext(), AddGroupActivity.class.getSimpleName(), true);
                        showGroupShowcase = false;
                    }
                    if (showProfileShowcase) {
                        AppPreferences.setBooleanPreference(getApplicationContext(), AddContactActivity.class.getSimpleName(), true);
                        // Saving also completes the first-contact flow, so the profile showcase
                        // preference is set and the analytics event sent.
                        Analytics.sendFirstContactAnalytics(true);
                    }

                    finish();
                }
                break;
            case R.id.rlAddImage:
            case R.id.civProfilePic:
                // true lets pickProfileImage ask for the storage permission if it is missing.
                pickProfileImage(true);
                break;
            case R.id.ibEmojiButton:
                EmojiUtils.toggleEmojiKeyboard(this, emojiPopup, rootView, nameEdit);
                break;
            case R.id.tvNoMembers:
            case R.id.tvAddMembers:
                // The dialog reports its result back through onMemberSaved, because this activity
                // is passed as the listener.
                AddGroupMemberDialog.newInstance(1, this)
                        .show(getSupportFragmentManager(), AddGroupMemberDialog.class.getSimpleName());
                break;
            case R.id.ibEditMember:
                // Edit and delete buttons carry their GroupMember in the view tag; a null tag is
                // ignored.
                GroupMember member = (GroupMember) view.getTag();
                if (member != null) {
                    editMember(member);
                }
                break;
            case R.id.ibDeleteMember:
                final GroupMember memberToDelete = (GroupMember) view.getTag();
                if (memberToDelete != null) {
                    confirmDeleteMember(memberToDelete);
                }
                break;

        }
    }

    private void editMember(GroupMember member) {
        AddGroupMemberDialog.newInstanceForEdit(1, member, this)
                .show(getSupportFragmentManager(), AddGroupMemberDialog.class.getSimpleName());
    }

    /**
     * Cancel only closes the dialog; deletion runs only from the positive button.
     */
    private void confirmDeleteMember(final GroupMember member) {
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage(getString(R.string.are_you_sure))
                .setTitle(getString(R.string.delete_member))
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMember(member);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void deleteMember(GroupMember member) {

        try {

            // An id of 0 marks a member that was never stored, so only the in-memory lists change;
            // a stored member's row and its messages are deleted at once, before the group itself
            // is saved.
            if (member.getId() != 0) {
                ChatRepository.GroupMemberRepository.deleteGroupMember(getApplicationContext(), member);
                ChatRepository.deleteMessagesForContact(getApplicationContext(), member.getId());
            }

            // List.remove drops the first element equal to member, from both lists.
            selectedMembers.remove(member);
            members.remove(member);
            refreshMembersView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only for an empty name. Otherwise it fills the contact, stores it, deletes a
     * replaced picture and puts the contact in the result intent.
     */
    private boolean saveGroup() {
        if (TextUtils.isEmpty(nameEdit.getText())) {
            AppLogger.showToast(getApplicationContext(), "Enter a name");
            return false;
        }

        Contact newContact = null;
        String previousImage = null;
        if (contact != null) {
            // An existing contact object is changed in place; its old picture name is kept so the
            // file can be deleted after the save.
            newContact = contact;
            previousImage = contact.getProfilePic();
        } else {
            newContact = new Contact();
        }
        // The last-seen time is reset to now on every save.
        newContact.setLastSeen(System.currentTimeMillis());
        newContact.setName(nameEdit.getText().toString());
        // Every group is saved with the group flag set to true.
        newContact.setGroup(true);
        newContact.setProfilePic(imageName);

        if (selectedMembers != null && selectedMembers.size() > 0) {
            ChatRepository.saveChatWithGroupMembers(getApplication(), newContact, selectedMembers);
        } else {
            // Without new members, id 0 means a new row to insert, and any other id is an update.
            if (newContact.getId() == 0) {
                ChatRepository.saveChat(getApplicationContext(), newContact);
            } else {
                ChatRepository.updateChat(getApplicationContext(), newContact);
            }
        }

        // For example, a stored "a.jpg" replaced by "b.jpg" deletes "a.jpg"; a null imageName also
        // counts as different, so a stored file is deleted then as well.
        if (previousImage != null && !previousImage.equals(imageName)) {
            MediaStorage.getInstance().deleteFromFolder(previousImage, MediaStorage.FolderType.PROFILE);
        }

        Intent intent = new Intent();
        intent.putExtra("CONTACT", newContact);
        setResult(RESULT_OK, intent);
        return true;
    }

    @Override
    public void onMemberSaved(int type, GroupMember member, boolean selected) {
        // Adding a member counts as seeing the add-members tutorial on later launches.
        if (showGroupShowcase) {
            AppPreferences.setBooleanPreference(getApplicationContext(), AddGroupActivity.class.getSimpleName(), true);
        }
        if (selected) {
            if (!selectedMembers.contains(member)) {
                selectedMembers.add(member);
            }
        } else {

            if (member != null && contact != null) {
                member.setContactId(contact.getId());
            }
            members.add(member);
            selectedMembers.add(member);
        }
        refreshMembersView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 5001 matches the request code used in pickProfileImage; passing false opens the picker
        // only if permission is now granted and does not ask again.
        if (requestCode == 5001) {
            pickProfileImage(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 6004 matches the picker request code; a result without "IMAGE_NAME" leaves the name null
        // and shows the default picture.
        if (requestCode == 6004 && resultCode == RESULT_OK) {
            String imageName = null;
            if (data != null && data.hasExtra("IMAGE_NAME")) {
                imageName = data.getStringExtra("IMAGE_NAME");
            }
            MediaStorage.loadImage(imageName, null, MediaStorage.FolderType.PROFILE, R.drawable.default_user, profileImage, true);
            this.imageName = imageName;

            // an image picked earlier in this screen is no longer used
            if (previousImageName != null) {
                MediaStorage.getInstance().deleteFromFolder(previousImageName, MediaStorage.FolderType.PROFILE);
            }
            previousImageName = imageName;
        }

        // Any activity result, even a cancelled pick, starts the pending add-members showcase, but
        // only the first time.
        if (showGroupShowcase && showInitialShowcase) {
            showInitialShowcase = false;
            showAddMembersShowcase(100);
        }

    }

    /**
     * A tap on a highlighted tutorial target is passed on as a real click on that control.
     */
    @Override
    public void onTargetClick(View view) {
        try {
            if (view == addMembersText) {
                addMembersText.performClick();
            } else if (view == saveText) {
                saveText.performClick();
            } else if (view == profileImage) {
                profileImage.performClick();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismissing the profile image tutorial moves on to the add-members one while it is still due.
     */
    @Override
    public void onTargetCancel(View view) {
        if (view == profileImage && showGroupShowcase) {
            showAddMembersShowcase(100);
        }
    }

    @Override
    public void onTargetLongClick(View view) {

    }

    @Override
    public void onOuterCircleClick(View view) {
        if (view == profileImage && showGroupShowcase) {
            showAddMembersShowcase(100);
        }
    }

    /**
     * On the first back press of the first run, the save showcase is shown instead of leaving; the
     * next press leaves and deletes a picked picture unless it is the one already stored on the
     * contact.
     */
    @Override
    public void onBackPressed() {

        try {
            // on first use, point at the save button instead of leaving
            if (showProfileShowcase) {
                showSaveShowcase(0);
                AppPreferences.setBooleanPreference(getApplicationContext(), AddContactActivity.class.getSimpleName(), true);
                showProfileShowcase = false;
                return;
            }

            // For example, a new group with a picked file deletes that file, while an edited group
            // whose picture is unchanged keeps it.
            if (imageName != null && (contact == null || contact.getProfilePic() == null || !contact.getProfilePic().equals(imageName))) {
                MediaStorage.getInstance().deleteFromFolder(imageName, MediaStorage.FolderType.PROFILE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if the cleanup above throws.
        super.onBackPressed();
    }

    /**
     * Without permission, it asks only when needPermission is true; otherwise nothing happens.
     */
    private void pickProfileImage(boolean needPermission) {
        if (PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {
            Navigator.pickProfileImage(AddGroupActivity.this, 6004);
        } else {
            if (needPermission) {
                PermissionManager.getInstance().requestReadStoragePermission(this, "Permission Required", 5001);
            }
        }
    }
}
