/*
 * Settings screen for the profile picture, chat wallpaper, receive-button visibility, 24-hour time
 * and default message status. Each control writes straight to AppSettingsManager when it changes.
 * Profile-image and time-format changes also call AppObservable.notifyChanged so registered
 * observers can refresh. Picking an image first checks read permission; if it is missing, a
 * request (5001 or 5007) is made, and its result retries the pick once without asking again. The
 * picker's result (6004 or 6006) then updates the screen. A wallpaper pick or reset sets
 * wallpaperChanged, which onBackPressed reports to the caller as RESULT_OK.
 */
package com.norvador.whatsmock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.AppSettingsManager;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.observers.AppObservable;
import com.norvador.whatsmock.managers.ProfileCache;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utility_activities.ProfileImagePickerActivity;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.views.CircleImageView;

import java.io.File;

public class SettingsActivity extends BaseAdActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    private CircleImageView profileImage;
    private RelativeLayout deleteImageLayout;
    private EditText appNameEditText;
    private Switch receiveSwitch;
    private CheckBox twentyFourHourCheckBox;
    private ImageButton sendIncomingButton;
    private RadioGroup statusGroup;
    private RadioButton sentRadio, deliveredRadio, seenRadio;

    /**
     * Set after a wallpaper pick returns or a reset deletes the file. It is only read when leaving
     * the screen, so the caller learns to reload the wallpaper.
     */
    private boolean wallpaperChanged;

    /**
     * These names are passed to the picker activities as IMAGE_NAME and used to resolve the same
     * paths in MediaStorage, so picker and settings agree on which file holds each image.
     */
    private final String profilePicName = "my_profile_pic.png";
    private final String wallpaperName = "wallpaper.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        bindViews();
        loadSettings();
    }

    private void loadSettings() {
        // Without read permission the profile image is not loaded, and the view keeps its layout
        // default.
        if (PermissionManager.getInstance().hasReadStoragePermission(this)) {
            loadProfileImage();
        }
        // The switch shows the inverse of the receive-button-hidden flag, and the checked-change handler
        // writes it back inverted, so the two stay consistent.
        receiveSwitch.setChecked(!AppSettingsManager.getInstance().isReceiveButtonHidden(getApplicationContext()));
        twentyFourHourCheckBox.setChecked(AppSettingsManager.getInstance().isTwentyFourHourTime(getApplicationContext()));
        updateSendIncomingButton();
        // Listeners are attached only after the initial setChecked calls. Otherwise loading the
        // stored values would fire onCheckedChanged and write them straight back.
        receiveSwitch.setOnCheckedChangeListener(this);
        twentyFourHourCheckBox.setOnCheckedChangeListener(this);

        // If the stored status matches none of the three cases, no radio button is checked.
        switch (AppSettingsManager.getInstance().getDefaultMessageStatus(getApplicationContext())) {
            case SENT:
                sentRadio.setChecked(true);
                break;
            case DELIVERED:
                deliveredRadio.setChecked(true);
                break;
            case SEEN:
                seenRadio.setChecked(true);
                break;
            default:
                break;
        }
        // Attached after the stored status is applied, for the same reason as the compound-button
        // listeners above.
        statusGroup.setOnCheckedChangeListener(this);
    }

    private void updateSendIncomingButton() {
        // The send-incoming button is visible only while the receive switch is on.
        if (receiveSwitch.isChecked()) {
            sendIncomingButton.setVisibility(View.VISIBLE);
        } else {
            sendIncomingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up views and wires click listeners. It must run before loadSettings, which reads these
     * fields.
     */
    private void bindViews() {
        profileImage = findViewById(R.id.civProfilePic);
        deleteImageLayout = findViewById(R.id.rlDeleteImage);
        appNameEditText = findViewById(R.id.etAppName);
        receiveSwitch = findViewById(R.id.swReceiveButton);
        twentyFourHourCheckBox = findViewById(R.id.cbTwentyFourHourTime);
        sendIncomingButton = findViewById(R.id.ibSendIncoming);
        statusGroup = findViewById(R.id.rgStatus);
        sentRadio = findViewById(R.id.rbSent);
        deliveredRadio = findViewById(R.id.rbDelivered);
        seenRadio = findViewById(R.id.rbSeen);

        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.rlEditImage).setOnClickListener(this);
        findViewById(R.id.rlChangeWallpaper).setOnClickListener(this);
        findViewById(R.id.rlResetWallpaper).setOnClickListener(this);
        findViewById(R.id.rlTimeFormat).setOnClickListener(this);
        findViewById(R.id.rlShowBothButton).setOnClickListener(this);
        deleteImageLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, so the app-name field loses its keyboard whenever
        // any settings row is tapped.
        UiUtils.hideKeyboard(this, appNameEditText);
        switch (view.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.rlEditImage:
                pickProfileImage(true);
                break;
            case R.id.rlDeleteImage:
                confirmDeleteImage();
                break;
            case R.id.rlChangeWallpaper:
                pickWallpaper(true);
                break;
            case R.id.rlResetWallpaper:
                confirmResetWallpaper();
                break;
            case R.id.rlTimeFormat:
                // Tapping a row forwards to performClick, which toggles the control and fires
                // onCheckedChanged. Row taps and direct taps therefore share one save path.
                twentyFourHourCheckBox.performClick();
                break;
            case R.id.rlShowBothButton:
                receiveSwitch.performClick();
                break;
        }
    }

    /**
     * The wallpaper file is deleted only when both read and write permission are held. Without
     * them nothing changes and wallpaperChanged stays as it was. Any failure is printed and
     * swallowed.
     */
    private void resetWallpaper() {
        try {
            if (PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext()) &&
                    PermissionManager.getInstance().hasWriteStoragePermission(getApplicationContext())) {
                MediaStorage.deleteFile(MediaStorage.getInstance().getFilePath(wallpaperName, null, MediaStorage.FolderType.MEDIA, false));
                wallpaperChanged = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDeleteImage() {
        // setCancelable(false) means only the buttons dismiss the dialog. The negative button does
        // nothing beyond closing it.
        new AlertDialog.Builder(this).setCancelable(false).
                setMessage(R.string.are_you_sure_remove_profile_image)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteProfileImage();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    private void confirmResetWallpaper() {
        // Same non-cancelable confirmation as the profile-image dialog, but the positive button
        // runs resetWallpaper.
        new AlertDialog.Builder(this).setCancelable(false).
                setMessage(R.string.are_you_sure_reset_wallpaper)
                .setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetWallpaper();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Deletes the profile file, hides the delete row, and shows the default drawable. It then
     * clears the cached profile path and notifies observers, so other screens stop using the
     * removed image.
     */
    private void deleteProfileImage() {
        try {
            MediaStorage.deleteFile(MediaStorage.getInstance().getFilePath(profilePicName, null, MediaStorage.FolderType.PROFILE, false));
            deleteImageLayout.setVisibility(View.GONE);
            profileImage.setImageBitmap(null);
            profileImage.setImageResource(R.drawable.default_user);
            ProfileCache.getInstance().setProfilePath(null);
            AppObservable.getInstance().notifyChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is true for a user click and false when retried from the permission result. A
     * denied permission therefore does not start another request loop.
     */
    private void pickProfileImage(boolean requestPermissionsIfNeeded) {
        if (PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {
            Intent intent = new Intent(this, ProfileImagePickerActivity.class);
            intent.putExtra("IMAGE_NAME", profilePicName);
            startActivityForResult(intent, 6004);
        } else if (requestPermissionsIfNeeded){
            PermissionManager.getInstance().requestReadStoragePermission(this, "Permission Required",
                    5001);
        }
    }

    private void pickWallpaper(boolean requestPermissionsIfNeeded) {
        if (PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {
            Intent intent = new Intent(this, MediaPickerActivity.class);
            intent.putExtra("IMAGE_NAME", wallpaperName);
            intent.putExtra("IS_WALLPAPER", true);
            startActivityForResult(intent, 6006);
        } else if (requestPermissionsIfNeeded){
            PermissionManager.getInstance().requestReadStoragePermission(this, "Permission Required",
                    5007);
        }
    }

    /**
     * The pick is retried whatever grantResults says. The pick method re-checks the permission
     * itself, so a denial just ends quietly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5001:
                pickProfileImage(false);
                break;
            case 5007:
                pickWallpaper(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile image reloads only on RESULT_OK. A wallpaper pick (6006) marks the wallpaper
        // changed whatever its result code.
        if (requestCode == 6004) {
            if (resultCode == RESULT_OK) {
                try {
                    loadProfileImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 6006) {
            wallpaperChanged = true;
        }
    }

    /**
     * Returns true only when the resolved file exists and is longer than 50 bytes. For example, a
     * 0-byte or 40-byte file leaves the view, cache and delete row untouched and returns false.
     */
    private boolean loadProfileImage() {
        try {
            String imagePath = MediaStorage.getInstance().getFilePath(profilePicName, null, MediaStorage.FolderType.PROFILE, false);
            if (!TextUtils.isEmpty(imagePath)) {
                File image = new File(imagePath);
                if (image.exists() && image.length() > 50) {
                    // Clearing the image first resets the ImageView's stored URI. Without it,
                    // setImageURI with the same path would be skipped, and a newly picked picture
                    // saved under the same name would not show.
                    profileImage.setImageBitmap(null);
                    profileImage.setImageURI(Uri.parse(imagePath));
                    ProfileCache.getInstance().setProfilePath(imagePath);
                    AppObservable.getInstance().notifyChanged();
                    deleteImageLayout.setVisibility(View.VISIBLE);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The buttons are checked in order. If none is checked, no status is saved.
     */
    private void saveStatus() {
        if (sentRadio.isChecked()) {
            AppSettingsManager.getInstance().setDefaultMessageStatus(getApplicationContext(), ChatMessage.MessageStatus.SENT);
        } else if (deliveredRadio.isChecked()) {
            AppSettingsManager.getInstance().setDefaultMessageStatus(getApplicationContext(), ChatMessage.MessageStatus.DELIVERED);
        } else if (seenRadio.isChecked()) {
            AppSettingsManager.getInstance().setDefaultMessageStatus(getApplicationContext(), ChatMessage.MessageStatus.SEEN);
        }
    }

    @Override
    public void onBackPressed() {
        // Without a wallpaper change the result is left at its default (RESULT_CANCELED).
        if (wallpaperChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();
        switch (id) {
            case R.id.swReceiveButton:
                // The stored flag is the inverse of the switch: switching on stores hidden=false.
                AppSettingsManager.getInstance().setReceiveButtonHidden(getApplicationContext(), !isChecked);
                updateSendIncomingButton();
                break;
            case R.id.cbTwentyFourHourTime:
                AppSettingsManager.getInstance().setTwentyFourHourTime(getApplicationContext(), isChecked);
                // Observers are notified so they can pick up the new time format.
                AppObservable.getInstance().notifyChanged();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Only the status group triggers a save; saveStatus reads the checked button rather than
        // the id argument.
        if (radioGroup == statusGroup) {
            saveStatus();
        }
    }
}
