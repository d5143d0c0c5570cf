/*
 * Rings or vibrates for as long as clients stay bound: onCreate picks the alert from the ringer
 * mode, and onUnbind stops it. Clients reach the instance through LocalBinder.getService. In
 * normal mode the default ringtone is replayed by a Handler loop every 3 s. In vibrate mode a
 * repeating vibration pattern runs, and in silent mode nothing starts. onUnbind stops the sound,
 * cancels the vibration and clears all pending Handler work, which ends the replay loop.
 */
package com.norvador.whatsmock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class CallReceiveService extends Service
{
    private LocalBinder binder = new LocalBinder();
    private Vibrator vibrator;
    private Ringtone ringtone;

    /**
     * Created when the service object is constructed, so it posts to the looper of the
     * constructing thread.
     */
    private Handler handler = new Handler();

    /**
     * Binder giving bound clients access to this service
     */
    public class LocalBinder extends Binder
    {
        public CallReceiveService getService()
        {
            return CallReceiveService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        try
        {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            // A ringer mode outside these three cases starts no alert.
            switch (ringerMode)
            {
                case AudioManager.RINGER_MODE_NORMAL:
                    startRingtone();
                    break;

                case AudioManager.RINGER_MODE_VIBRATE:
                    startVibration();
                    break;

                case AudioManager.RINGER_MODE_SILENT:
                    break;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // If exception while checking audio ringtone mode, set the vibration.
            startVibration();
        }
    }

    private void startVibration()
    {
        try
        {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator.hasVibrator())
            {
                // The values are durations in ms: no delay, vibrate 1000 ms, then pause 1000 ms.
                long[] pattern = {0, 1000, 1000};

                // Repeat the pattern from index 0 until cancelled
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, 0);
                    vibrator.vibrate(vibrationEffect);
                } else
                {
                    vibrator.vibrate(pattern, 0);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private Runnable repeatRunnable = new Runnable()
    {
        @Override public void run()
        {
            // A ringtone that has finished is restarted and one still playing is left alone, so
            // the sound repeats with at most about 3 s of silence between plays.
            if (ringtone != null && !ringtone.isPlaying())
            {
                ringtone.play();
            }
            // The runnable reposts itself on every run, so the loop continues until onUnbind
            // removes it.
            handler.postDelayed(this, 3000);
        }
    };

    private void startRingtone()
    {
        try
        {
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
            ringtone.play();

            // The first check happens 3 s after the initial play.
            handler.postDelayed(repeatRunnable, 3000);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        try
        {
            if (ringtone != null && ringtone.isPlaying())
            {
                ringtone.stop();
            }

            if (vibrator != null)
            {
                vibrator.cancel();
            }

            if (handler != null)
            {
                // A null token removes every pending callback and message, including
                // repeatRunnable.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return super.onUnbind(intent);
    }
}
