/*
 * Stand-in for Android-Image-Cropper's CropImageView (android-image-cropper 2.7/2.8 is not served
 * here): a FrameLayout, usable from XML layouts, showing its bitmap (fit-centre) in an inner
 * ImageView. It really rotates and flips the bitmap it holds, and getCroppedImage() returns the
 * rotated/flipped bitmap cropped to the crop window: the whole image, or, once setAspectRatio has
 * fixed a ratio, the largest centred window of that ratio. There is no draggable crop window.
 * A new image (setImageBitmap / setImageUriAsync) resets rotation and flip.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends FrameLayout {

    private static final String TAG = "CropImageView";
    /** Images loaded from a URI are subsampled until both sides are at most this many pixels. */
    private static final int MAX_DECODE_SIZE = 2048;

    private final ImageView imageView;

    /** The image as set, before rotation and flip. */
    private Bitmap original;
    /** The image as shown: original with transform applied. */
    private Bitmap displayed;
    /** Rotations and flips applied so far, in order. */
    private final Matrix transform = new Matrix();

    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    /** Counts image loads so that a slow URI load does not replace a newer image. */
    private int loadGeneration;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the bitmap, with no rotation or flip. A null bitmap clears the view. */
    public void setImageBitmap(Bitmap bitmap) {
        loadGeneration++;
        setOriginal(bitmap);
    }

    /**
     * Decodes the image at the URI on a background thread (subsampled to at most
     * MAX_DECODE_SIZE pixels a side) and then shows it as setImageBitmap would. If decoding fails
     * the view is left empty.
     */
    public void setImageUriAsync(final Uri uri) {
        final int generation = ++loadGeneration;
        setOriginal(null);
        if (uri == null) {
            return;
        }
        final Context context = getContext().getApplicationContext() != null
                ? getContext().getApplicationContext() : getContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(context, uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration) {
                            setOriginal(bitmap);
                        }
                    }
                });
            }
        }, "CropImageView-load").start();
    }

    /**
     * Fixes the crop window to the ratio aspectRatioX : aspectRatioY (both must be positive);
     * getCroppedImage() then returns the largest centred part of the image with that ratio.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException(
                    "Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.fixAspectRatio = true;
    }

    /** Mirrors the shown image left to right. */
    public void flipImageHorizontally() {
        transform.postScale(-1f, 1f);
        updateDisplayed();
    }

    /** Rotates the shown image clockwise by the given degrees (negative: anticlockwise). */
    public void rotateImage(int degrees) {
        transform.postRotate(degrees);
        updateDisplayed();
    }

    /**
     * Returns the shown (rotated/flipped) image cropped to the crop window, or null if there is no
     * image.
     */
    public Bitmap getCroppedImage() {
        Bitmap source = displayed;
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (!fixAspectRatio) {
            return Bitmap.createBitmap(source, 0, 0, width, height);
        }
        int cropWidth = width;
        int cropHeight = (int) Math.round((double) width * aspectRatioY / aspectRatioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) Math.round((double) height * aspectRatioX / aspectRatioY);
        }
        cropWidth = Math.max(1, Math.min(cropWidth, width));
        cropHeight = Math.max(1, Math.min(cropHeight, height));
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return Bitmap.createBitmap(source, left, top, cropWidth, cropHeight);
    }

    private void setOriginal(Bitmap bitmap) {
        original = bitmap;
        transform.reset();
        updateDisplayed();
    }

    private void updateDisplayed() {
        if (original == null) {
            displayed = null;
        } else if (transform.isIdentity()) {
            displayed = original;
        } else {
            displayed = Bitmap.createBitmap(original, 0, 0, original.getWidth(),
                    original.getHeight(), transform, true);
        }
        imageView.setImageBitmap(displayed);
    }

    private static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            int sampleSize = 1;
            while (bounds.outWidth / sampleSize > MAX_DECODE_SIZE
                    || bounds.outHeight / sampleSize > MAX_DECODE_SIZE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Failed to load image " + uri, e);
            return null;
        }
    }
}
