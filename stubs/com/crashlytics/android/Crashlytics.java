/*
 * Stand-in for Crashlytics (the real SDK is not served here): a Fabric kit that installs no crash
 * handler and reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
