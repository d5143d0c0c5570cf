/*
 * Lets the user pick an image from a gallery or document source, or capture one with the camera,
 * then preview it in a crop view, adjust it and return the saved file's name to the caller.
 * onCreate reads the request extras into fields, builds the views and dispatches to one of three
 * launchers. Each launcher starts an activity for a result, and onActivityResult routes the
 * returned uri or camera file into a preview loader. The loaders record imagePath or imageUri,
 * which the full-image save later reloads, while rotation accumulates the user's turns. Saving
 * runs through MediaStorage, and onSaved finishes with the file name, media type and wallpaper
 * flag as result extras.
 */
package com.norvador.whatsmock.utility_activities;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaPickerActivity extends AppCompatActivity
        implements View.OnClickListener,
        MediaStorage.SaveBitmapTask.SaveListener {

    /**
     * Every assignment in this class sets IMAGE; the value goes back to the caller under
     * IMAGE_TYPE.
     */
    public enum MediaType {IMAGE, VIDEO, AUDIO}

    /* intent type */
    public static final String INTENT_TYPE = "INTENT_TYPE";
    public static final int GET_CONTENT_INTENT_TYPE = 1001;
    public static final int CAMERA_INTENT_TYPE = 1002;
    /**
     * Request codes pick the branch in onActivityResult; the chooser and the plain get-content
     * launcher both use 6003, so they share one branch.
     */
    public static final int GET_CONTENT_REQUEST_CODE = 6003;
    public static final int CAMERA_REQUEST_CODE = 6009;
    public static final int CHOOSER_INTENT_TYPE = 1003;
    /* result data */
    public static final String IMAGE_NAME = "IMAGE_NAME";
    public static final String IS_WALLPAPER = "IS_WALLPAPER";
    /**
     * Serves two roles: on the incoming intent it carries a FolderType, and on the result intent
     * it carries the MediaType.
     */
    public static final String IMAGE_TYPE = "IMAGE_TYPE";
    /* intent data.*/
    public static final String SUB_DIR = "SUB_DIR";
    /**
     * Passed as the request code when read-storage permission is requested in onCreate.
     */
    public static final int PERMISSION_PICK_FROM_SDCARD = 1;

    /**
     * When set, the full-image save button is hidden and the crop frame is locked to the screen's
     * ratio; the flag is echoed back in the result.
     */
    private boolean isWallpaper;

    /**
     * Used only when imageName is empty; saveBitmap then passes it with folderType.
     */
    private String subDir;
    /**
     * A non-empty name makes saveBitmap store the image under exactly this name in the MEDIA
     * folder.
     */
    private String imageName;
    /**
     * Set by loadPreviewFromPath and cleared by loadPreviewFromUri, so the full-image save reloads
     * from a path only when the preview came from one; the path is checked before imageUri.
     */
    private String imagePath;
    private Uri imageUri;

    /**
     * Running sum of the ±90 steps from the rotate buttons, not normalized: left, left, right
     * gives -90, four right turns give 360. The full-image save applies it because it reloads the
     * source rather than reading the crop view.
     */
    private int rotation = 0;
    private MediaType mediaType = null;
    // Folder the picked image is saved in: IMAGE_TYPE of the request (status images ask for
    // STATUS), else Media.
    private MediaStorage.FolderType folderType = MediaStorage.FolderType.MEDIA;

    /**
     * File uri written by createImageFile before the camera starts; read back on a camera result,
     * and by the get-content branch when the result looks like a capture.
     */
    private Uri cameraImageUri;

    private CropImageView cropImageView;
    private TextView saveFullImageView;

    private RelativeLayout saveContainer, taskBar;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);

        // The request does not block; the picker is launched further down in this same call.
        if (!PermissionManager.getInstance().hasReadStoragePermission(getApplicationContext())) {
            PermissionManager.getInstance().requestReadStoragePermission(this, "",
                    PERMISSION_PICK_FROM_SDCARD);
        }

        // Default used when the intent is null or has no INTENT_TYPE extra.
        int pickerType = CHOOSER_INTENT_TYPE;

        Intent intent = getIntent();

        if (intent != null) {
            if (intent.hasExtra(SUB_DIR)) {
                subDir = intent.getStringExtra(SUB_DIR);
            }

            if (intent.hasExtra(IS_WALLPAPER)) {
                isWallpaper = intent.getBooleanExtra(IS_WALLPAPER, false);
            }

            if (intent.hasExtra(IMAGE_NAME)) {
                imageName = intent.getStringExtra(IMAGE_NAME);
            }

            // The instanceof test rejects both a missing extra (null) and a value of another type,
            // leaving MEDIA in place.
            if (intent.getSerializableExtra(IMAGE_TYPE) instanceof MediaStorage.FolderType) {
                folderType = (MediaStorage.FolderType) intent.getSerializableExtra(IMAGE_TYPE);
            }

            if (intent.hasExtra(INTENT_TYPE)){
                pickerType = intent.getIntExtra(INTENT_TYPE, CHOOSER_INTENT_TYPE);
            }
        }

        // initViews reads isWallpaper, so it must run after the extras are read and before a
        // launcher can deliver a result into the views.
        initViews();
        dispatchPickerType(pickerType);
    }

    private void dispatchPickerType(int pickerType){
        // A value matching no case starts no launcher.
        switch (pickerType){
            case GET_CONTENT_INTENT_TYPE:
                launchGetContent();
                break;

            case CAMERA_INTENT_TYPE:
                launchCamera();
                break;

            case CHOOSER_INTENT_TYPE:
                launchPickerChooser();
                break;
        }
    }

    private void initViews() {
        cropImageView = findViewById(R.id.cropImageView);
        progressBar = findViewById(R.id.progressBar);

        saveContainer = findViewById(R.id.rlSaveContainer);
        taskBar = findViewById(R.id.rlTaskBar);

        saveFullImageView = findViewById(R.id.tvSaveFullImage);

        findViewById(R.id.ibFlip).setOnClickListener(this);

        findViewById(R.id.ibRotateLeft).setOnClickListener(this);
        findViewById(R.id.ibRotateRight).setOnClickListener(this);

        findViewById(R.id.tvSave).setOnClickListener(this);

        findViewById(R.id.ibBack).setOnClickListener(this);

        saveFullImageView.setOnClickListener(this);

        // For example, a 1080 by 1920 screen gives the crop frame a 1080:1920 ratio, so the saved
        // crop matches the screen's proportions.
        if (isWallpaper) {
            saveFullImageView.setVisibility(View.GONE);

            int width = UiUtils.getScreenWidth();
            int height = UiUtils.getScreenHeight();

            cropImageView.setAspectRatio(width, height);
        }
    }

    public Intent createPickerIntent() {
        List<Intent> intentList = new ArrayList<Intent>();

        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("image/*");

        for (ResolveInfo info : getPackageManager().
                queryIntentActivities(getContentIntent, 0)) {

            Intent intent = new Intent(getContentIntent);
            intent.setComponent(new ComponentName(
                    info.activityInfo.packageName, info.activityInfo.name));
            intent.setPackage(info.activityInfo.packageName);
            intentList.add(intent);
        }

        Intent defaultIntent = intentList.get(intentList.size() - 1);

        for (Intent candidate : intentList) {
            if (candidate.getComponent().getClassName().
                    equals("com.android.documentsui.DocumentsActivity")) {
                defaultIntent = candidate;
                break;
            }
        }
        intentList.remove(defaultIntent);

        Intent chooser = Intent.createChooser(defaultIntent,
                "Select source");

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                intentList.toArray(new Parcelable[intentList.size()]));

        return chooser;
    }

    private void launchPickerChooser() {
        startActivityForResult(createPickerIntent(),
                GET_CONTENT_REQUEST_CODE);
    }

    private void launchGetContent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                GET_CONTENT_REQUEST_CODE);
    }

    /**
     * Does nothing unless some app handles ACTION_IMAGE_CAPTURE. The output file is exposed
     * through FileProvider under the authority package name plus ".provider", so the camera app
     * can write into this app's external files directory.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // photoFile stays null after this, so the camera is not started.
                finishWithCancel();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this,
                                getPackageName() + ".provider",
                                photoFile));

                startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
            }
        }
    }

    /**
     * createTempFile inserts generated characters between prefix and suffix, giving a unique name
     * such as Camera_tmp plus digits plus .jpg in the app's external Pictures directory. A plain
     * file uri is kept so its path can be read back directly.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "Camera_tmp";
        File storageDir = getExternalFilesDir(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        cameraImageUri = Uri.fromFile(image);

        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any exception while handling the result becomes a cancelled result.
        try{
            if (resultCode == RESULT_OK) {
                if (requestCode == GET_CONTENT_REQUEST_CODE) {
                    boolean isCamera;

                    // A null data intent, or one whose action is ACTION_IMAGE_CAPTURE, is treated
                    // as a capture, and the uri then comes from cameraImageUri instead of the
                    // returned data.
                    if (data == null) {
                        isCamera = true;
                    } else {
                        String action = data.getAction();
                        if (action == null) {
                            isCamera = false;
                        } else {
                            isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                    }

                    Uri resultUri = isCamera ? cameraImageUri :
                            (data == null ? null : data.getData());

                    handlePickedUri(resultUri, isCamera);
                }else if (requestCode == CAMERA_REQUEST_CODE) {
                    if (cameraImageUri != null) {
                        mediaType = MediaType.IMAGE;

                        // getPath on the file uri yields the filesystem path of the temp file.
                        String path = new File(cameraImageUri.getPath())
                                .getAbsolutePath();

                        loadPreviewFromPath(path);
                    }
                } else {
                    finishWithCancel();
                }
            }else{
                finishWithCancel();
            }
        }catch (Exception e){
            e.printStackTrace();
            finishWithCancel();
        }
    }

    private void handlePickedUri(Uri uri, boolean isCamera) {
        if (uri == null) {
            finishWithCancel();
            return;
        }

        if (!isCamera) {
            if (uri.toString().contains("com.google.android.apps.photos")) {
                loadPreviewFromUri(uri);
                mediaType = MediaType.IMAGE;
            } else if (uri.toString().contains("/images/")) {
                mediaType = MediaType.IMAGE;
                loadPreviewFromPath(queryColumnValue(uri, MediaStore.Images.Media.DATA));
            } else {
                saveFullImageView.setVisibility(View.GONE);
                mediaType = MediaType.IMAGE;
                saveContainer.setVisibility(View.VISIBLE);
                taskBar.setVisibility(View.VISIBLE);

                cropImageView.setImageUriAsync(uri);
            }
        }
    }

    /**
     * Decodes through MediaStorage with 1024 by 1024 as the size arguments; a decode failure ends
     * the activity as cancelled.
     */
    private void loadPreviewFromUri(Uri imageUri) {
        saveContainer.setVisibility(View.VISIBLE);
        taskBar.setVisibility(View.VISIBLE);

        if (imageUri == null) {
            finishWithCancel();
            return;
        }

        try {
            this.imageUri = imageUri;
            this.imagePath = null;

            Bitmap bitmap = MediaStorage.loadBitmapFromUri(
                    MediaPickerActivity.this,
                    imageUri, 1024, 1024);

            cropImageView.setImageBitmap(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
            finishWithCancel();
        }
    }

    /**
     * Returns the first row's value of the column, or null when the query, the row or the column
     * is missing, because every exception is caught. A null result makes loadPreviewFromPath
     * cancel.
     */
    private String
    queryColumnValue(Uri contentUri, String columnName) {
        String result = null;
        try {
            String[] projection = {columnName};
            ContentResolver resolver = getContentResolver();
            Cursor cursor = resolver.query(contentUri,
                    projection, null, null, null);

            cursor.moveToFirst();
            result = cursor.getString(
                    cursor.getColumnIndex(
                            projection[0]));

            cursor.close();
        }catch (Exception e){e.printStackTrace();}

        return result;
    }

    /**
     * The save and task bars are shown before the path check, but an empty or null path finishes
     * the activity at once anyway.
     */
    private void loadPreviewFromPath(String imagePath) {
        saveContainer.setVisibility(View.VISIBLE);
        taskBar.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(imagePath)) {
            finishWithCancel();
            return;
        }

        Bitmap bitmap = MediaStorage.loadBitmapFromPath(imagePath,
                1024, 1024);

        this.imagePath = imagePath;

        /* rotate image */
        bitmap = MediaStorage.rotateBitmapByExif(bitmap, imagePath);

        cropImageView.setImageBitmap(bitmap);
    }

    private void finishWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Rotate and flip act on the crop view's own image; only the rotate buttons also update
        // the rotation field.
        switch (v.getId()) {
            case R.id.ibFlip:
                cropImageView.flipImageHorizontally();
                break;
            case R.id.ibRotateLeft:
                rotation += -90;
                cropImageView.rotateImage(-90);
                break;
            case R.id.ibRotateRight:
                rotation += 90;
                cropImageView.rotateImage(90);
                break;
            case R.id.tvSave:
                progressBar.setVisibility(View.VISIBLE);

                if (isWallpaper) {
                }

                // The cropped region is taken with the view's current rotation and flip, then
                // passed to MediaStorage.scaleBitmap with 1024.
                Bitmap croppedBitmap = cropImageView.getCroppedImage();
                croppedBitmap = MediaStorage.scaleBitmap(croppedBitmap, 1024);

                saveBitmap(croppedBitmap);
                break;

            case R.id.tvSaveFullImage:
                progressBar.setVisibility(View.VISIBLE);

                // Reloads the whole source, so any crop is ignored. EXIF orientation is applied
                // first, then the user's turns: a photo with EXIF 90 and rotation -90 ends with no
                // net turn.
                if (imagePath != null) {

                    try {
                        Bitmap bitmap = MediaStorage.loadBitmapFromPath(imagePath,
                                1024, 1024);
                        bitmap = MediaStorage.rotateBitmapByExif(bitmap, imagePath);
                        bitmap = MediaStorage.rotateBitmap(bitmap, rotation);

                        saveBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        finishWithCancel();
                    }
                } else if (imageUri != null) {
                    try {
                        Bitmap bitmap = MediaStorage.loadBitmapFromUri(
                                this, imageUri, 1024, 1024);

                        bitmap = MediaStorage.rotateBitmap(bitmap, rotation);
                        saveBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        finishWithCancel();
                    }
                }
                break;

            case R.id.ibBack:
                finish();
                break;
        }
    }

    /**
     * Exactly one of two MediaStorage saves is used; the outcome arrives later through onSaved,
     * which ends the activity. A null bitmap cancels at once.
     */
    private void saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            finishWithCancel();
            return;
        }

        // With a fixed name, subDir and folderType are ignored and the MEDIA folder is always
        // used.
        if (!TextUtils.isEmpty(imageName)) {
            MediaStorage.getInstance().saveBitmap(bitmap, null, imageName,
                    MediaStorage.FolderType.MEDIA,
                    MediaPickerActivity.this);
        } else {
            MediaStorage.getInstance().saveBitmap(bitmap, subDir,
                    folderType,
                    MediaPickerActivity.this);
        }
    }

    @Override
    public void onSaved(final String fileName) {
        // A null name means the save failed, which yields RESULT_CANCELED, though the extras are
        // still attached.
        final boolean success = fileName != null;
        final Intent intent = new Intent();
        intent.putExtra(IMAGE_NAME, fileName);
        intent.putExtra(IMAGE_TYPE, mediaType);
        intent.putExtra(IS_WALLPAPER, isWallpaper);

        // The result is set and the progress bar hidden inside runOnUiThread, so this callback may
        // arrive on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                setResult(success ? RESULT_OK : RESULT_CANCELED, intent);
                progressBar.setVisibility(View.GONE);
                finish();
            }
        });
    }
}
