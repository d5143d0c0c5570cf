/*
 * Plays back the entries of one status full screen, one at a time, with a progress bar that
 * advances through them. The status is loaded once from the repository as LiveData; showStatus
 * then sets the progress total and start position and fills the header. The progress view drives
 * everything after that: each onProgress call shows the matching entry through showItem, which
 * marks it seen and persists it, and a position past the total closes the screen. Touches pause
 * and resume the progress, and onPause and onResume stop and restart it.
 */
package com.norvador.whatsmock;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.PermissionManager;
import com.norvador.whatsmock.models.StatusWithEntries;
import com.norvador.whatsmock.room.db.ChatRepository.StatusRepository;
import com.norvador.whatsmock.room.model.StatusEntry;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.utils.UiUtils;
import com.norvador.whatsmock.views.AutoResizeTextView;
import com.norvador.whatsmock.views.StatusProgressView;

import java.io.File;
import java.util.List;

public class StatusViewActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener,
        AutoResizeTextView.TextSizeListener, StatusProgressView.ProgressListener{

    private StatusProgressView progressView;
    private ImageView statusImage;
    private AutoResizeTextView statusText;
    private ImageView profilePic;
    private TextView nameView;
    private TextView dateView;
    private RelativeLayout bottomBar;
    private RelativeLayout rootLayout;
    private TextView captionView;
    private TextView seenCountView;
    private TextView replyView;

    /**
     * Looked up in the PROFILE folder only when the status is the user's own.
     */
    private String profilePicFileName = "my_profile_pic.png";

    private StatusWithEntries chatItem;
    /**
     * Time of the last ACTION_DOWN, used by onTouch to tell a short tap from a hold.
     */
    private long touchDownTime = 0;
    private Long statusId = -1L;
    /**
     * Number of entries already viewed, taken from the intent; stays -1 when not given.
     */
    private int viewedCount = -1;
    private boolean isMyStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window layout flags are added before super.onCreate and setContentView, and any failure
        // is only logged so the screen still opens.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_view);

        try {
            // Catching Throwable means a missing action bar or any other failure in the
            // full-screen setup is only logged and onCreate continues.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getActionBar().hide();

        } catch (Throwable th) {
            th.printStackTrace();
        }
        Intent intent = getIntent();
        if(intent != null) {
            // A STATUS_ID of -1 schedules the close, though initViews and loadStatus below still
            // run in this call.
            if(intent.hasExtra("STATUS_ID")) {
                statusId = intent.getLongExtra("STATUS_ID", statusId);
                if(statusId == -1)
                    finish();
            }
            if(intent.hasExtra("STATUS_VIEWED_COUNT")) {
                viewedCount = intent.getIntExtra("STATUS_VIEWED_COUNT", viewedCount);
            }
            if(intent.hasExtra("IS_MY_STATUS")) {
                isMyStatus = intent.getBooleanExtra("IS_MY_STATUS", isMyStatus);
            }
        }

        initViews();
        loadStatus();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rlRoot);
        bottomBar = findViewById(R.id.rlBottomButtonBG);
        statusText = findViewById(R.id.tvStatus);
        profilePic = findViewById(R.id.civProfilePic);
        statusImage = findViewById(R.id.ivStatus);
        progressView = findViewById(R.id.statusProgress);
        captionView = findViewById(R.id.tvCaption);
        seenCountView = findViewById(R.id.tvSeenCount);
        replyView = findViewById(R.id.tvReply);
        nameView = findViewById(R.id.tvName);
        dateView = findViewById(R.id.tvStatusDate);

        progressView.setProgressListener(this);

        findViewById(R.id.rlProfilePicContainer).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.rlImageTextContainer).setOnTouchListener(this);
        statusText.setTextSizeListener(this);
    }

    private void loadStatus() {
        observeStatus(StatusRepository.loadStatus(getApplicationContext(), statusId));
    }

    private void observeStatus(final LiveData<StatusWithEntries> liveData) {
        liveData.observe(this, new Observer<StatusWithEntries>(){
            @Override
            public void onChanged(final StatusWithEntries loadedItem) {
                // Don't observe anymore
                liveData.removeObserver(this);
                // Only the first delivered value is used, so the progress setup in showStatus runs
                // once even if later emissions arrive.
                chatItem = loadedItem;
                showStatus();
            }
        });
    }

    private void showStatus() {
        if(chatItem != null && chatItem.getEntries() != null && chatItem.getEntries().size() > 0) {

            List<StatusEntry> messages = chatItem.getEntries();
            progressView.setTotal(messages.size());
            // Resumes from the viewed count unless every entry was viewed: with 3 entries, a count
            // of 1 calls setCurrent(1), while a count of 3 skips it and playback starts from the
            // view's own position. The default -1 also passes the test, so setCurrent(-1) is
            // called when no count was given.
            if(viewedCount >= -1 && viewedCount !=  chatItem.getEntries().size()) {
                progressView.setCurrent(viewedCount);
            }
            progressView.start();

            if(isMyStatus) {
                nameView.setText(getString(R.string.my_status));
                // The own profile picture is read only with read permission and only from a file
                // larger than 50 bytes, loaded at 150 by 150; otherwise profilePic is left as it
                // is.
                if(PermissionManager.getInstance().hasReadStoragePermission(this)) {
                    String filePath = MediaStorage.getInstance().getFilePath(profilePicFileName, null, MediaStorage.FolderType.PROFILE, false);
                    if(!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if(file.exists() && file.length() > 50) {
                            Bitmap bitmap =  MediaStorage.loadBitmapFromPath(filePath, 150, 150);
                            profilePic.setImageBitmap(bitmap);
                        }
                    }
                }
            } else {
                nameView.setText(chatItem.getName());
                String profilePicPath = chatItem.getProfilePicPath();
                if (!TextUtils.isEmpty(profilePicPath)) {
                    // Other people's pictures load through MediaStorage with default_user as the
                    // fallback drawable.
                    MediaStorage.loadImage(profilePicPath, null, MediaStorage.FolderType.PROFILE, R.drawable.default_user , profilePic, true);
                } else {
                    profilePic.setImageResource(R.drawable.default_user);
                }
            }
        } else {
            // No loaded status or no entries leaves nothing to play, so the screen closes.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress restarts only once a status has been loaded, since showStatus is what sets its
        // total.
        if(chatItem != null)
            progressView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback while the screen is not in the foreground.
        progressView.stop();
    }

    /**
     * The listener is detached before re-setting the text so the resize caused by setText does not
     * trigger this callback again. onProgress reattaches it for the next item.
     */
    @Override
    public void onSizeCalculated(int emojiSize) {
        // Non-positive sizes are ignored and the text is left as it is.
        if(emojiSize > 0) {
            try {
                statusText.setTextSizeListener(null);
                statusText.setEmojiSize(emojiSize);
                String text = statusText.getText().toString();
                statusText.setText(text);
                statusText.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgress(int current, int total) {
        // A position past the total means the last entry has finished, so the screen closes;
        // otherwise the size listener is reattached before the new item is shown, undoing the
        // detach in onSizeCalculated.
        if(current > total) {
            finish();
        } else {
            statusText.setTextSizeListener(this);
            if(chatItem !=null)
                showItem(current);
        }
    }

    // index is 1-based
    private void showItem(int index) {
        // Out-of-range positions return silently: with 3 entries, index 3 reads messages.get(2),
        // while 0 or 4 show nothing.
        List<StatusEntry> messages = chatItem.getEntries();
        if(index <=0 || messages == null || messages.size() <=index-1)
            return;

        StatusEntry message = messages.get(index-1);
        if(message == null)
            return;
        // Falls back to the plain today label when formatting the timestamp throws.
        String dateText = getString(R.string.today);
        try {
            dateText = UiUtils.getDateLabel(getApplicationContext(), message.getTimestamp(), false) + ", " + UiUtils.formatTime(getApplicationContext(), message.getTimestamp());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dateView.setText(dateText);

        // The seen flag marks the item as viewed and is persisted immediately.
        message.setSeen(true);
        StatusRepository.updateEntry(getApplicationContext(), message);

        if(isMyStatus) {
            // For one's own status, viewCount holds the seen count. Other people's statuses show
            // the reply hint instead.
            setSeenCount(String.valueOf(message.getViewCount()));
        } else {
            setSeenCount(null);
        }

        // IMAGE entries show the picture with the entry text as caption, a black background and
        // the caption overlay colour on the bottom bar; every other type takes the text branch
        // below.
        if (message.getType() == StatusEntry.ContentType.IMAGE) {
            String mediaPath = message.getImageName();
            if (!TextUtils.isEmpty(mediaPath)) {
                // The picture is looked up in the STATUS folder under the status id, the same name
                // and folder StatusTextActivity saves into.
                MediaStorage.loadImage(mediaPath, String.valueOf(statusId),MediaStorage.FolderType.STATUS, 0, statusImage);
            }
            setCaption(message.getText());
            statusImage.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            rootLayout.setBackgroundColor(Color.BLACK);
            bottomBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.status_view_caption_overlay));

        } else {
            // For text statuses, fontPath holds the font file path written by StatusTextActivity.
            // A missing or absent file falls back to sans-serif.
            String filePath = message.getFontPath();
            try {
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        statusText.setTypeface(Typeface.createFromFile(file));
                    } else {
                        statusText.setTypeface(Typeface.SANS_SERIF);
                    }
                } else {
                    statusText.setTypeface(Typeface.SANS_SERIF);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            // Text entries hide the image, clear the caption and make the bottom bar transparent
            // so the stored background colour shows through.
            statusText.setText(message.getText());
            statusImage.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            bottomBar.setBackgroundColor(Color.TRANSPARENT);
            // A bgColor of 0 means no background colour was stored, so black
            // is used.
            if(message.getBgColor() !=0) {
                try {
                    rootLayout.setBackgroundColor(message.getBgColor());
                }catch ( Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                rootLayout.setBackgroundColor(Color.BLACK);
            }
            setCaption(null);
        }
    }

    private void setCaption(String caption) {
        // A null or empty caption clears the text and hides the view.
        if(!TextUtils.isEmpty(caption)) {
            captionView.setText(caption);
            captionView.setVisibility(View.VISIBLE);
        } else {
            captionView.setText("");
            captionView.setVisibility(View.GONE);
        }
    }

    private void setSeenCount(String seenCount) {
        // A non-empty count replaces the reply hint, and null or empty shows the reply hint
        // instead; a view count of 0 arrives as "0" and is shown.
        if(!TextUtils.isEmpty(seenCount)) {
            seenCountView.setText(seenCount);
            seenCountView.setVisibility(View.VISIBLE);
            replyView.setVisibility(View.GONE);
        } else {
            seenCountView.setText("");
            replyView.setVisibility(View.VISIBLE);
            seenCountView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the back button and the profile picture area close the viewer.
        if(id == R.id.ibBack ||  id == R.id.rlProfilePicContainer) {
            finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressing pauses the progress and records the time, and releasing resumes it. If the
        // release comes within 200 ms of the press, for example down at 1000 and up at 1150 since
        // 1000 + 200 > 1150, setCurrent is also called with the current position.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                progressView.start();
                if(touchDownTime + 200 > System.currentTimeMillis()) {
                    progressView.setCurrent(progressView.getCurrent());
                }
                break;
            case MotionEvent.ACTION_DOWN:
                progressView.stop();
                touchDownTime = System.currentTimeMillis();
                break;
        }
        return false;
    }
}
