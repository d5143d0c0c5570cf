package com.norvador.whatsmock.model;

import com.norvador.whatsmock.room.model.ChatMessage;

/**
 * User settings kept as one JSON object (Moshi, field names are the JSON keys) under SETTINGS in
 * general_preference. The field names stay as stored; what each switches:
 * seen = real mode, proUnlocked = hold-to-record audio, onboardingDone = hide the "receive"
 * button, adsRemoved = 24-hour time, autoReplyEnabled = repeat the auto conversation,
 * messageStatus = default status stamped on sent messages.
 */
public class AppSettings {

    private boolean seen;
    private boolean proUnlocked;
    private boolean onboardingDone;
    private boolean adsRemoved;
    private boolean autoReplyEnabled;
    /**
     * Never null by default: the settings screen switches on it.
     */
    private ChatMessage.MessageStatus messageStatus = ChatMessage.MessageStatus.SEEN;

    public AppSettings() {
    }

    public static AppSettings createDefault() {
        return new AppSettings();
    }

    public boolean isRealMode() {
        return seen;
    }

    public void setRealMode(boolean realMode) {
        this.seen = realMode;
    }

    public boolean isAudioRecordingEnabled() {
        return proUnlocked;
    }

    public void setAudioRecordingEnabled(boolean audioRecordingEnabled) {
        this.proUnlocked = audioRecordingEnabled;
    }

    public boolean isReceiveButtonHidden() {
        return onboardingDone;
    }

    public void setReceiveButtonHidden(boolean receiveButtonHidden) {
        this.onboardingDone = receiveButtonHidden;
    }

    public boolean isTwentyFourHourTime() {
        return adsRemoved;
    }

    public void setTwentyFourHourTime(boolean twentyFourHourTime) {
        this.adsRemoved = twentyFourHourTime;
    }

    public boolean isAutoConversationRepeated() {
        return autoReplyEnabled;
    }

    public void setAutoConversationRepeated(boolean autoConversationRepeated) {
        this.autoReplyEnabled = autoConversationRepeated;
    }

    public ChatMessage.MessageStatus getDefaultMessageStatus() {
        return messageStatus;
    }

    public void setDefaultMessageStatus(ChatMessage.MessageStatus defaultMessageStatus) {
        this.messageStatus = defaultMessageStatus;
    }
}
