/*
 * A form for creating or editing a contact. onCreate reads an optional contact from the launching
 * intent and fills the fields. Tapping the picture goes through the read-storage permission check
 * to a picker. onActivityResult remembers the picked file name, and saveContact writes the contact
 * to ChatRepository. pickedImageName tracks a picture that is not yet owned by any contact: it is
 * deleted if another image replaces it or if the user backs out, and saveContact clears it. The
 * two static helpers map presence values to radio buttons and back.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.utils.AppLogger;
import com.norvador.whatsmock.utils.Navigator;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.views.CircleImageView;

/**
 * Screen that creates a new contact or edits the one passed in the "CONTACT" extra: profile
 * picture, name, phone, about text and the status line shown under the name. Save stores it and
 * returns RESULT_OK with the contact in "CONTACT".
 */
public class AddContactActivity extends BaseAdActivity implements View.OnClickListener {

    private CircleImageView profileImage;
    private EditText nameEdit, phoneEdit, aboutEdit, presenceTextEdit;
    private RadioGroup presenceGroup;
    /**
     * Null when creating a new contact; when editing, saveContact changes this same object in
     * place rather than a copy.
     */
    private Contact contact;
    // Profile picture file name in the Profile folder (kept in Contact.profilePic).
    private String imageName;
    // An image picked on this screen that has not been saved with the contact yet.
    private String pickedImageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("CONTACT")) {
            contact = intent.getParcelableExtra("CONTACT");
        }

        profileImage = findViewById(R.id.civProfilePic);
        nameEdit = findViewById(R.id.etName);
        phoneEdit = findViewById(R.id.etPhone);
        aboutEdit = findViewById(R.id.etAbout);
        presenceTextEdit = findViewById(R.id.etPresenceText);
        presenceGroup = findViewById(R.id.rgPresence);

        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);
        profileImage.setOnClickListener(this);

        // With a contact passed in, the screen switches to its edit title and shows the stored
        // values, including the saved picture name.
        if (contact != null) {
            ((TextView) findViewById(R.id.tvTitle)).setText(R.string.add_contact_title_edit);
            nameEdit.setText(contact.getName());
            phoneEdit.setText(contact.getPhone());
            aboutEdit.setText(contact.getAbout());
            presenceTextEdit.setText(contact.getCustomStatus());
            presenceGroup.check(presenceButtonId(contact.getPresence()));
            imageName = contact.getProfilePic();
            MediaStorage.loadImage(imageName, null, MediaStorage.FolderType.PROFILE, R.drawable.default_user, profileImage, true);
        } else {
            // A new contact starts with the Online button checked.
            presenceGroup.check(R.id.rbOnline);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.tvSave:
                if (saveContact()) {
                    // Only a successful save closes the screen. finish() does not go through
                    // onBackPressed, and saveContact has already cleared pickedImageName anyway,
                    // so the saved picture is never deleted here.
                    finish();
                }
                break;
            case R.id.civProfilePic:
                pickProfileImage(true);
                break;
        }
    }

    /**
     * needPermission is true for a user tap and false when called back after the permission
     * dialog, so a denied request does not prompt again in a loop.
     */
    private void pickProfileImage(boolean needPermission) {
        if (PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {
            // Request code 6004 is the one checked in onActivityResult.
            Navigator.pickProfileImage(this, 6004);
        } else if (needPermission) {
            // Request code 5001 is the one matched in onRequestPermissionsResult.
            PermissionManager.getInstance().requestReadStoragePermission(this, "Permission Required", 5001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5001) {
            // The grant result is not read; pickProfileImage checks the permission again and does
            // nothing if it is still missing.
            pickProfileImage(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, missing data or no IMAGE_NAME extra leaves the current picture as it
        // was.
        if (requestCode == 6004 && resultCode == RESULT_OK && data != null && data.hasExtra("IMAGE_NAME")) {
            String name = data.getStringExtra("IMAGE_NAME");
            if (!TextUtils.isEmpty(name)) {
                // an image picked earlier on this screen is no longer used
                if (pickedImageName != null) {
                    MediaStorage.getInstance().deleteFromFolder(pickedImageName, MediaStorage.FolderType.PROFILE);
                }
                pickedImageName = name;
                // imageName is what saveContact stores, so the new pick is persisted only if Save
                // is pressed.
                imageName = name;
                MediaStorage.loadImage(imageName, null, MediaStorage.FolderType.PROFILE, R.drawable.default_user, profileImage, true);
            }
        }
    }

    /**
     * Returns false only when the name is empty. A new contact is inserted, an edited one updated.
     */
    private boolean saveContact() {
        if (TextUtils.isEmpty(nameEdit.getText())) {
            AppLogger.showToast(getApplicationContext(), getString(R.string.add_contact_enter_name));
            return false;
        }

        Contact newContact;
        String previousImage = null;
        if (contact != null) {
            // Editing reuses the incoming contact, so fields the form does not show, such as its
            // id and last-seen time, are kept.
            newContact = contact;
            previousImage = contact.getProfilePic();
        } else {
            newContact = new Contact();
            // Only a new contact gets a last-seen time, set to the current clock in milliseconds.
            newContact.setLastSeen(System.currentTimeMillis());
        }
        newContact.setName(nameEdit.getText().toString());
        newContact.setPhone(phoneEdit.getText().toString());
        newContact.setAbout(aboutEdit.getText().toString());
        // An unchecked group, which returns -1, maps to NONE.
        newContact.setPresence(presenceFromButtonId(presenceGroup.getCheckedRadioButtonId()));
        // Used as the time in "last seen today at ..." and as the custom status line.
        newContact.setCustomStatus(presenceTextEdit.getText().toString());
        newContact.setProfilePic(imageName);

        // An id of 0 is treated as not yet stored and the contact is inserted; any other id is
        // updated.
        if (newContact.getId() == 0) {
            ChatRepository.saveChat(getApplicationContext(), newContact);
        } else {
            ChatRepository.updateChat(getApplicationContext(), newContact);
        }

        // The contact's old picture is removed once it is replaced.
        if (previousImage != null && !previousImage.equals(imageName)) {
            MediaStorage.getInstance().deleteFromFolder(previousImage, MediaStorage.FolderType.PROFILE);
        }
        // The picture now belongs to the saved contact, so a later back press must not delete it.
        pickedImageName = null;

        Intent intent = new Intent();
        intent.putExtra("CONTACT", newContact);
        setResult(RESULT_OK, intent);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaving without saving drops a picture picked on this screen.
        if (pickedImageName != null) {
            MediaStorage.getInstance().deleteFromFolder(pickedImageName, MediaStorage.FolderType.PROFILE);
            pickedImageName = null;
        }
        super.onBackPressed();
    }

    /**
     * A null presence and NONE both check the None button, so the two helpers round-trip every
     * value.
     */
    private static int presenceButtonId(Contact.PresenceStatus presence) {
        if (presence == null) {
            return R.id.rbNone;
        }
        switch (presence) {
            case ONLINE:
                return R.id.rbOnline;
            case TYPING:
                return R.id.rbTyping;
            case LAST_SEEN:
                return R.id.rbLastSeen;
            case CUSTOM:
                return R.id.rbCustom;
            default:
                return R.id.rbNone;
        }
    }

    private static Contact.PresenceStatus presenceFromButtonId(int id) {
        if (id == R.id.rbOnline) {
            return Contact.PresenceStatus.ONLINE;
        } else if (id == R.id.rbTyping) {
            return Contact.PresenceStatus.TYPING;
        } else if (id == R.id.rbLastSeen) {
            return Contact.PresenceStatus.LAST_SEEN;
        } else if (id == R.id.rbCustom) {
            return Contact.PresenceStatus.CUSTOM;
        }
        return Contact.PresenceStatus.NONE;
    }
}
