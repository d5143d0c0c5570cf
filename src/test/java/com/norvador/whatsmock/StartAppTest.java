/*
 * Starts the app from its launcher intent and follows it to the home screen. The splash activity
 * is built, and the main looper is advanced in steps until the splash screen starts its successor.
 * That intent then builds MainActivity, whose pager, tabs and title are checked. Finally the home
 * screen's decor view is drawn with native graphics into a bitmap and saved as a PNG.
 */
package com.norvador.whatsmock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.albert.whatsmock.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher the manifest names runs, the splash screen (billing stand-in unpaid)
 * goes on to the home screen, which shows its four tabs and title. A picture of the home screen
 * is written to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest extends AppTestCase {

    @Test
    public void launcherReachesHomeScreenWithItsTabs() throws Exception {
        // The launch intent is resolved from the activity the manifest declares for MAIN/LAUNCHER;
        // it is null if none is declared.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());

        Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        Intent next = null;
        // The loop runs at most 100 rounds of 100 ms of looper time, ten simulated seconds in all,
        // with a short real sleep so work on other threads can post back. It stops at the first
        // started activity.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The intent is read from the application's shadow, which records activities started
            // through the application context.
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull("the splash screen never went on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // One simulated second lets posted layout and pager setup run before the views are
        // queried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewPager pager = home.findViewById(R.id.vpMainViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // The pager opens on index 1, the chats page, whose tab title is checked next.
        assertEquals(1, pager.getCurrentItem());
        TabLayout tabs = home.findViewById(R.id.tlIndicator);
        assertEquals(4, tabs.getTabCount());
        // Both sides are upper-cased because a tab may display its title in capitals.
        assertEquals(home.getString(R.string.chats).toUpperCase(), String.valueOf(tabs.getTabAt(1).getText()).toUpperCase());
        TextView title = home.findViewById(R.id.tvAppName);
        assertEquals("WhatsMock", title.getText().toString());

        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the qualifiers set to a 360x640
        // dp screen at xhdpi, roughly 720x1280 pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative, so the file lands in a target folder under the working directory,
        // which must exist for the stream to open.
        File out = new File("target/home-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // compress returns false if encoding fails; for PNG the quality value 100 is ignored.
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
    }
}
