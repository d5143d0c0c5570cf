package com.norvador.whatsmock.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.albert.whatsmock.free.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Small helpers around other apps and the Play Store (installed check, store page, rate, share,
 * launch) and the screenshot of the current screen.
 */
public class FeatureUtils {

    /**
     * Returns true when the given package is installed on the device.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Draws the activity's window into a bitmap and saves it as a PNG in the Exported folder.
     * Returns the saved file's path, or null if the capture or the save fails.
     */
    public static String takeScreenshot(Activity activity) {
        FileOutputStream out = null;
        try {
            View rootView = activity.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
            rootView.draw(new Canvas(bitmap));

            File folder = MediaStorage.getFolder(MediaStorage.FolderType.EXPORTED);
            if (folder == null) {
                return null;
            }
            File file = new File(folder, "Screenshot_" + System.currentTimeMillis() + ".png");
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the app's page in the Play Store app, or in the browser when no store app is present.
     */
    public static void openAppInStore(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens this app's own store page so the user can rate it.
     */
    public static void rateApp(Activity activity) {
        if (activity == null) return;
        openAppInStore(activity, activity.getPackageName());
    }

    /**
     * Shares a link to this app's store page through the system share sheet.
     */
    public static void shareApp(Activity activity) {
        if (activity == null) return;
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                    + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the given app; when it is not installed its store page is opened instead.
     */
    public static void launchApp(Context context, String packageName) {
        if (context == null) return;
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                openAppInStore(context, packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
