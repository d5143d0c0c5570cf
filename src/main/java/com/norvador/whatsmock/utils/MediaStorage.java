/*
 * Manages the app's media on external storage: a hidden root folder with a .nomedia marker, fixed
 * type folders from FolderType, and optional per-chat or per-contact subfolders named by id. Paths
 * resolve through getRootFolder, then getFolder, then getOrCreateSubfolder, and each step creates
 * a missing directory on the way; all of them yield null when storage is not mounted. Deletes and
 * clears are queued on a shared thread pool and run synchronized methods on the single instance,
 * so they do not overlap. Bitmap saves go through an AsyncTask that reports the file name to a
 * weakly held listener. Static helpers decode, downsample, rotate and scale bitmaps, recycling the
 * source when a new bitmap replaces it.
 */
package com.norvador.whatsmock.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.room.model.AutoConversationEntry;
import com.norvador.whatsmock.views.ResizeImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MediaStorage {

    /**
     * Created lazily by getExecutor and created again if it has been shut down.
     */
    public static ThreadPoolExecutor executor;

    private static ThreadPoolExecutor getExecutor() {

        if (executor == null || executor.isShutdown()) {

            // ThreadPoolExecutor adds threads beyond the core size only when the queue refuses a
            // task, and this deque is unbounded. Tasks therefore run on one thread, one after
            // another, in submission order. The 60 second keep-alive applies only to threads above
            // the core size.
            executor = new ThreadPoolExecutor(
                    1,
                    3,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>());
        }

        return executor;
    }

    /**
     * The angle is reduced modulo 360: 450 becomes 90. A negative angle stays negative (-90 % 360
     * is -90), and postRotate treats that as the opposite direction. An angle of 0 returns the
     * same instance without copying.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {

        if (source == null) {
            return null;
        }

        Bitmap bitmap = source;

        angle = angle % 360;

        if (angle == 0) {
            return bitmap;
        }

        try {

            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // The source is recycled only when a distinct bitmap comes back. After a successful
            // rotation the caller must use the returned bitmap and drop the source.
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

            if (bitmap == null) {

                bitmap = source;
            }
            else if (bitmap != source) {

                source.recycle();
            }
        }
        catch (Throwable throwable) {

            throwable.printStackTrace();

            // On any failure the untouched source is returned.
            bitmap = source;
        }

        return bitmap;
    }

    /**
     * The path is looked up with createNew false, so a missing file gives a null path and the view
     * keeps its current content. A placeHolder of 0 means no placeholder. With thumb set, the
     * image is decoded at 150 by 150 and center-cropped.
     */
    public static void loadImage(String fileName, String subfolder, FolderType folderType, int placeHolder, ImageView imageView, boolean thumb) {

        try {

            if (TextUtils.isEmpty(fileName) || imageView == null) {

                return;
            }

            // getFilePath creates the subfolder if it is missing, even though this call only
            // reads.
            String filePath = MediaStorage.getInstance().getFilePath(fileName, subfolder, folderType, false);

            if (TextUtils.isEmpty(filePath)) {

                return;
            }

            // With the memory cache skipped, a file rewritten under the same name is not served
            // from an in-memory copy.
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).skipMemoryCache(true);

            if (placeHolder != 0) {
                options = options.placeholder(placeHolder);
            }

            if (thumb) {
                options = options.override(150, 150).centerCrop();
            }

            com.bumptech.glide.Glide.with(imageView.getContext())
                    .load(new File(filePath))
                    .apply(options)
                    .into(imageView);
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Same as the thumbnail overload, but the image is loaded at its normal size.
     */
    public static void loadImage(String fileName, String subfolder, FolderType folderType, int placeHolder, ImageView imageView) {

        try {

            if (TextUtils.isEmpty(fileName) || imageView == null) {

                return;
            }

            String filePath = MediaStorage.getInstance().getFilePath(fileName, subfolder, folderType, false);

            if (TextUtils.isEmpty(filePath)) {

                return;
            }

            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true);

            if (placeHolder != 0) {
                options = options.placeholder(placeHolder);
            }

            com.bumptech.glide.Glide.with(imageView.getContext())
                    .load(new File(filePath))
                    .apply(options)
                    .into(imageView);
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * A null contact is ignored before anything is queued. Errors during the deletion are caught
     * inside deleteChatFiles on the pool thread.
     */
    public static void deleteChatFilesAsync(final Contact contact) {

        if (contact == null) {
            return;
        }

        try {

            getExecutor().execute(new Runnable() {
                @Override
                public void run() {

                    // Going through the singleton means this run shares the lock held by every
                    // other synchronized delete and clear.
                    MediaStorage.getInstance().deleteChatFiles(contact);
                }
            });
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The list is used as passed, not copied here. Changes the caller makes before the task runs
     * affect which files are deleted.
     */
    public static void deleteMessageFilesAsync(final List<ChatMessage> messageList, final long chatId) {

        try {

            getExecutor().execute(new Runnable() {
                @Override
                public void run() {

                    MediaStorage.getInstance().deleteMessageFiles(messageList, chatId);
                }
            });
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void deleteAutoConversationFilesAsync(final List<AutoConversationEntry> entries, final long contactId) {

        try {

            getExecutor().execute(new Runnable() {
                @Override
                public void run() {

                    MediaStorage.getInstance().deleteAutoConversationFiles(entries, contactId);
                }
            });
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Removes the per-contact Media subfolder named by the contact id, then the Profile file named
     * by the profile picture name. This method, like the other deletes, is synchronized on the singleton,
     * so it cannot overlap another deletion or clear.
     */
    private synchronized void deleteChatFiles(Contact contact) {

        try {

            File mediaFolder = MediaStorage.getFolder(FolderType.MEDIA);

            if (mediaFolder != null) {
                // The contact id names the subfolder. If it does not exist it is created here and
                // then removed again below.
                mediaFolder = MediaStorage.getOrCreateSubfolder(mediaFolder, String.valueOf(contact.getId()));
            }

            if (mediaFolder != null) {

                File[] files = mediaFolder.listFiles();

                for (File file : files) {

                    // Only files directly inside the folder are deleted. File.delete cannot remove
                    // a non-empty directory, so the folder stays if it holds nested directories.
                    file.delete();
                }

                mediaFolder.delete();
            }

            // The profile picture sits directly in the Profile folder, not in a per-contact
            // subfolder.
            if (!TextUtils.isEmpty(contact.getProfilePic())) {

                File profileFolder = MediaStorage.getFolder(FolderType.PROFILE);

                if (profileFolder != null) {

                    File statusImage = new File(profileFolder, contact.getProfilePic());
                    statusImage.delete();
                }
            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Deletes each message's media file from the Media subfolder for chatId. Messages
     * without a file name are skipped.
     */
    private synchronized void deleteMessageFiles(List<ChatMessage> messageList, long chatId) {

        try {

            File mediaFolder = MediaStorage.getFolder(FolderType.MEDIA);

            if (mediaFolder != null) {

                mediaFolder = MediaStorage.getOrCreateSubfolder(mediaFolder, String.valueOf(chatId));
            }

            if (mediaFolder != null) {

                for (ChatMessage message : messageList) {

                    if (!TextUtils.isEmpty(message.getMediaFile())) {

                        // File names are resolved inside the chat's subfolder; a name that is not
                        // there is skipped by the exists check.
                        File file = new File(mediaFolder, message.getMediaFile());

                        if (file.exists()) {

                            file.delete();
                        }
                    }
                }
            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Works like deleteMessageFiles, with the contact id choosing the subfolder. Iterating the
     * entries as ChatMessage compiles only because AutoConversationEntry is a ChatMessage type.
     */
    private synchronized void deleteAutoConversationFiles(List<AutoConversationEntry> entries, long contactId) {

        try {

            File mediaFolder = MediaStorage.getFolder(FolderType.MEDIA);

            if (mediaFolder != null) {

                mediaFolder = MediaStorage.getOrCreateSubfolder(mediaFolder, String.valueOf(contactId));
            }

            if (mediaFolder != null) {

                for (ChatMessage message : entries) {

                    if (!TextUtils.isEmpty(message.getMediaFile())) {

                        File file = new File(mediaFolder, message.getMediaFile());

                        if (file.exists()) {

                            file.delete();
                        }
                    }
                }
            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * With an empty or null subfolder, the whole type folder is removed. Otherwise only that
     * subfolder goes: ("12", MEDIA) removes Media/12. The target is created first if it is
     * missing, then deleted.
     */
    public synchronized void clearSubfolder(final String subfolder, final FolderType folderType) {

        try {

            File folder = MediaStorage.getFolder(folderType);

            if (folder != null && !TextUtils.isEmpty(subfolder)) {
                folder = MediaStorage.getOrCreateSubfolder(folder, String.valueOf(subfolder));
            }

            if (folder != null) {

                deleteRecursively(folder);
            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void clearSubfolderAsync(final String subfolder, final FolderType folderType) {

        try {

            getExecutor().execute(new Runnable() {
                @Override
                public void run() {

                    MediaStorage.getInstance().clearSubfolder(subfolder, folderType);
                }
            });
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void clearFoldersAsync(final boolean fullDelete) {

        try {

            getExecutor().execute(new Runnable() {
                @Override
                public void run() {

                    MediaStorage.getInstance().clearFolders(fullDelete);
                }
            });
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * A full delete removes the whole root, including .nomedia, Exported and _tmp. Otherwise only
     * Media, Profile and Status are removed, and Exported and _tmp are kept. getFolder recreates
     * each folder just before it is deleted.
     */
    private synchronized void clearFolders(boolean fullDelete) {

        if (fullDelete) {

            // The next getRootFolder call recreates the root along with a fresh .nomedia file.
            File folder = MediaStorage.getRootFolder();

            if (folder != null) {
                deleteRecursively(folder);
            }
        }
        else {

            File folder = MediaStorage.getFolder(FolderType.MEDIA);

            if (folder != null) {
                deleteRecursively(folder);
            }

            folder = MediaStorage.getFolder(FolderType.PROFILE);

            if (folder != null) {
                deleteRecursively(folder);
            }

            folder = MediaStorage.getFolder(FolderType.STATUS);

            if (folder != null) {
                deleteRecursively(folder);
            }
        }
    }

    /**
     * Works depth first, removing children before their parent, because File.delete fails on a
     * non-empty directory. It is not synchronized itself; its callers in this class are.
     */
    private void deleteRecursively(File folder) {

        if (folder == null) {
            return;
        }

        try {

            for (File file : folder.listFiles()) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                }
                else {
                    file.delete();
                }
            }
            folder.delete();
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * A file must exist and be longer than 50 bytes. A file of exactly 50 bytes fails here, while
     * isValidImageFile accepts it.
     */
    public static boolean isValidFile(String path) {

        if (TextUtils.isEmpty(path)) {
            return false;
        }

        try {
            File file = new File(path);
            return file.exists() && file.length() > 50;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only existing regular files are deleted; directories and missing paths are ignored.
     */
    public static void deleteFile(String path) {

        try {

            if (!TextUtils.isEmpty(path)) {

                File f = new File(path);

                if (f.exists() && !f.isDirectory()) {
                    f.delete();
                }
            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Reads three locations in order: the root folder, then the storage root, then a .temp folder
     * in the storage root. The first value that is not negative wins. A stored negative value
     * counts as absent and moves on to the next location, and -1 comes back when none of them
     * holds a usable value.
     */
    public int readTempValue() {

        try {

            int value = readIntFromFile(MediaStorage.getRootFolder(), ".kpmkshr476.tmp");

            if (value < 0) {

                value = readIntFromFile(Environment.getExternalStorageDirectory(), ".dlecblewcbmew.tmp");

                if (value < 0) {

                    File tmp = new File(Environment.getExternalStorageDirectory(), ".temp");

                    value = readIntFromFile(tmp, ".sbdrszsgm.tmp");
                }
            }

            return value;
        }
        catch (Exception e) {

            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Returns -1 when the file is missing or its first token is not an int, since Scanner.nextInt
     * throws in that case and the error is caught.
     */
    private int readIntFromFile(File folder, String fileName) {

        try {

            File tmpFile = new File(folder, fileName);

            if (!tmpFile.exists()) {

                return -1;
            }

            try (FileInputStream fileInputStream = new FileInputStream(tmpFile)) {

                return new Scanner(fileInputStream).nextInt();
            }
            catch (Exception e) {

                e.printStackTrace();
            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }

        return -1;
    }

    /**
     * The same value goes to all three locations that readTempValue checks, and the .temp folder
     * is created if needed. An IOException from one write goes to the outer catch and skips the
     * writes after it.
     */
    public void saveTempValue(int value) {

        try {

            writeIntToFile(value, MediaStorage.getRootFolder(), ".kpmkshr476.tmp");
            writeIntToFile(value, Environment.getExternalStorageDirectory(), ".dlecblewcbmew.tmp");

            File tmp = new File(Environment.getExternalStorageDirectory(), ".temp");

            if (!tmp.exists()) {
                tmp.mkdir();
            }

            writeIntToFile(value, tmp, ".sbdrszsgm.tmp");
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * FileWriter without append replaces the old content. The value is written as decimal text,
     * which is what readIntFromFile's Scanner parses. A failure in createNewFile propagates to the
     * caller; write errors are only printed.
     */
    private void writeIntToFile(int value, File folder, String fileName) throws IOException {

        File tmpFile = new File(folder, fileName);

        if (!tmpFile.exists()) {

            tmpFile.createNewFile();
        }

        try (FileWriter writer = new FileWriter(tmpFile)) {

            writer.write(String.valueOf(value));
            writer.flush();
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Created eagerly, and the private constructor keeps this the only instance.
     */
    private static final MediaStorage instance = new MediaStorage();

    public static MediaStorage getInstance() {
        return instance;
    }

    private MediaStorage() {

    }

    public void saveBitmap(Bitmap bitmap, String folderName, FolderType folderType, final SaveBitmapTask.SaveListener listener) {

        saveBitmap(bitmap, folderName, null, folderType, listener);
    }

    /**
     * A null bitmap returns at once, and the listener is never called. Without a file name a
     * random UUID .jpg is used, at JPEG quality 50.
     */
    public void saveBitmap(Bitmap bitmap, String folderName, String fileName, FolderType folderType, final SaveBitmapTask.SaveListener listener) {

        if (bitmap == null) {
            return;
        }

        saveBitmapInternal(bitmap, folderName, fileName, folderType, 50, listener);
    }

    /**
     * This overload has no null check. A null bitmap makes compress throw inside the task, which
     * then reports null to the listener.
     */
    public void saveBitmap(Bitmap bitmap, String folderName, FolderType folderType, int quality, final SaveBitmapTask.SaveListener listener) {

        saveBitmapInternal(bitmap, folderName, null, folderType, quality, listener);
    }

    private void saveBitmapInternal(Bitmap bitmap, String folderName, String fileName, FolderType folderType, int quality, final SaveBitmapTask.SaveListener listener) {

        if (TextUtils.isEmpty(fileName)) {

            // The name is chosen before the task starts, so the listener receives the same name
            // that was written.
            fileName = UUID.randomUUID().toString() + ".jpg";
        }

        // AsyncTask.execute is meant to be called on the main thread. onPostExecute, and so the
        // listener, runs there too.
        new SaveBitmapTask(bitmap, fileName, folderName, folderType, quality, listener).execute();
    }

    /**
     * Copies the stream into a new UUID .jpg file and returns only the file name, not the path.
     * Both streams are closed once the copy has begun, also when it fails. On any failure it returns null.
     */
    public String saveStream(InputStream inputStream, String subFolder, FolderType folderType) {

        try {

            String fileName = UUID.randomUUID().toString() + ".jpg";

            // With createNew true an empty file is made first, and the FileOutputStream then
            // overwrites it. If the folder is unavailable the path is null, the File constructor
            // throws, and the method returns null.
            String imagePath = MediaStorage.getInstance().getFilePath(fileName, subFolder, folderType, true);

            OutputStream outputStream = new FileOutputStream(new File(imagePath));

            int bytesRead;
            byte[] buffer = new byte[1024];

            try {
                // The loop stops when read returns -1 at end of stream.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                outputStream.close();
                inputStream.close();
            }

            return fileName;
        }
        catch (Throwable throwable) {

            throwable.printStackTrace();
        }

        return null;
    }

    public void deleteFromFolder(String fileName, FolderType folderType) {

        deleteFromSubfolder(fileName, null, folderType);
    }

    /**
     * Unlike getFilePath, the subfolder is not created here. An empty file name does nothing, and
     * a missing file is left alone.
     */
    public void deleteFromSubfolder(String fileName, String subfolder, FolderType folderType) {

        try {

            if (TextUtils.isEmpty(fileName)) {
                return;
            }

            File parentFolder = MediaStorage.getFolder(folderType);

            if (subfolder != null) {
                parentFolder = new File(parentFolder, subfolder);
            }

            File file = new File(parentFolder, fileName);

            if (file.exists()) {
                file.delete();
            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute path of an existing file. If the file is absent, it returns null,
     * unless createNew is set, in which case an empty file is created and its path returned. For
     * example, ("a.jpg", "7", MEDIA, false) gives the path of root/Media/7/a.jpg only if that file
     * exists. Every failure, including one from createNewFile, gives null.
     */
    public String getFilePath(String fileName, String subFolder, FolderType folderType, boolean createNew) {

        try {

            if (TextUtils.isEmpty(fileName)) {

                return null;
            }

            File parentFolder = MediaStorage.getFolder(folderType);

            if (parentFolder == null) {
                return null;
            }

            if (!TextUtils.isEmpty(subFolder)) {

                parentFolder = MediaStorage.getOrCreateSubfolder(parentFolder, subFolder);

                if (parentFolder == null) {

                    return null;
                }
            }

            File file = new File(parentFolder, fileName);

            if (file.exists()) {

                return file.getAbsolutePath();
            }
            else if (createNew) {

                file.createNewFile();

                return file.getAbsolutePath();
            }
        }
        catch (Throwable Throwable) {}

        return null;
    }

    /**
     * Returns null when storage is not mounted. Otherwise the type folder is created if missing,
     * using the label as its name.
     */
    public static File getFolder(FolderType folderType) {

        File rootFolder = MediaStorage.getRootFolder();

        if (rootFolder == null) {

            return null;
        }

        return MediaStorage.getOrCreateSubfolder(rootFolder, folderType.getLabel());
    }

    public static File getTmpFolder() {
        return getFolder(FolderType.TMP);
    }

    /**
     * Each label is the directory name of that type under the root folder.
     */
    public enum FolderType {
        PROFILE("Profile"),
        MEDIA("Media"),
        EXPORTED("Exported"),
        STATUS("Status"),
        TMP("_tmp");


        private final String label;

        FolderType(String label) {

            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Writes a bitmap as JPEG on a background thread and reports the file name, or null on
     * failure. The listener is held weakly, so this task does not keep it alive. If nothing else
     * holds the listener, it may be collected before the save ends, and then no callback happens.
     */
    public static class SaveBitmapTask extends AsyncTask<Void, Void, Boolean> {

        private final Bitmap bitmap;
        private final String fileName;
        private final String folderName;
        private final FolderType folderType;
        private final int quality;
        private WeakReference<SaveListener> listenerRef;

        public interface SaveListener {
            void onSaved(String fileName);
        }

        public SaveBitmapTask(Bitmap bitmap, String fileName, String folderName, FolderType folderType, int quality, final SaveListener listener) {

            this.fileName = fileName;
            this.folderName = folderName;
            this.bitmap = bitmap;
            this.folderType = folderType;
            this.quality = quality;
            this.listenerRef = new WeakReference<SaveListener>(listener);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Runs off the main thread. Without a type folder the result is false, and the
            // listener gets null.
            File parentFolder = MediaStorage.getFolder(folderType);

            if (parentFolder == null) {
                return false;
            }

            File folder = parentFolder;

            if (!TextUtils.isEmpty(folderName)) {
                folder = MediaStorage.getOrCreateSubfolder(parentFolder, folderName);
            }

            File file = new File(folder, fileName);

            FileOutputStream out = null;

            try {

                // createNewFile does nothing if the file already exists; FileOutputStream then
                // overwrites it. The boolean that compress returns is not checked, so true comes
                // back once compress returns.
                file.createNewFile();
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                return true;
            }
            catch (Exception e) {

                e.printStackTrace();
            }
            finally {

                // Flush and close run after success as well. Errors here are only printed and do
                // not change the result.
                if (out != null) {

                    try {

                        out.flush();
                        out.close();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            // A true result passes the file name; false passes null.
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSaved(result ? fileName : null);
            }
        }
    }

    private static File getOrCreateSubfolder(File parentFolder, String subfolderName) {

        File subfolder = new File(parentFolder, subfolderName);

        if (!subfolder.isDirectory()) {
            subfolder.mkdir();
        }

        return subfolder;
    }

    /**
     * Returns null unless storage is mounted. The .nomedia marker is created only when the root
     * directory is missing and gets made here, so a marker removed later from an existing root is
     * not restored.
     */
    private static File getRootFolder() {

        if (!isExternalStorageReadable()) {

            return null;
        }

        File publicDir = Environment.getExternalStorageDirectory();
        File neomediaDir = new File(publicDir, ".WhatsMockFree");

        if (!neomediaDir.isDirectory()) {

            neomediaDir.mkdir();
            createNoMediaFile(neomediaDir);
        }

        return neomediaDir;
    }

    private static void createNoMediaFile(File parentFolder) {

        try {

            if (parentFolder != null) {
                new File(parentFolder, ".nomedia").createNewFile();
            }
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    // Only a writable mount counts; read-only storage is rejected.
    private static boolean isExternalStorageReadable() {

        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Reads the image twice through the same descriptor. The first pass reads only the bounds to
     * pick a sample size, and the second decodes at that size. Any failure, such as an unopenable
     * Uri, returns null.
     */
    public static Bitmap loadBitmapFromUri(Activity activity, Uri imageUri, int targetW, int targetH) {

        try {

            ParcelFileDescriptor parcelFD = activity.getContentResolver().openFileDescriptor(imageUri, "r");
            FileDescriptor fileDescriptor = parcelFD.getFileDescriptor();

            try {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bmOptions);

                bmOptions.inSampleSize = calculateSampleSize(bmOptions, targetW, targetH);

                bmOptions.inJustDecodeBounds = false;

                return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bmOptions);
            } finally {
                // Closed after both decodes, and also when a decode throws.
                parcelFD.close();
            }
        }
        catch (Throwable throwable) {

            throwable.printStackTrace();
        }

        return null;
    }

    /**
     * The same two-pass decode from a file path. decodeFile yields null when the file cannot be
     * decoded.
     */
    public static Bitmap loadBitmapFromPath(String imagePath, int targetW, int targetH) {

        try {

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bmOptions);

            bmOptions.inSampleSize = calculateSampleSize(bmOptions, targetW, targetH);

            bmOptions.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imagePath, bmOptions);
        }
        catch (Throwable throwable) {

            throwable.printStackTrace();
        }

        return null;
    }

    /**
     * The result is always a power of two and at least 1. For a 4000 by 3000 image (outWidth 4000,
     * outHeight 3000) with target 1000 by 1000: photoW is 3000, photoH is 4000, and the halves are
     * 1500 and 2000. At factor 1 both halves reach the target, so the factor doubles to 2. Then
     * 1500 / 2 is 750, which falls below 1000, so the result is 2.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int targetW, int targetH) {

        // Get the dimensions of the bitmap
        int photoW = options.outHeight;
        int photoH = options.outWidth;

        //Determine how much to scale down the image
        int scaleFactor = 1;

        if (photoW > targetH || photoH > targetW) {
            int halfHeight = photoW / 2;
            int halfWidth = photoH / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / scaleFactor) >= targetH && (halfWidth / scaleFactor) >= targetW) {
                scaleFactor *= 2;
            }
        }

        return scaleFactor;
    }

    /**
     * Only the 90, 180 and 270 orientations rotate the image. Any other value, including flips,
     * keeps an identity matrix, and createBitmap may then hand back the source itself. If the EXIF
     * data cannot be read, the source is returned unchanged.
     */
    public static Bitmap rotateBitmapByExif(Bitmap source, String imagePath) {

        if (source == null) {
            return source;
        }

        Bitmap finalBitmap = source;

        try {

            ExifInterface exifInterface = new ExifInterface(imagePath);

            int rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();

            if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            }
            else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            }
            else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            finalBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

            // The source is recycled only when a new bitmap replaced it, so callers must switch to
            // the returned one.
            if (finalBitmap != source) {
                recycleBitmap(source);
            }
        }
        catch (Throwable throwable) {

            throwable.printStackTrace();
        }

        return finalBitmap;
    }

    private static void recycleBitmap(Bitmap bitmap) {

        if (bitmap != null) {

            try {
                bitmap.recycle();
            }
            catch (Throwable throwable) {

                throwable.printStackTrace();
            }
        }
    }

    /**
     * The longer side is scaled to maxAxis, keeping the aspect ratio. 2000 by 1000 with maxAxis
     * 1024 gives 1024 by 512, and 1000 by 2000 gives 512 by 1024. A square at or above maxAxis
     * becomes maxAxis by maxAxis. When both sides are below maxAxis, the same instance is
     * returned. Filtering is off, so pixels are sampled without smoothing.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxAxis) {

        if (bitmap == null) {
            return null;
        }

        int actualW = bitmap.getWidth(), actualH = bitmap.getHeight();

        int width;
        int height;

        if (actualW >= maxAxis || actualH >= maxAxis) {

            if (actualW > actualH) {

                // A landscape image whose width equals maxAxis keeps its size here.
                if (actualW > maxAxis) {

                    width = maxAxis;
                    height = (int) (maxAxis * (actualH / (float) actualW));
                }
                else {

                    width = actualW;
                    height = actualH;
                }
            }
            else if (actualW < actualH) {

                width = (int) (maxAxis * (actualW / (float) actualH));
                height = maxAxis;
            }
            else {

                width = maxAxis;
                height = maxAxis;
            }
        }
        else {

            return bitmap;
        }

        Bitmap newBitmap = bitmap;

        try {

            newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

            // The original is recycled only when a distinct bitmap came back.
            if (newBitmap != null && newBitmap != bitmap) {

                recycleBitmap(bitmap);
            }
        }
        catch (Throwable throwable) {

            throwable.printStackTrace();

            if (newBitmap != null && newBitmap != bitmap) {

                recycleBitmap(newBitmap);
            }

            // On failure any partial result is recycled and the original is returned.
            newBitmap = bitmap;
        }

        return newBitmap;
    }

    public static boolean isValidImageFile(ResizeImageView imageView, String filePath) {

        // A null path makes the File constructor throw. The file must exist and hold at least 50
        // bytes.
        File imageFile = new File(filePath);

        return imageFile.exists() && imageFile.length() >= 50;
    }

    /**
     * The path is resolved inside the _tmp folder. The File is returned even after it has been
     * deleted, and null comes back when storage is unavailable.
     */
    public static File deleteTmpFile(String path) {

        File tmpFolder = getTmpFolder();

        File tmpFile = null;

        if (tmpFolder != null) {

            tmpFile = new File(tmpFolder, path);

            if (tmpFile.exists()) {

                tmpFile.delete();
            }
        }

        return tmpFile;
    }
}
