/*
 * Runs an incoming-call screen for a contact id taken from the intent. Creating it wakes the
 * display over the lock screen, deletes the scheduled calls stored under the intent's schedule
 * code, shows the accept hint with animated arrows, starts a 40-second timeout and observes the
 * contact to fill in the name and pictures. Drags reported through the DragStateListener callbacks
 * decline the call (log status 2, close), accept it (log status 3, switch to the in-call layout,
 * start a running timer) or open quick replies that save an outgoing message and open the chat.
 * The call service is bound between onStart and onStop until the call is accepted.
 */
package com.norvador.whatsmock;

import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.room.db.ChatRepository;
import com.norvador.whatsmock.room.model.Contact;
import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.room.model.CallRecord;
import com.norvador.whatsmock.service.CallReceiveService;
import com.norvador.whatsmock.utils.Navigator;
import com.norvador.whatsmock.utils.MediaStorage;
import com.norvador.whatsmock.views.CallDraggableViewLayout;
import com.norvador.whatsmock.views.CallReceiveArrowView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReceiveCallActivity extends AppCompatActivity implements View.OnClickListener, CallDraggableViewLayout.DragStateListener{

    private TextView callTimeText, callerNameText, replyText, declineText, acceptText;
    private ImageView profileImage, roundProfileImage;
    /**
     * Elapsed in-call time; it starts at zero and timerRunnable advances it once per second after
     * acceptCall.
     */
    private int hours, minutes, seconds;

    /**
     * Null until acceptCall creates it, and set back to null in onDestroy.
     */
    private Handler timerHandler;

    private RelativeLayout rlChatContainer, rlVolumeContainer, rlMinimizeContainer, rlMicContainer, endCallContainer, bottomContainer;
    private CheckBox cbCallVolume, cbCallMic;
    private LinearLayout llSwipeUpTextContainer, llCallButtonsContainer;
    private RelativeLayout profilePicContainer;
    private View fadeView;

    private CallDraggableViewLayout dragViewEndCall, dragViewAcceptCall, dragViewChat;
    private CallReceiveArrowView avEndCall, avAcceptCall, avChat;

    private String callerName, profileImagePath;

    /**
     * Null until the observer in observeContact delivers a row; while it is null, reply saving
     * still works, but the contact update and the chat navigation are skipped.
     */
    public Contact contact;
    /**
     * Read from the CONTACT_ID extra and later replaced by the loaded contact's id; saveCallLog
     * and sendReplyMessage both use it.
     */
    private long contactId;

    private CallReceiveService callService;
    /**
     * callAccepted stops onStart from binding again once acceptCall has unbound the service.
     */
    private boolean serviceBound, callAccepted;

    /**
     * Three seconds after a decline or reply hint, the hint goes back to the default accept action
     * (2); scheduleHintReset posts it.
     */
    private Handler hintResetHandler = new Handler();
    private Runnable hintResetRunnable = new Runnable() {
        @Override
        public void run() {
            setActionVisible(2);
        }
    };

    private Handler timeoutHandler = new Handler();
    /**
     * If the call is neither accepted nor ended within 40 seconds, it is logged with the same
     * status 2 used for a swiped decline, and the screen closes; acceptCall and onDestroy remove
     * this callback.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            //About to timeout
            try {
                saveCallLog(2);
                finish();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the current count before advancing it, so the first tick, 100 ms after accepting,
     * displays 00:00, and each later tick one second apart shows one more second. It reposts
     * itself until onDestroy clears timerHandler.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimerText();
            advanceTimer();
            timerHandler.postDelayed(this, 1000);
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The returned binder is cast to the service's local binder to reach the service
            // instance directly.
            CallReceiveService.LocalBinder binder = (CallReceiveService.LocalBinder) service;
            callService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Carries seconds into minutes and minutes into hours. Example: at 0:59:59 one tick makes
     * seconds 60, which becomes minutes 60 and seconds 0, which in turn becomes hours 1 and
     * minutes 0.
     */
    private void advanceTimer() {
        seconds += 1;
        if(seconds >= 60) {
            minutes+=1;
            seconds = 0;
        }
        if(minutes >= 60) {
            hours+=1;
            minutes = 0;
        }
    }

    /**
     * Hours appear only once they are nonzero: 0 h 5 m 9 s gives "05:09", and 1 h 5 m 9 s gives
     * "01:05:09".
     */
    private void updateTimerText() {
        String hourText = "";
        if(hours > 0) {
            hourText = String.format(Locale.getDefault(), "%02d:", hours);
        }
        String minuteText = String.format(Locale.getDefault(), "%02d:", minutes);
        String secondText = String.format(Locale.getDefault(), "%02d", seconds);

        StringBuilder builder = new StringBuilder();
        builder.append(hourText).append(minuteText).append(secondText);

        callTimeText.setText(builder.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // These flags let the ringing screen appear over the lock screen, turn the display on
            // and keep it on; a failure is only logged, and the screen continues without them.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_call);

        Intent intent = getIntent();

        if(intent != null) {

            if(intent.hasExtra("CONTACT_ID")) {
                contactId = intent.getLongExtra("CONTACT_ID", -1);
            }

            //Remove schedule call from db
            if(intent.hasExtra("SCHEDULE_CODE")) {
                // -1 is the fallback for a missing value and deletes nothing; any other code
                // deletes the scheduled receive calls stored under it.
                int scheduleCode = intent.getIntExtra("SCHEDULE_CODE", -1);
                if(scheduleCode != -1) {
                    ChatRepository.ReceiveCallRepository.deleteReceiveCallsByScheduleCode(getApplicationContext(), scheduleCode);
                }
            }
        }

        if(contactId == -1) {
            //Finish because no contact id found
            finish();
            return;
        }

        bindViews();

        // Accept is the default hint, and the arrows keep animating until acceptCall stops them.
        setActionVisible(2);
        avEndCall.startArrowAnimation();
        avAcceptCall.startArrowAnimation();
        avChat.startArrowAnimation();

        //Start timeout counter
        timeoutHandler.postDelayed(timeoutRunnable, (40000));

        observeContact();
    }

    /**
     * A later launch delivered to this running instance only clears its schedule code; the
     * contact, timers and call state are left as they are.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //Remove schedule call from db
        if(intent != null && intent.hasExtra("SCHEDULE_CODE")) {
            int scheduleCode = intent.getIntExtra("SCHEDULE_CODE", -1);
            if(scheduleCode != -1) {
                ChatRepository.ReceiveCallRepository.deleteReceiveCallsByScheduleCode(getApplicationContext(), scheduleCode);
            }
        }
    }

    /**
     * The observer stays registered for the activity's lifecycle, so later changes to the contact
     * refresh the caller info; a null result closes the screen.
     */
    private void observeContact() {
        ChatRepository.loadChat(getApplicationContext(), contactId).observe(this, new Observer<Contact>() {
            @Override
            public void onChanged(Contact loadedContact) {
                contact = loadedContact;
                if(contact != null) {
                    // contactId is replaced by the loaded row's id, so later call logs and replies
                    // refer to the same contact.
                    contactId = contact.getId();
                    callerName = contact.getName();
                    profileImagePath = contact.getProfilePic();

                    showCallerInfo();
                }else {
                    //Error while getting contact
                    finish();
                }
            }
        });
    }

    private void bindViews() {
        callTimeText = findViewById(R.id.tvCallTime);
        callerNameText = findViewById(R.id.tvCallerName);
        profileImage = findViewById(R.id.ivProfileImage);
        roundProfileImage = findViewById(R.id.ivProfileImageRound);

        dragViewEndCall = findViewById(R.id.dragViewEndCall);
        dragViewAcceptCall = findViewById(R.id.dragViewAcceptCall);
        dragViewChat = findViewById(R.id.dragViewChat);

        avEndCall = findViewById(R.id.avEndCall);
        avAcceptCall = findViewById(R.id.avAcceptCall);
        avChat = findViewById(R.id.avChat);

        declineText = findViewById(R.id.tvSwipeDecline);
        acceptText = findViewById(R.id.tvSwipeAccept);
        replyText = findViewById(R.id.tvSwipeReply);

        llSwipeUpTextContainer = findViewById(R.id.llSwipeUpTextContainer);
        llCallButtonsContainer = findViewById(R.id.llCallButtonsContainer);

        profilePicContainer = findViewById(R.id.profilePicContainer);
        endCallContainer = findViewById(R.id.rlEndCallContainer);
        bottomContainer = findViewById(R.id.rlBottomContainer);
        fadeView = findViewById(R.id.fadeView);

        rlChatContainer = findViewById(R.id.rlChatContainer);
        rlVolumeContainer = findViewById(R.id.rlVolumeContainer);
        rlMinimizeContainer = findViewById(R.id.rlMinimizeContainer);
        rlMicContainer = findViewById(R.id.rlMicContainer);
        cbCallVolume = findViewById(R.id.cbCallVolume);
        cbCallMic = findViewById(R.id.cbCallMic);

        // The chat panel, the three call buttons and the five quick-reply texts all route to
        // onClick; the three drag layouts report to the DragStateListener methods below.
        findViewById(R.id.rlChatContainer).setOnClickListener(this);
        findViewById(R.id.ibEndCall).setOnClickListener(this);
        findViewById(R.id.ibDeclineCall).setOnClickListener(this);
        findViewById(R.id.ibAcceptCall).setOnClickListener(this);
        findViewById(R.id.ibChat).setOnClickListener(this);
        findViewById(R.id.tvMessage1).setOnClickListener(this);
        findViewById(R.id.tvMessage2).setOnClickListener(this);
        findViewById(R.id.tvMessage3).setOnClickListener(this);
        findViewById(R.id.tvMessage4).setOnClickListener(this);
        findViewById(R.id.tvMessage5).setOnClickListener(this);

        rlVolumeContainer.setOnClickListener(this);
        rlMinimizeContainer.setOnClickListener(this);
        rlMicContainer.setOnClickListener(this);

        dragViewEndCall.setOnDragStateListener(this);
        dragViewAcceptCall.setOnDragStateListener(this);
        dragViewChat.setOnDragStateListener(this);

        dragViewAcceptCall.setAutoReturn(true);
    }

    /**
     * Keeps the layout's default name when the contact has no name; both image views load the same
     * profile path, and the second call passes an extra true argument for the round view.
     */
    private void showCallerInfo() {

        //Set name if not null
        if(!TextUtils.isEmpty(callerName)) {
            callerNameText.setText(callerName);
        }

        //Set profile path
        MediaStorage.loadImage(profileImagePath, null, MediaStorage.FolderType.PROFILE, 0, profileImage);

        //Set round profile image
        MediaStorage.loadImage(profileImagePath, null, MediaStorage.FolderType.PROFILE, 0, roundProfileImage, true);
    }

    /**
     * Stores one call-log row for contactId, stamped with the current time; callers pass 2 for a
     * decline or timeout and 3 for an accept.
     */
    private void saveCallLog(int callType) {
        CallRecord callRecord = new CallRecord();
        callRecord.setDate(Calendar.getInstance().getTime());
        callRecord.setCallStatus(callType);
        callRecord.setContactId(contactId);

        ChatRepository.CallLogRepository.saveCall(getApplicationContext(), callRecord);
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Bind call service
        if(!callAccepted) {
            Intent callServiceIntent = new Intent(ReceiveCallActivity.this, CallReceiveService.class);
            bindService(callServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unbindCallService absorbs the exception thrown when no binding is registered, for
        // example after acceptCall has already unbound.
        unbindCallService();
        serviceBound = false;
    }

    /**
     * Hides all three arrows and hint texts, then shows the pair for one action: 1 decline, 2
     * accept, 3 reply; any other value leaves everything hidden.
     */
    private void setActionVisible(int action) {
        avEndCall.setVisibility(View.INVISIBLE);
        avAcceptCall.setVisibility(View.INVISIBLE);
        avChat.setVisibility(View.INVISIBLE);
        declineText.setVisibility(View.INVISIBLE);
        acceptText.setVisibility(View.INVISIBLE);
        replyText.setVisibility(View.INVISIBLE);

        switch (action) {
            case 1:
                declineText.setVisibility(View.VISIBLE);
                avEndCall.setVisibility(View.VISIBLE);
                break;

            case 2:
                acceptText.setVisibility(View.VISIBLE);
                avAcceptCall.setVisibility(View.VISIBLE);
                break;
            case 3:
                replyText.setVisibility(View.VISIBLE);
                avChat.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibEndCall:
                finish();
                break;
            // Taps only move the hint: a decline or chat hint reverts to accept after three
            // seconds, while tapping accept shows the default at once and cancels any pending
            // reset. Accepting or declining for real needs a drag, handled in onReleasedNearTop.
            case R.id.ibDeclineCall:
                setActionVisible(1);
                scheduleHintReset();
                break;
            case R.id.ibAcceptCall:
                setActionVisible(2);
                cancelHintReset();
                break;
            case R.id.ibChat:
                setActionVisible(3);
                scheduleHintReset();
                break;
            case R.id.rlVolumeContainer:
                // Volume and mic are visual toggles: each tap flips the checkbox and swaps the
                // container background.
                toggleOption(rlVolumeContainer, cbCallVolume);
                break;
            case R.id.rlMinimizeContainer:
                // Minimizing closes the screen without writing a call log.
                finish();
                break;
            case R.id.rlMicContainer:
                toggleOption(rlMicContainer, cbCallMic);
                break;
            case R.id.tvMessage1:
            case R.id.tvMessage2:
            case R.id.tvMessage3:
            case R.id.tvMessage4:
                //Send the text of the tapped message
                try {
                    // The screen closes after this block even when sending throws, because
                    // finish() sits outside the try.
                    TextView textView = (TextView) v;
                    sendReplyMessage(textView.getText().toString());
                }catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;

            //Custom message
            case R.id.tvMessage5:
                try {
                    // Passing null skips saving a message, so only the chat screen opens.
                    sendReplyMessage(null);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                finish();
                break;
            case R.id.rlChatContainer:
                rlChatContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Saves non-empty text as an outgoing text message dated now, then sets the contact's
     * last-seen to the current time and stores the contact; empty or null text saves nothing. The
     * chat screen opens whenever the contact has loaded, whatever the text.
     */
    private void sendReplyMessage(String text) {
        if(!TextUtils.isEmpty(text)) {
            //Creating a new outgoing message
            ChatMessage reply = new ChatMessage();
            reply.setContactId(contactId);
            reply.setDirection(ChatMessage.MessageDirection.OUTGOING);
            reply.setType(ChatMessage.MessageType.TEXT);
            reply.setText(text);
            reply.setDate(new Date(System.currentTimeMillis()));

            ChatRepository.saveMessage(getApplicationContext(), reply);

            //Update Chat
            if(contact != null) {
                contact.setLastSeen(System.currentTimeMillis());
                ChatRepository.updateChat(getApplicationContext(), contact);
            }
        }

        if(contact != null) {
            Navigator.openChatScreen(ReceiveCallActivity.this, contact);
        }
    }

    /**
     * Flips the checkbox and matches the container background to the new state: transparent when
     * unchecked, the checked circle shape when checked.
     */
    private void toggleOption(RelativeLayout container, CheckBox checkBox) {

        if(checkBox.isChecked()) {
            //Uncheck
            checkBox.setChecked(false);
            container.setBackgroundColor(Color.TRANSPARENT);
        }else {
            //Check
            checkBox.setChecked(true);
            container.setBackgroundResource(R.drawable.shape_circle_call_button_checked);
        }
    }

    /**
     * Cancelling first keeps only one reset pending, so repeated taps restart the three-second
     * window; the handler is recreated if onDestroy has already cleared it.
     */
    private void scheduleHintReset() {
        cancelHintReset();
        if(hintResetHandler == null) {
            hintResetHandler = new Handler();
        }
        hintResetHandler.postDelayed(hintResetRunnable, (3000));
    }

    private void cancelHintReset() {
        if(hintResetHandler != null) {
            // Passing null removes every pending message on this handler, and hintResetRunnable is
            // the only runnable ever posted to it.
            hintResetHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears all three handlers, so no timer tick, hint reset or timeout runs against the
        // destroyed activity; a timeout still pending at that point is therefore never logged.
        try {
            if(timerHandler != null) {
                timerHandler.removeCallbacksAndMessages(null);
                timerHandler = null;
            }
            if(hintResetHandler != null) {
                hintResetHandler.removeCallbacksAndMessages(null);
                hintResetHandler = null;
            }
            if(timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onDragNearBottom(CallDraggableViewLayout view, View draggedView) {
        avEndCall.setVisibility(View.INVISIBLE);
        avAcceptCall.setVisibility(View.INVISIBLE);
        avChat.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReleasedNearTop(CallDraggableViewLayout view, View draggedView) {

        // A drag released near the top carries out the dragged button's action, while releases
        // elsewhere go to onReleased.
        switch (draggedView.getId()) {
            default:
                break;
            case R.id.ibDeclineCall:
                saveCallLog(2);
                finish();
                break;
            case R.id.ibAcceptCall:
                // The call is logged as accepted before the layout switches and the timer starts.
                saveCallLog(3);
                acceptCall();
                break;
            case R.id.ibChat:
                setActionVisible(3);
                scheduleHintReset();
                // Opens the quick-reply panel, which a tap on it, or the back key, hides again.
                rlChatContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Switches to the in-call layout: the arrows stop, the swipe and button rows, the picture and
     * the fade view disappear, and the end-call and bottom controls appear. It unbinds the service
     * and sets callAccepted so onStart won't rebind, starts the timer 100 ms later, and drops the
     * pending timeout so the accepted call isn't logged again as status 2.
     */
    private void acceptCall() {
        callAccepted = true;
        unbindCallService();
        avEndCall.stopArrowAnimation();
        avAcceptCall.stopArrowAnimation();
        avChat.stopArrowAnimation();
        llSwipeUpTextContainer.setVisibility(View.GONE);
        llCallButtonsContainer.setVisibility(View.GONE);
        profilePicContainer.setVisibility(View.GONE);
        fadeView.setVisibility(View.GONE);
        endCallContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);

        timerHandler = new Handler();
        timerHandler.postDelayed(timerRunnable, 100);

        timeoutHandler.removeCallbacksAndMessages(null);
    }

    private void unbindCallService() {
        // unbindService throws when this connection is not bound, and the catch turns that into a
        // logged stack trace.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReleased(CallDraggableViewLayout view, View draggedView) {
        //Show the hint for the dragged button
        switch (draggedView.getId()) {
            default:
                break;
            case R.id.ibDeclineCall:
                setActionVisible(1);
                scheduleHintReset();
                break;
            case R.id.ibAcceptCall:
                setActionVisible(2);
                cancelHintReset();
                break;
            case R.id.ibChat:
                setActionVisible(3);
                scheduleHintReset();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back only hides an open reply panel and otherwise leaves the
        // call screen open.
        if(rlChatContainer.getVisibility() == View.VISIBLE) {
            rlChatContainer.setVisibility(View.GONE);
        }
    }
}
