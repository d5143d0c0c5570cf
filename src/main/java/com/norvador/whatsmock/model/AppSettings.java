package com.norvador.whatsmock.model;

import com.norvador.whatsmock.room.model.ChatMessage;

/**
 * User settings kept as one JSON object (Moshi, field names are the JSON keys) under SETTINGS in
 * general_preference. The flag names do not say what they switch:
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

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isProUnlocked() {
        return proUnlocked;
    }

    public void setProUnlocked(boolean proUnlocked) {
        this.proUnlocked = proUnlocked;
    }

    public boolean isOnboardingDone() {
        return onboardingDone;
    }

    public void setOnboardingDone(boolean onboardingDone) {
        this.onboardingDone = onboardingDone;
    }

    public boolean isAdsRemoved() {
        return adsRemoved;
    }

    public void setAdsRemoved(boolean adsRemoved) {
        this.adsRemoved = adsRemoved;
    }

    public boolean isAutoReplyEnabled() {
        return autoReplyEnabled;
    }

    public void setAutoReplyEnabled(boolean autoReplyEnabled) {
        this.autoReplyEnabled = autoReplyEnabled;
    }

    public ChatMessage.MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(ChatMessage.MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }
}
