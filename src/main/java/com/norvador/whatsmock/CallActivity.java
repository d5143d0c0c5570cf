/*
 * Shows a simulated ongoing call for the stored contact given by "CONTACT_ID". On open it logs a
 * call record, shows the contact's name and picture from live data, and after a four-second pause
 * starts an elapsed-time counter that ticks once per second. The volume and mic buttons only
 * toggle a checkbox and its background; end call and minimize close the screen. onDestroy clears
 * the handler so the counter stops with the activity.
 */
package com.norvador.whatsmock;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.CallRecord;
import com.norvador.whatsmock.utils.MediaStorage;

import java.util.Calendar;
import java.util.Locale;

public class CallActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays 0 when the extra is missing, which passes the -1 check but skips logging the call.
     */
    private long contactId;
    private String callerName;
    private String profileImageName;
    private TextView callTimeText, callerNameText;
    private ImageView profileImage;
    private RelativeLayout volumeContainer, minimizeContainer, micContainer;
    private CheckBox volumeCheckBox, micCheckBox;
    private Handler timerHandler;
    /**
     * The seconds, minutes and hours fields form the elapsed time, carried over in incrementTimer.
     */
    private int seconds;
    private int minutes;
    private int hours;

    /**
     * The text is written before incrementing, so the first tick shows 00:00; the runnable then
     * reposts itself every 1000 ms until its callbacks are removed.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimerText();
            incrementTimer();
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * For example, 0:59:59 becomes seconds 60, which carries to minutes 60 and seconds 0, which
     * carries to hours 1 and minutes 0, giving 01:00:00.
     */
    private void incrementTimer() {
        seconds++;
        if (seconds >= 60) {
            minutes++;
            seconds = 0;
        }
        if (minutes >= 60) {
            hours++;
            minutes = 0;
        }
    }

    /**
     * Hours appear only once they are above zero: 125 seconds shows "02:05" and 3725 seconds shows
     * "01:02:05".
     */
    private void updateTimerText() {
        String text = "";
        if (hours > 0) {
            text += String.format(Locale.getDefault(), "%02d:", hours);
        }
        text += String.format(Locale.getDefault(), "%02d:", minutes);
        text += String.format(Locale.getDefault(), "%02d", seconds);
        callTimeText.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("CONTACT_ID")) {
            contactId = intent.getLongExtra("CONTACT_ID", -1);
        }

        // An explicit -1 id closes the screen before any views are set up.
        if (contactId == -1) {
            finish();
            return;
        }
        initViews();

        // Only positive ids get a call record.
        if (contactId > 0) {
            logCall();
        }
        loadContact();

        timerHandler = new Handler();
        // The counter starts 4000 ms after opening.
        timerHandler.postDelayed(timerRunnable, 4000);
    }

    private void loadContact() {
        // The contact stays observed for the activity's lifetime; if it turns null, for example
        // after being deleted, the screen closes.
        ChatRepository.loadChat(getApplicationContext(), contactId).observe(this, new Observer<Contact>() {
            @Override
            public void onChanged(Contact contact) {
                if (contact != null) {
                    contactId = contact.getId();
                    callerName = contact.getName();
                    profileImageName = contact.getProfilePic();
                    showContactInfo();
                } else {
                    finish();
                }
            }
        });
    }

    private void showContactInfo() {
        if (!TextUtils.isEmpty(callerName)) {
            callerNameText.setText(callerName);
        }

        MediaStorage.loadImage(profileImageName, null, MediaStorage.FolderType.PROFILE, 0, profileImage);
    }

    private void initViews() {
        volumeContainer = findViewById(R.id.rlVolumeContainer);
        minimizeContainer = findViewById(R.id.rlMinimizeContainer);
        micContainer = findViewById(R.id.rlMicContainer);
        volumeCheckBox = findViewById(R.id.cbCallVolume);
        micCheckBox = findViewById(R.id.cbCallMic);
        callTimeText = findViewById(R.id.tvCallTime);
        callerNameText = findViewById(R.id.tvCallerName);
        profileImage = findViewById(R.id.ivProfileImage);

        volumeContainer.setOnClickListener(this);
        minimizeContainer.setOnClickListener(this);
        micContainer.setOnClickListener(this);
        findViewById(R.id.ibEndCall).setOnClickListener(this);
    }

    private void logCall() {
        CallRecord callRecord = new CallRecord();
        callRecord.setDate(Calendar.getInstance().getTime());
        // Call status 1 marks the entry as a logged call.
        callRecord.setCallStatus(1);
        callRecord.setContactId(contactId);
        ChatRepository.CallLogRepository.saveCall(getApplicationContext(), callRecord);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rlVolumeContainer:
                toggleOption(volumeContainer, volumeCheckBox);
                break;
            case R.id.rlMicContainer:
                toggleOption(micContainer, micCheckBox);
                break;
            case R.id.ibEndCall:
            case R.id.rlMinimizeContainer:
                finish();
                break;
        }
    }

    /**
     * The checkbox holds the state: checked shows the checked circle background, and unchecked
     * clears it to transparent.
     */
    private void toggleOption(RelativeLayout container, CheckBox checkBox) {

        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            container.setBackgroundColor(Color.TRANSPARENT);

        } else {

            checkBox.setChecked(true);
            container.setBackgroundResource(R.drawable.shape_circle_call_button_checked);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (timerHandler != null) {
                // Passing null removes every pending callback, including timerRunnable, so it
                // stops rescheduling itself.
                timerHandler.removeCallbacksAndMessages(null);
                timerHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
