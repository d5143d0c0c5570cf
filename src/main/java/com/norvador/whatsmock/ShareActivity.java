/*
 * Preview screen for a saved screenshot, with options to delete or share it. start() packs the
 * file path and screen name into extras. onCreate reads them, and bindViews loads the file into
 * the preview. A delete button removes the file after confirmation and closes the screen. The
 * share buttons build ACTION_SEND intents that carry the image URI, either through a chooser
 * limited to mail apps or to one named package. The sharing paths also send analytics tagged with
 * the screen name.
 */
package com.norvador.whatsmock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.Analytics;
import com.norvador.whatsmock.utils.AppLogger;
import com.norvador.whatsmock.utils.MediaStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private View progressView;
    private ImageView screenshotView;
    private String imagePath;
    private String screenName;

    /**
     * Static entry point. The extra keys here must match the keys read in onCreate.
     */
    public static void start(Activity activity, String screenshotPath, String screenName) {
        Intent shareIntent = new Intent(activity, ShareActivity.class);
        shareIntent.putExtra("SHARE_IMAGE_PATH", screenshotPath);
        shareIntent.putExtra("SHARE_SCREEN", screenName);
        activity.startActivity(shareIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("SHARE_IMAGE_PATH")) {
                imagePath = intent.getStringExtra("SHARE_IMAGE_PATH");
            }
            if (intent.hasExtra("SHARE_SCREEN")) {
                screenName = intent.getStringExtra("SHARE_SCREEN");
            }
        }
        bindViews();
    }

    private void bindViews() {
        screenshotView = findViewById(R.id.ivScreenShot);
        progressView = findViewById(R.id.progress);

        findViewById(R.id.btFBShare).setOnClickListener(this);
        findViewById(R.id.btWhatsAppShare).setOnClickListener(this);
        findViewById(R.id.btMailShare).setOnClickListener(this);
        findViewById(R.id.btHangoutShare).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.ibDelete).setOnClickListener(this);

        // skipMemoryCache stops Glide from showing a cached bitmap when a new screenshot has been
        // written to a path that was loaded before.
        Glide.with(this).load(new File(imagePath)).apply(new RequestOptions().skipMemoryCache(true)).into(screenshotView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.ibDelete:
                try {
                    new AlertDialog.Builder(this).setTitle(getString(R.string.delete_screenshot))
                            .setMessage(getString(R.string.are_you_sure)).setCancelable(true).setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The file is deleted, a toast is shown, and the screen closes, since
                            // there is nothing left to preview or share.
                            MediaStorage.deleteFile(imagePath);
                            AppLogger.showToast(getApplicationContext(), getString(R.string.screenshot_deleted));
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.cancel), null).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btMailShare:
                try {
                    // An ACTION_SENDTO "mailto:" query finds only apps that handle email. Each one
                    // then gets an explicit ACTION_SEND carrying the image stream. For example,
                    // two mail apps yield two entries in the chooser.
                    intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));

                    List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
                    if (resInfo != null && resInfo.size() != 0) {
                        List<Intent> targetedShareIntents = new ArrayList<>();
                        for (ResolveInfo resolveInfo : resInfo) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            Intent sharingIntent = new Intent();
                            sharingIntent.setAction(Intent.ACTION_SEND);
                            sharingIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, getImageUri());

                            targetedShareIntents.add(sharingIntent);
                        }
                        // The chooser wraps an empty Intent, so its entries come only from
                        // EXTRA_INITIAL_INTENTS, the mail targets built above. If no mail app
                        // resolves, no chooser is started.
                        Intent chooserIntent = Intent.createChooser(new Intent(), "Select");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                        startActivity(chooserIntent);
                    }
                    // Analytics are sent whether or not a chooser was shown.
                    Analytics.sendScreenShareAnalytics(screenName, Analytics.SharePlatform.GMAIL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btWhatsAppShare:
                try {
                    intent = createShareIntent();
                    // setPackage limits the send to one app. A null resolveActivity means that
                    // package cannot handle it, which leads to the "not installed" toast.
                    // Analytics are sent in both cases.
                    intent.setPackage("com.whatsapp");
                    if (intent.resolveActivity(getPackageManager()) != null)
                        startActivity(intent);
                    else
                        AppLogger.showToast(getApplicationContext(), "WhatsApp " + getString(R.string.is_not_installed));
                    Analytics.sendScreenShareAnalytics(screenName, Analytics.SharePlatform.WHATSAPP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btHangoutShare:
                try {
                    intent = createShareIntent();
                    intent.setPackage("com.google.android.talk");
                    if (intent.resolveActivity(getPackageManager()) != null)
                        startActivity(intent);
                    else
                        AppLogger.showToast(getApplicationContext(), "Hangouts " + getString(R.string.is_not_installed));
                    Analytics.sendScreenShareAnalytics(screenName, Analytics.SharePlatform.HANGOUTS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds a generic image ACTION_SEND with the screenshot URI as EXTRA_STREAM; callers add the
     * target package.
     */
    private Intent createShareIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri shareUri = getImageUri();
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        return intent;
    }

    private Uri getImageUri() {
        Uri shareUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(imagePath));
        } else {
            shareUri = Uri.fromFile(new File(imagePath));
        }
        return shareUri;
    }
}
