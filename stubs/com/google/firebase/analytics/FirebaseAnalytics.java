/*
 * Stand-in for Firebase Analytics (the real SDK is not served here): one instance per process
 * that accepts events and records or sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Drops the event: nothing is logged or sent anywhere. */
    public void logEvent(String name, Bundle params) {
    }
}
