/*
 * Keeps one in-memory AppSettings object, loaded lazily from the JSON string that PreferenceStore
 * holds and written back as JSON after every AppSettings setter. Every getter and setter goes
 * through getSettings, so the first call decides what is loaded, and later calls reuse the cached
 * object. Setters change the cached object first and then serialize the whole object again with
 * Moshi. A failed save is only printed, so memory keeps the new value while storage keeps the old
 * one until a later save succeeds. It also compares the installed version code with the stored
 * one, and caches the app name that AppPreferences persists.
 */
package com.norvador.whatsmock.billing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.norvador.whatsmock.room.model.ChatMessage;
import com.norvador.whatsmock.model.AppSettings;
import com.norvador.whatsmock.utils.AppPreferences;
import com.squareup.moshi.Moshi;

import java.io.IOException;

public class AppSettingsManager {

    /**
     * Created eagerly when the class loads; the private constructor means no other instance
     * exists.
     */
    private static final AppSettingsManager instance = new AppSettingsManager();
    /**
     * Null until the first getSettings call; after that it is the object every getter reads and
     * saveSettings writes.
     */
    private AppSettings settings;
    private String appName;

    public static AppSettingsManager getInstance() {
        return instance;
    }

    private AppSettingsManager() {

    }

    // Private method to get or create settings
    private AppSettings getSettings(Context context) {
        // Once loaded, the cached object is returned without rereading storage, even if the stored
        // JSON is later changed by another path.
        if (settings != null) {
            return settings;
        }

        // Try to load from PreferenceStore
        String settingsJson = PreferenceStore.getInstance(context).getSettingsJson();
        // No stored JSON gives defaults, which stay in memory only until a setter triggers a save.
        if (settingsJson == null) {
            settings = AppSettings.createDefault();
        } else {
            // A parse failure also falls back to defaults, so the unreadable string is overwritten
            // on the next save.
            try {
                settings = new Moshi.Builder()
                        .build()
                        .adapter(AppSettings.class)
                        .fromJson(settingsJson);
            } catch (IOException e) {
                e.printStackTrace();
                settings = AppSettings.createDefault();
            }
        }
        return settings;
    }

    public boolean isReceiveButtonHidden(Context context) {
        return getSettings(context).isReceiveButtonHidden();
    }

    public void setReceiveButtonHidden(Context context, boolean receiveButtonHidden) {
        getSettings(context).setReceiveButtonHidden(receiveButtonHidden);
        saveSettings(context);
    }

    public boolean isTwentyFourHourTime(Context context) {
        return getSettings(context).isTwentyFourHourTime();
    }

    public void setTwentyFourHourTime(Context context, boolean twentyFourHourTime) {
        getSettings(context).setTwentyFourHourTime(twentyFourHourTime);
        saveSettings(context);
    }

    public boolean isAudioRecordingEnabled(Context context) {
        return getSettings(context).isAudioRecordingEnabled();
    }

    public void setAudioRecordingEnabled(Context context, boolean audioRecordingEnabled) {
        getSettings(context).setAudioRecordingEnabled(audioRecordingEnabled);
        saveSettings(context);
    }

    public boolean isRealMode(Context context) {
        return getSettings(context).isRealMode();
    }

    public void setRealMode(Context context, boolean realMode){
        // Turning real mode on also forces the message status to SEEN; turning it off leaves the status
        // as it was.
        if(realMode){
            getSettings(context).setDefaultMessageStatus(ChatMessage.MessageStatus.SEEN);
        }
        getSettings(context).setRealMode(realMode);
        saveSettings(context);
    }

    public boolean isAutoConversationRepeated(Context context) {
        return getSettings(context).isAutoConversationRepeated();
    }

    public void setAutoConversationRepeated(Context context, boolean autoConversationRepeated){
        getSettings(context).setAutoConversationRepeated(autoConversationRepeated);
        saveSettings(context);
    }

    public void setDefaultMessageStatus(Context context, ChatMessage.MessageStatus defaultMessageStatus){
        getSettings(context).setDefaultMessageStatus(defaultMessageStatus);
        saveSettings(context);
    }

    public ChatMessage.MessageStatus getDefaultMessageStatus(Context context) {
        return getSettings(context).getDefaultMessageStatus();
    }

    private void saveSettings(Context context) {
        try {
            // Serializes the whole cached object, so each save stores every field, not just the
            // one that changed.
            String settingsJson = new Moshi.Builder()
                    .build()
                    .adapter(AppSettings.class)
                    .toJson(getSettings(context));

            PreferenceStore.getInstance(context).setSettingsJson(settingsJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true once per change of installed version code and records the new code, so a second
     * call on the same version returns false. For example, stored 0 (the store's default when
     * nothing was saved) with installed 12 returns true and stores 12; stored 8 with installed 12
     * stores 12 but returns false.
     */
    public boolean hasVersionUpgrade(Context context) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            int storedVersionCode = PreferenceStore.getInstance(context).getVersion();
            if (versionCode != storedVersionCode) {
                PreferenceStore.getInstance(context).setVersion(versionCode);
                // A previous code of 7, 8 or 9 still has the new code stored, but the change is
                // not reported as an upgrade.
                if (storedVersionCode == 7 || storedVersionCode == 8 || storedVersionCode == 9) {
                    return false;
                } else {
                    return true;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is stored and the method falls through to
            // false.
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The cache is updated before persisting, so getAppName returns the new name at once.
     */
    public void setAppName(Context context, String appName) {
        this.appName = appName;
        // Save to AppPreferences
        AppPreferences.setAppName(context, appName);
    }

    public String getAppName(Context context) {
        // An empty cached name counts as absent, so a null or empty value is reread from
        // AppPreferences on every call.
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }
        // If not in memory, load from AppPreferences
        appName = AppPreferences.getAppName(context);
        return appName;
    }
}
