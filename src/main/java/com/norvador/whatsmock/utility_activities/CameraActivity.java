/*
 * A Fotoapparat controller is built in onCreate, started in onStart and stopped in onStop, while
 * an ImageLoadTask fills the gallery strip through onImagesLoaded. A shutter press and a gallery
 * tap both end in processPhoto. processPhoto loads the image with 1024 by 1024 passed to
 * loadBitmapFromPath, applies EXIF rotation and saves asynchronously, and onSaved then calls
 * returnPhoto. The capturing flag blocks a second capture while one is running, and ready holds
 * off Back until the photo is returned or the attempt fails. A 6002 result that comes back OK is
 * forwarded as this activity's own result.
 */
package com.norvador.whatsmock.utility_activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.ImageLoadTask;
import com.norvador.whatsmock.adapters.GalleryAdapter;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.models.GalleryImage;
import com.norvador.whatsmock.utils.AppLogger;
import com.norvador.whatsmock.utils.Navigator;
import com.norvador.whatsmock.utils.MediaStorage;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.FocusModeSelectorsKt;
import io.fotoapparat.selector.FlashSelectorsKt;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.result.WhenDoneListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes a photo, or picks one from the gallery, rescales it, saves it as the temporary editing.png
 * and hands its path back through Navigator.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener, ImageLoadTask.ImageLoadListener, MediaStorage.SaveBitmapTask.SaveListener
{
    private CameraView cameraView;
    private Fotoapparat cameraController;
    /**
     * This flag is toggled by the switch-camera button. It starts true, so the first camera opened
     * is the back lens.
     */
    private boolean useBackCamera = true;
    private ImageButton flashButton;
    /**
     * Cycles through 0 (auto), 1 (on) and 2 (off).
     */
    private short flashMode = 0;
    private RecyclerView galleryRecycler;

    private ArrayList<GalleryImage> galleryItems;
    /**
     * Set when a capture or gallery pick starts. It is cleared by returnPhoto, by each failure
     * path and by onResume.
     */
    private boolean capturing = false;
    private View progressView;
    /**
     * Set to false while a photo is being taken or processed. onBackPressed ignores Back until it
     * is true again.
     */
    private boolean ready = true;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // The permission request does not block the rest of onCreate, which continues at once.
        if(!PermissionManager.getInstance().hasWriteStoragePermission(getApplicationContext()))
        {
            PermissionManager.getInstance().requestWriteStoragePermission(this, "", 1);
        }

        cameraView = findViewById(R.id.camera_view);
        progressView = findViewById(R.id.progress);
        flashButton = findViewById(R.id.ibFlash);
        findViewById(R.id.btCameraClick).setOnClickListener(this);
        findViewById(R.id.ibChangeCamera).setOnClickListener(this);
        flashButton.setOnClickListener(this);

        galleryRecycler = findViewById(R.id.rvGallery);

        try
        {
            initCamera(useBackCamera);
        } catch (Exception e)
        {
            // If setup fails, the shutter controls and hint are hidden but the gallery still
            // loads. A controller left null makes the later start and stop calls throw, and they
            // only print the stack trace.
            e.printStackTrace();
            AppLogger.showToast(getApplicationContext(), getString(R.string.camera_not_supported));
            findViewById(R.id.rlButtonContainer).setVisibility(View.INVISIBLE);
            findViewById(R.id.tvTapForPhoto).setVisibility(View.INVISIBLE);
        }

        loadGallery();
    }

    private void initCamera(boolean backCam)
    {
        CameraConfiguration config = buildConfig(false, null);
        // The camera opens on the back or front lens chosen by backCam and fills the view with
        // CenterCrop.
        cameraController = new Fotoapparat(this, cameraView, null,
                backCam ? LensPositionSelectorsKt.back() : LensPositionSelectorsKt.front(),
                ScaleType.CenterCrop, config, new Function1<CameraException, Unit>()
                {
                    // Camera errors are ignored
                    @Override public Unit invoke(CameraException error)
                    {
                        return null;
                    }
                });

        try
        {
            // Without a front lens, switching cameras is impossible, so the button is removed from
            // the layout.
            if (!cameraController.isAvailable(LensPositionSelectorsKt.front()))
            {
                findViewById(R.id.ibChangeCamera).setVisibility(View.GONE);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // This shows the icon for the current flash mode when the camera is set up.
        applyFlashMode(flashMode);

    }

    private CameraConfiguration buildConfig(boolean withFlash, Function1<? super Iterable<? extends Flash>, ? extends Flash> flashSelector)
    {
        // Focus uses the first mode the device supports, in this order: continuous picture, auto,
        // fixed.
        CameraConfiguration.Builder builder = CameraConfiguration.builder()
                .focusMode(SelectorsKt.firstAvailable(FocusModeSelectorsKt.continuousFocusPicture(), FocusModeSelectorsKt.autoFocus(), FocusModeSelectorsKt.fixed()));
        // The flash selector is applied only when withFlash is true; every call
        // shown passes false.
        if (withFlash)
        {

            try
            {
                builder.flash(flashSelector);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return builder
                .build();
    }

    private void loadGallery()
    {
        ImageLoadTask loadTask = new ImageLoadTask(getApplicationContext(), this);
        loadTask.execute();
    }

    @Override protected void onResume()
    {
        super.onResume();
        // Returning to the screen re-enables the shutter, but ready is not reset here.
        capturing = false;
    }

    @Override protected void onStart()
    {
        super.onStart();
        try
        {
            cameraController.start();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override protected void onStop()
    {
        super.onStop();
        try
        {
            cameraController.stop();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void applyFlashMode(int flashMode)
    {
        switch (flashMode)
        {
            case 0:
                // Auto
                applyFlash(FlashSelectorsKt.autoFlash());
                flashButton.setImageResource(R.drawable.ic_flash_auto_black_24dp);
                break;
            case 1:
                // On
                applyFlash(FlashSelectorsKt.on());
                flashButton.setImageResource(R.drawable.ic_flash_on_black_24dp);
                break;
            case 2:
                // Off
                applyFlash(FlashSelectorsKt.off());
                flashButton.setImageResource(R.drawable.ic_flash_off_black_24dp);
                break;
        }
    }

    // The chosen flash selector is not passed on to the camera
    private void applyFlash(Function1<Iterable<? extends Flash>, Flash> flashSelector)
    {
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btCameraClick:
                if (!capturing)
                {
                    capturing = true;
                    takePhoto();
                }
                break;

            case R.id.ibChangeCamera:
                try
                {
                    useBackCamera = !useBackCamera;
                    cameraController.switchTo(useBackCamera ? LensPositionSelectorsKt.back() : LensPositionSelectorsKt.front(), buildConfig(false, null));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case R.id.ibFlash:
                flashMode++;
                // The mode cycles 0 → 1 → 2 → 0.
                flashMode %= 3;
                applyFlashMode(flashMode);
                break;

            // This case is reached by gallery item views, whose tag holds the GalleryImage.
            case R.id.flGalleryImageRoot:
                // Use an image picked from the gallery
                try
                {
                    if (!capturing)
                    {
                        // The spinner is shown before the checks, and every rejection path below
                        // hides it again.
                        progressView.setVisibility(View.VISIBLE);
                        GalleryImage item = (GalleryImage) view.getTag();
                        if (item != null)
                        {
                            if(MediaStorage.isValidFile(item.getPath()))
                            {
                                capturing = true;
                                // Here processPhoto runs synchronously on the UI thread.
                                processPhoto(item.getPath());
                            } else
                            {
                                progressView.setVisibility(View.GONE);
                            }
                        } else
                        {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    capturing = false;
                    progressView.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void takePhoto()
    {
        try
        {
            ready = false;
            PhotoResult photoResult = cameraController.takePicture();
            // The returned File is the target for the new photo. A null return aborts the capture
            // and frees both flags.
            final File tmpFile = MediaStorage.deleteTmpFile("editing.png");
            if (tmpFile != null)
            {
                // The callback runs after the file is written, and processPhoto then reloads the
                // photo from that path.
                photoResult.saveToFile(tmpFile).whenDone(new WhenDoneListener<Unit>()
                {
                    @Override
                    public void whenDone(Unit result)
                    {
                        try
                        {
                            // processPhoto saves under the same name editing.png, so the raw
                            // capture is replaced by the processed copy.
                            processPhoto(tmpFile.getAbsolutePath());
                        } catch (Exception e)
                        {
                            // A processing failure frees the capture button again.
                            capturing = false;
                            ready = true;
                            e.printStackTrace();
                        }
                    }
                });
            } else
            {
                capturing = false;
                ready = true;
            }
        } catch (Exception e)
        {
            capturing = false;
            ready = true;
            e.printStackTrace();
        }
    }

    private void returnPhoto(String imagePath)
    {
        Bundle extras = new Bundle();
        // The caller's extras are reused, so any values it passed come back alongside the image
        // path.
        if(getIntent() != null && getIntent().getExtras() != null)
        {
            extras = getIntent().getExtras();
        }

        extras.putString("SELECTED_IMAGE_PATH", imagePath);

        // The same request code 6002 is checked in onActivityResult.
        Navigator.returnImage(this, extras, 6002);
        progressView.setVisibility(View.GONE);
        // Both flags are cleared only after the path has been handed off.
        capturing = false;
        ready = true;
    }

    private void processPhoto(String imagePath)
    {
        ready = false;
        progressView.setVisibility(View.VISIBLE);

        Bitmap bitmap = MediaStorage.loadBitmapFromPath(imagePath, 1024, 1024);
        // The rotation is read from the EXIF data of the source file at imagePath, not from the
        // bitmap.
        bitmap = MediaStorage.rotateBitmapByExif(bitmap, imagePath);
        // The save completes asynchronously. This activity is the listener, and its onSaved
        // callback continues the flow.
        MediaStorage.getInstance().saveBitmap(bitmap,null, "editing.png", MediaStorage.FolderType.TMP, this);
    }

    @Override public void onBackPressed()
    {
        // While a capture is in progress, Back does nothing.
        if(ready)
        {
            super.onBackPressed();
        }
    }

    @Override public void onImagesLoaded(ArrayList<GalleryImage> galleryItems)
    {
        this.galleryItems = galleryItems;
        // A null or empty result leaves the gallery strip without an adapter.
        if (this.galleryItems != null && this.galleryItems.size() > 0)
        {
            // setAdapter has to run on the UI thread, so the adapter is attached through
            // runOnUiThread.
            runOnUiThread(new Runnable()
            {
                @Override public void run()
                {
                    GalleryAdapter adapter = new GalleryAdapter(CameraActivity.this.galleryItems, CameraActivity.this);
                    galleryRecycler.setAdapter(adapter);
                }
            });
        }
    }

    @Override public void onSaved(String fileName)
    {
        // The full path is rebuilt from the saved file name inside the TMP folder.
        returnPhoto(MediaStorage.getInstance().getFilePath(fileName, null, MediaStorage.FolderType.TMP, false));
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 6002 is forwarded. Any other result leaves this screen
        // open.
        if (requestCode == 6002 && resultCode == Activity.RESULT_OK)
        {
            setResult(resultCode, data);
            finish();
        }
    }
}
