/*
 * Offers a grid of bundled photos that the user can pick for the photo editor. onCreate decodes
 * each drawable in photo_editor_photos down to about 120 pixels, onCreateView shows the results in
 * a three-column grid through PhotoAdapter, and a tap passes the bitmap to the hosting
 * PhotoEditorActivity.
 */
package com.norvador.whatsmock.fragment;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.utility_activities.PhotoEditorActivity;

import java.util.ArrayList;

public class PhotoPickerFragment extends Fragment implements PhotoAdapter.PhotoSelectListener {
    public RecyclerView photoList;
    private ArrayList<Bitmap> bitmaps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            TypedArray photos = getResources().obtainTypedArray(R.array.photo_editor_photos);
            bitmaps = new ArrayList<>();
            // A failure on one photo stops the loop and keeps only the photos decoded before it.
            // Throwable is caught, so an OutOfMemoryError is handled as well.
            for (int i = 0; i < photos.length(); i++) {
                try {
                    bitmaps.add(
                            decodeSampledBitmap(getActivity().getResources(),
                                    photos.getResourceId(i, -1), 120, 120));
                } catch (Throwable err) {
                    err.printStackTrace();
                    break;
                }
            }
            // The TypedArray is recycled after the loop, including after a break.
            photos.recycle();
        } catch (Throwable err) {
            err.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_photo_edit_image, container, false);
        photoList = root.findViewById(R.id.fragment_main_photo_edit_image_rv);
        photoList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        PhotoAdapter adapter = new PhotoAdapter(getActivity(), bitmaps);
        adapter.setOnPhotoSelectedListener(this);
        photoList.setAdapter(adapter);
        return root;
    }

    public Bitmap decodeSampledBitmap(Resources resources,
                                      int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * Returns the largest power of two that keeps both halved sides at or above the request. For a
     * 1000x800 image and 120x120, the halves are 500x400 and the loop goes 1, 2, 4, stopping
     * because 400/4 = 100 < 120, so the image decodes at 250x200. An image no larger than the
     * request on both sides gets 1.
     */
    public int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    public void onPhotoSelected(Bitmap bitmap) {
        // The tap is ignored when another activity hosts the fragment or when it is detached.
        if (getActivity() instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) getActivity()).addImage(bitmap);
        }

    }
}
