/*
 * Wraps the support library's runtime-permission calls for storage, camera, contacts and audio.
 * Each has-method compares one or two permission checks against PERMISSION_GRANTED and returns
 * false for a null Context. Each request-method first shows the caller's rationale text through
 * AppLogger.echo when the platform says a rationale is due, then requests the permissions with the
 * caller's requestCode. The user's answer arrives in the activity's permission-result callback
 * under that code. The combined checks call the single checks, so changing a single check also
 * changes the combined results.
 */
package com.norvador.whatsmock.billing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.norvador.whatsmock.utils.AppLogger;

public class PermissionManager {

    /**
     * Holds no state; every method works only on its arguments.
     */
    private static final PermissionManager instance = new PermissionManager();

    public static PermissionManager getInstance() {
        return instance;
    }

    private PermissionManager() {

    }

    public boolean hasReadStoragePermission(Context context) {

        // A null Context counts as not granted instead of throwing.
        if (context == null) {
            return false;
        }

        int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return (readPermission == PackageManager.PERMISSION_GRANTED);

    }

    public void requestReadStoragePermission(FragmentActivity activity, String rationale, int requestCode) {
        // A rationale is due when the user has denied the permission before without choosing not
        // to be asked again; the request below runs either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AppLogger.echo(activity.getApplicationContext(), rationale);
        }
        // The answer comes back asynchronously in the activity's onRequestPermissionsResult with
        // this requestCode, not as a return value.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }

    public boolean hasWriteStoragePermission(Context context) {

        if (context == null) {
            return false;
        }

        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (writePermission == PackageManager.PERMISSION_GRANTED);

    }

    public void requestWriteStoragePermission(FragmentActivity activity, String rationale, int requestCode) {

        // Write, camera and audio-free requests return early on a null activity; the read,
        // contacts, read-write and audio requests do not.
        if (activity == null) {
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppLogger.echo(activity.getApplicationContext(), rationale);
        }

        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public boolean hasCameraPermission(Context context) {

        if (context == null) {
            return false;
        }

        int cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        return (cameraPermission == PackageManager.PERMISSION_GRANTED);

    }

    /**
     * isCompulsory chooses AND or OR. With read storage granted and camera denied, true gives
     * false and false gives true.
     */
    public boolean hasCameraOrStoragePermission(Context context, boolean isCompulsory) {

        if (context == null) {
            return false;
        }

        if (isCompulsory) {
            return hasReadStoragePermission(context) && hasCameraPermission(context);
        } else {
            return hasReadStoragePermission(context) || hasCameraPermission(context);
        }

    }

    public void requestCameraPermission(FragmentActivity activity, String rationale, int requestCode) {

        if (activity == null) {
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            AppLogger.echo(activity.getApplicationContext(), rationale);
        }
        // The camera request also asks for read storage in the same dialog, the same pair that
        // hasCameraOrStoragePermission checks.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }

    public boolean hasReadContactsPermission(Context context) {

        if (context == null) {
            return false;
        }

        int contactsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        return (contactsPermission == PackageManager.PERMISSION_GRANTED);

    }

    public void requestReadContactsPermission(FragmentActivity activity, String rationale, int requestCode) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
            AppLogger.echo(activity.getApplicationContext(), rationale);
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
    }

    public boolean hasReadWriteStoragePermission(Context context) {

        if (context == null) {
            return false;
        }

        // Write is checked first, and both must be granted.
        return hasWriteStoragePermission(context) && hasReadStoragePermission(context);
    }

    public void requestReadWriteStoragePermission(FragmentActivity activity, String rationale, int requestCode) {

        // Only the read permission's rationale state decides whether the text is shown, although
        // both read and write are requested below.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AppLogger.echo(activity.getApplicationContext(), rationale);
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public boolean hasRecordAudioPermission(Context context) {

        if (context == null) {
            return false;
        }

        int audioPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        return (audioPermission == PackageManager.PERMISSION_GRANTED);

    }

    public void requestRecordAudioPermission(FragmentActivity activity, String rationale, int requestCode) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
            AppLogger.echo(activity.getApplicationContext(), rationale);
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
    }
}
