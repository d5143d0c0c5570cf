package com.norvador.whatsmock.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvador.whatsmock.AddAutoConversationActivity;
import com.norvador.whatsmock.CallActivity;
import com.norvador.whatsmock.ContactListActivity;
import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.EditStatusActivity;
import com.norvador.whatsmock.ProfileActivity;
import com.norvador.whatsmock.ReceiveCallActivity;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.utility_activities.MediaPickerActivity;
import com.norvador.whatsmock.utility_activities.ProfileImagePickerActivity;

/**
 * Navigation helper: opens the app's screens with the extras and request codes they read.
 * Media pickers started without a request code answer under 6003.
 */
public class Navigator {

    private static final int DEFAULT_PICKER_REQUEST_CODE = 6003;
    private static final int AUTO_CONVERSATION_REQUEST_CODE = 6014;

    /* ---- chat ---- */

    /**
     * Opens the chat with the given contact (extra CONTACT).
     */
    public static void openChatScreen(Activity activity, Contact contact) {
        Intent intent = new Intent(activity, ConversationActivity.class);
        intent.putExtra("CONTACT", contact);
        activity.startActivity(intent);
    }

    /**
     * Opens the auto-conversation editor for the contact; it answers under 6014.
     */
    public static void openAutoConversation(Activity activity, Contact contact) {
        Intent intent = new Intent(activity, AddAutoConversationActivity.class);
        intent.putExtra("CONTACT", contact);
        activity.startActivityForResult(intent, AUTO_CONVERSATION_REQUEST_CODE);
    }

    /* ---- contact info ---- */

    /**
     * Opens the contact or group info screen (extra CONTACT).
     */
    public static void showContactInfo(Activity activity, Contact contact) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("CONTACT", contact);
        activity.startActivity(intent);
    }

    /* ---- calls ---- */

    /**
     * Opens the outgoing call screen; the bundle carries CONTACT_ID (long).
     */
    public static void openCallScreen(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, CallActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the incoming call screen; the bundle carries CONTACT_ID (long) and optionally
     * SCHEDULE_CODE (int).
     */
    public static void openReceivedCallScreen(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, ReceiveCallActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /* ---- home screen floating buttons ---- */

    /**
     * Status tab button: the status editor.
     */
    public static void openStatusEditor(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, EditStatusActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Calls tab button: the contact list to make or schedule a call from.
     */
    public static void openContactList(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, ContactListActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /* ---- media pickers ---- */

    /**
     * Opens MediaPickerActivity with the given extras (SUB_DIR, INTENT_TYPE, IS_WALLPAPER,
     * IMAGE_NAME); it answers under requestCode with IMAGE_NAME, IMAGE_TYPE and IS_WALLPAPER.
     */
    public static void openMediaPickerForResult(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openMediaPicker(Activity activity, Bundle bundle) {
        openMediaPickerForResult(activity, bundle, DEFAULT_PICKER_REQUEST_CODE);
    }

    /**
     * Picks a profile picture: the image is saved in the Profile folder and its file name comes
     * back under requestCode as IMAGE_NAME.
     */
    public static void pickProfileImage(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ProfileImagePickerActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Hands a captured image (extras incl. SELECTED_IMAGE_PATH) back to the screen that opened
     * the camera and closes the camera.
     */
    public static void returnImage(Activity activity, Bundle extras, int requestCode) {
        Intent data = new Intent();
        if (extras != null) {
            data.putExtras(extras);
        }
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
