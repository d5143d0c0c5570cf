/*
 * Stores app values in one private SharedPreferences file under fixed keys: the settings JSON, the
 * last seen version code, the paid-unlock flags and a free auto-message counter. One instance is
 * created on the first getInstance call and kept for the process, so the first caller's Context
 * decides which preferences are opened. Most writes use commit, which writes synchronously on the
 * caller's thread; the free counter uses apply instead. Write failures are printed and swallowed,
 * and reads return a fixed default when the key is missing.
 */
package com.norvador.whatsmock.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manages all the preference stored on the device. Converts them to data from native data types
 * by using Shared Preference.
 */
public class PreferenceStore {

    private SharedPreferences preferences;

    /**
     * Kept after the first call; later getInstance calls ignore their Context.
     */
    private static PreferenceStore instance;

    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }

        return instance;
    }

    private PreferenceStore(Context context) {
        // The store keeps the resulting SharedPreferences, not the Context itself.
        preferences = context.getSharedPreferences("general_preference",
                Context.MODE_PRIVATE);
    }

    public void setSettingsJson(String json) {
        putString(json, "SETTINGS");
    }

    public String getSettingsJson() {

        return getString("SETTINGS");
    }

    /**
     * The value comes before the key here, the reverse of SharedPreferences.Editor's order.
     */
    private void putString(String value, String key) {

        try {
            preferences.edit().putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getString(String key) {
        // Null when missing, which AppSettingsManager takes to mean that defaults should be used.
        return preferences.getString(key, null);
    }

    private void putInt(int value, String key) {

        try {
            preferences.edit().putInt(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getInt(String key) {
        // A missing version reads as 0, which hasVersionUpgrade treats as a change from any
        // installed code other than 0.
        return preferences.getInt(key, 0);
    }

    public int getVersion() {
        return getInt("VERSION");
    }

    public void setVersion(int version) {
        putInt(version, "VERSION");
    }

    //Keys for billing - Start
    public boolean isNoAdsUnlocked() {
        try {
            return preferences.getBoolean("NO_ADS_UNLOCKED", false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setNoAdsUnlocked(boolean noAdsUnlocked) {
        try {
            preferences.edit().putBoolean("NO_ADS_UNLOCKED", noAdsUnlocked).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Removes the stored unlock flags
    public void clearUnlockFlags() {
        // Each key is removed in its own edit and try block, so a failure on the first removal
        // still lets the second one run.
        try {
            preferences.edit().remove("NO_ADS_UNLOCKED").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            preferences.edit().remove("PRO_UNLOCKED").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells a stored false apart from a flag that was never written, which isNoAdsUnlocked alone
     * cannot do.
     */
    public boolean hasNoAdsUnlockedSetting() {
        try {
            return preferences.contains("NO_ADS_UNLOCKED");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isProUnlocked() {
        return preferences.getBoolean("PRO_UNLOCKED", false);
    }

    public void setProUnlocked(boolean proUnlocked) {
        try {
            preferences.edit().putBoolean("PRO_UNLOCKED", proUnlocked).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getFreeAutoMessageCount() {
        try {
            // Returns -1 when the counter was never set, which keeps it distinct from 0 remaining.
            return preferences.getInt("FREE_AUTO_MESSAGE_COUNT", -1);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void setFreeAutoMessageCount(int remaining) {
        try {
            // apply returns at once and writes to disk later, unlike the commit calls above.
            preferences.edit().putInt("FREE_AUTO_MESSAGE_COUNT", remaining).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
