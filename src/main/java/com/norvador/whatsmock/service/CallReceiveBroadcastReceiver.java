/*
 * Turns an incoming broadcast into a launch of ReceiveCallActivity, copying all of the broadcast's
 * extras onto the launch Intent and holding a partial wake lock while the activity is started.
 */
package com.norvador.whatsmock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.norvador.whatsmock.ReceiveCallActivity;

public class CallReceiveBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A broadcast without extras is dropped, so the call screen is not opened without its
        // data.
        if (intent == null || intent.getExtras() == null) return;

        Intent callIntent = new Intent(context, ReceiveCallActivity.class);
        callIntent.putExtras(intent.getExtras());
        // NEW_TASK is required because the start comes from a receiver's Context rather than from
        // an activity.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try
        {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag123");
            // The 10000 ms (10 s) timeout releases the lock by itself if the release below is
            // never reached, for example when startActivity throws.
            wakeLock.acquire(10000);

            context.startActivity(callIntent);

            wakeLock.release();
        } catch (Exception e)
        {
            // Any failure here, such as a null PowerManager, is printed and the broadcast is
            // otherwise ignored.
            e.printStackTrace();
        }
    }
}
