package com.norvador.whatsmock;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.norvador.whatsmock.models.GalleryImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Queries all external images newest first and hands them to the listener on the UI thread.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, ArrayList<GalleryImage>> {
    private Context context;
    /**
     * The listener is held weakly so a finished task does not keep a destroyed screen alive.
     */
    private WeakReference<ImageLoadListener> listenerRef;

    public interface ImageLoadListener{
        void onImagesLoaded(ArrayList<GalleryImage> images);
    }

    public ImageLoadTask(Context context, ImageLoadListener listener) {
        this.listenerRef = new WeakReference<>(listener);
        this.context = context;
    }

    @Override
    protected ArrayList<GalleryImage> doInBackground(Void... voids) {
        // Stays null when the query fails or throws, while an empty cursor also leaves it null, so
        // listeners must handle null rather than an empty list.
        ArrayList<GalleryImage> result = null;
        try {
            String[] PROJECT = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA};
            String SELECTION_W = null;
            String[] SELECTION_A = null;
            String ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cur = context.getContentResolver().query(images, PROJECT, SELECTION_W, SELECTION_A, ORDER_BY);
            Log.i("ListingImages", " query count=" + cur.getCount());
            if (cur.moveToFirst()) {
                String tabName;
                String tabDate;
                String tabPath;
                String tabThumbPath;
                result = new ArrayList<>();
                int tabNameCol = cur.getColumnIndex(PROJECT[1]);
                int tabDateCol = cur.getColumnIndex(PROJECT[2]);
                int tabPathCol = cur.getColumnIndex(PROJECT[3]);
                // PROJECT[3] and PROJECT[4] are the same DATA column, so the path and thumbnail
                // path are always equal.
                int tabThumbPathCol = cur.getColumnIndex(PROJECT[4]);
                do {
                    // Get the field values
                    tabName = cur.getString(tabNameCol);
                    tabDate = cur.getString(tabDateCol);
                    tabPath = cur.getString(tabPathCol);
                    tabThumbPath = cur.getString(tabThumbPathCol);

                    result.add(new GalleryImage(tabPath, tabThumbPath));
                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<GalleryImage> result) {
        super.onPostExecute(result);
        if(listenerRef!=null && listenerRef.get()!=null){
            listenerRef.get().onImagesLoaded(result);
        }
        // Dropped after delivery so the task no longer references the context.
        context = null;
    }
}
