/*
 * Sets up process-wide libraries once when the application starts: crash reporting, the emoji
 * provider used by the emoji views, mobile ads with the app id from resources, and analytics.
 */
package com.norvador.whatsmock;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.billing.Analytics;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import io.fabric.sdk.android.Fabric;

public class WhatsFakeApplication  extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        EmojiManager.install(new IosEmojiProvider());

        MobileAds.initialize(this,getString(R.string.admob_app_id));
        Analytics.init(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded during startup.
        MultiDex.install(this);
    }

}
