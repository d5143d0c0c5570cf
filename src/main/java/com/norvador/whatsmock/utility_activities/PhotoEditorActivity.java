package com.norvador.whatsmock.utility_activities;

import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;

/**
 * Host of PhotoPickerFragment, which hands it the photo the user taps. Nothing in the app opens
 * this screen or the picker fragment, so no editor is built here: it only accepts the photo.
 */
public class PhotoEditorActivity extends AppCompatActivity {

    /**
     * Called by PhotoPickerFragment with the tapped photo. There is no editor canvas to add it to.
     */
    public void addImage(Bitmap bitmap) {
    }
}
