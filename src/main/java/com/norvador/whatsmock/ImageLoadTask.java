/*
 * Queries the external MediaStore images on a background thread, newest first by date taken, and
 * builds a GalleryImage for each row from its file path. The list is delivered on the main thread
 * to a listener held only through a WeakReference, so a discarded listener is neither kept alive
 * nor called. The context is held strongly until delivery and then released.
 */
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

public class ImageLoadTask extends AsyncTask<Void, Void, ArrayList<GalleryImage>> {
    private Context context;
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
        // Stays null when the query has no rows or anything throws, so the listener receives null
        // rather than an empty list in those cases.
        ArrayList<GalleryImage> result = null;
        try {
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA};
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = context.getContentResolver().query(imagesUri, projection, selection, selectionArgs, sortOrder);
            Log.i("ListingImages", " query count=" + cursor.getCount());
            // moveToFirst returns false for an empty cursor, so the list is created only when at
            // least one row exists.
            if (cursor.moveToFirst()) {
                String bucketName;
                String dateTaken;
                String path;
                String thumbPath;
                result = new ArrayList<>();
                int bucketNameCol = cursor.getColumnIndex(projection[1]);
                int dateTakenCol = cursor.getColumnIndex(projection[2]);
                int pathCol = cursor.getColumnIndex(projection[3]);
                // projection[3] and projection[4] are the same DATA column, so the path and thumbnail
                // path are always equal.
                int thumbPathCol = cursor.getColumnIndex(projection[4]);
                do {
                    // Get the field values
                    bucketName = cursor.getString(bucketNameCol);
                    dateTaken = cursor.getString(dateTakenCol);
                    path = cursor.getString(pathCol);
                    thumbPath = cursor.getString(thumbPathCol);

                    result.add(new GalleryImage(path, thumbPath));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<GalleryImage> result) {
        super.onPostExecute(result);
        // A listener already collected is skipped silently and the result dropped.
        if(listenerRef!=null && listenerRef.get()!=null){
            listenerRef.get().onImagesLoaded(result);
        }
        // Releasing the context after delivery matters little for reuse, since an AsyncTask
        // instance executes only once.
        context = null;
    }
}
