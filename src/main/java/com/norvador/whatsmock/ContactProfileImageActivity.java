/*
 * Shows a contact's profile picture full screen with a row of action buttons, for a Contact passed
 * in the "CONTACT" extra. onCreate styles the window and sets the orientation before
 * super.onCreate, reads the contact (finishing when it is absent), binds the views, and then loads
 * the image and name. Each action button returns the contact to the caller with its own result
 * code and leaves through onBackPressed, which hides the name first. Tapping the background leaves
 * without setting a result.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.utils.MediaStorage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class ContactProfileImageActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView profileImage;
    private TextView nameText;
    private LinearLayout buttonContainer;
    /**
     * Set once in onCreate and never null after it; it is echoed back in every action result.
     */
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window styling runs before super.onCreate, each step in its own try catching Throwable
        // so a failure there still lets the activity open. Setting the status bar colour requires
        // the system-bar-backgrounds flag added first.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDarkOverlay));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // Portrait is requested only below API 26; from 26 up the activity keeps whatever
            // orientation the system gives it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_profile_image);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("CONTACT")) {
            contact = intent.getParcelableExtra("CONTACT");
        }
        // Without a contact the activity finishes before binding views, so every later method can
        // assume contact and the views are set.
        if (contact == null) {
            finish();
            return;
        }
        bindViews();
        loadProfileImage();
    }

    private void bindViews() {
        profileImage = findViewById(R.id.ivProfilePic);
        nameText = findViewById(R.id.tvContactName);
        buttonContainer = findViewById(R.id.llButtonContainer);
        findViewById(R.id.rlChat).setOnClickListener(this);
        findViewById(R.id.rlCall).setOnClickListener(this);
        findViewById(R.id.rlVideo).setOnClickListener(this);
        findViewById(R.id.rlInfo).setOnClickListener(this);
        // The root view is clickable too, so tapping outside the buttons closes the screen.
        findViewById(R.id.rlRoot).setOnClickListener(this);
    }

    private void loadProfileImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The shared-element transition name must match the one used by the launching screen
            // for the picture to animate between them.
            findViewById(R.id.rlContainer).setTransitionName("transition_name_profile");
        }
        // profilePic is the profile image file name in the PROFILE folder. If no path is
        // found, nothing is loaded and the layout's default image stays.
        if (!TextUtils.isEmpty(contact.getProfilePic())) {
            String filePath = MediaStorage.getInstance().getFilePath(contact.getProfilePic(), null, MediaStorage.FolderType.PROFILE, false);
            if (filePath != null) {
                // Skipping the memory cache makes the file be read again on each open, so a
                // replaced file with the same name shows its new content. dontTransform stops
                // Glide adding a scale-type transformation of its own.
                Glide.with(getApplicationContext()).load(new File(filePath)).apply(new RequestOptions().skipMemoryCache(true).dontTransform()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Called on both failure and success, so the postponed enter transition starts either way.
                        // Returning false lets Glide still handle the target itself.
                        ContactProfileImageActivity.this.supportStartPostponedEnterTransition();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        ContactProfileImageActivity.this.supportStartPostponedEnterTransition();
                        return false;
                    }
                }).into(profileImage);
            }
        } else {
            // An empty profilePic gets the green default explicitly, unlike a missing file path,
            // which keeps the layout's image.
            profileImage.setImageResource(R.drawable.default_user_green);
        }
        nameText.setText(contact.getName());
        if (contact.isGroup()) {
            // Group chats lose the call and video buttons. The weight sum drops to 2 so the
            // two remaining buttons fill the row.
            buttonContainer.setWeightSum(2);
            findViewById(R.id.rlCall).setVisibility(View.GONE);
            findViewById(R.id.rlVideo).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each action button returns a distinct result code (1234 to 1237) with the contact
        // attached, so the caller tells the chosen action by the code alone.
        switch (v.getId()) {
            case R.id.rlChat: {
                Intent intent = new Intent();
                intent.putExtra("CONTACT", contact);
                setResult(1234, intent);
                // Leaving through onBackPressed instead of finish also runs the name-hiding step
                // below and the platform's back handling with its return transition.
                onBackPressed();
                break;
            }
            case R.id.rlCall: {
                Intent intent = new Intent();
                intent.putExtra("CONTACT", contact);
                setResult(1235, intent);
                onBackPressed();
                break;
            }
            case R.id.rlVideo: {
                Intent intent = new Intent();
                intent.putExtra("CONTACT", contact);
                setResult(1236, intent);
                onBackPressed();
                break;
            }
            case R.id.rlInfo: {
                Intent intent = new Intent();
                intent.putExtra("CONTACT", contact);
                setResult(1237, intent);
                onBackPressed();
                break;
            }
            // No setResult here, so the caller gets the default RESULT_CANCELED with no data.
            case R.id.rlRoot:
                onBackPressed();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // The name is hidden before the back handling starts, so it is already gone when the exit
        // transition runs.
        nameText.setVisibility(View.GONE);
        super.onBackPressed();
    }
}
