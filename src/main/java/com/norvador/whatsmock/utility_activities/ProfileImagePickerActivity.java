package com.norvador.whatsmock.utility_activities;

import android.content.Intent;
import android.text.TextUtils;

import com.norvador.whatsmock.utils.MediaStorage;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Picks and crops a profile picture. It works like MediaPickerActivity (same extras, same result:
 * IMAGE_NAME, IMAGE_TYPE, IS_WALLPAPER), but the saved image is moved from the Media folder into
 * the Profile folder, where profile pictures are loaded from.
 */
public class ProfileImagePickerActivity extends MediaPickerActivity {

    @Override
    public void onSaved(String fileName) {
        // A failed move is reported like a failed save: the caller gets RESULT_CANCELED.
        super.onSaved(fileName != null && moveToProfileFolder(fileName) ? fileName : null);
    }

    private boolean moveToProfileFolder(String fileName) {
        try {
            File mediaFolder = MediaStorage.getFolder(MediaStorage.FolderType.MEDIA);
            File profileFolder = MediaStorage.getFolder(MediaStorage.FolderType.PROFILE);
            if (mediaFolder == null || profileFolder == null) {
                return false;
            }

            // MediaPickerActivity saves a named image directly in Media, otherwise in Media/SUB_DIR.
            Intent intent = getIntent();
            String subDir = intent != null ? intent.getStringExtra(SUB_DIR) : null;
            String requestedName = intent != null ? intent.getStringExtra(IMAGE_NAME) : null;
            File sourceFolder = mediaFolder;
            if (TextUtils.isEmpty(requestedName) && !TextUtils.isEmpty(subDir)) {
                sourceFolder = new File(mediaFolder, subDir);
            }

            File source = new File(sourceFolder, fileName);
            File target = new File(profileFolder, fileName);
            if (target.exists()) {
                target.delete();
            }
            FileUtils.moveFile(source, target);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
