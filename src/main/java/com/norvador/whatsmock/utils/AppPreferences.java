/*
 * Reads and writes a few app-wide settings: the intro-complete flag, arbitrary boolean keys and
 * the app name. All of them are kept in one private SharedPreferences file named "APP_PREFERENCE".
 * Every accessor catches exceptions and prints the stack trace, so a failed read falls back to
 * false or "WhatsMock" and a failed write passes silently.
 */
package com.norvador.whatsmock.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * MODE_PRIVATE limits the file to this app, and every public method passes the same name, so
     * all values share one store.
     */
    private static SharedPreferences getPreferences(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static boolean isIntroComplete(Context context) {
        boolean isComplete = false;
        try {
            isComplete = getPreferences(context, "APP_PREFERENCE").getBoolean("INTRO_COMPLETE", false);
        } catch(Exception e){
            e.printStackTrace();
        }
        return isComplete;
    }

    public static void setIntroComplete(Context context, boolean isCompleted) {
        try {
            // commit writes synchronously on the calling thread, and its boolean result is
            // ignored.
            getPreferences(context, "APP_PREFERENCE").edit().putBoolean("INTRO_COMPLETE", isCompleted).commit();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Generic keys live beside "INTRO_COMPLETE", so passing that key here reads the same flag as
     * isIntroComplete.
     */
    public static boolean getBooleanPreference(Context context, String key) {
        boolean value = false;
        try {
            value = getPreferences(context, "APP_PREFERENCE").getBoolean(key, false);
        } catch(Exception e){
            e.printStackTrace();
        }
        return value;
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        try {
            getPreferences(context, "APP_PREFERENCE").edit().putBoolean(key, value).commit();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public static String getAppName(Context context) {
        String appName = "WhatsMock";
        try {
            appName = getPreferences(context, "APP_PREFERENCE").getString("APP_NAME", "WhatsMock");
        }catch(Exception e){
            e.printStackTrace();
        }
        return appName;
    }

    public static void setAppName(Context context, String appName) {
        try {
            getPreferences(context, "APP_PREFERENCE").edit().putString("APP_NAME", appName).commit();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

}
