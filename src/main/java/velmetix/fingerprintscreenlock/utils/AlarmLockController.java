/*
 * Runs a timed alarm on an activity: it loops a sound, vibrates and blinks the window brightness
 * once per second, while disabling every control in a given layout. start records the start time
 * and posts the first tick. The first tick starts sound and vibration, later ticks toggle
 * brightness, and the first tick past 15 seconds calls stop. stop re-enables the controls, removes
 * pending ticks and returns brightness to the system setting. The shared flag
 * AppSettings.alarmActive marks whether the alarm is playing.
 */
package velmetix.fingerprintscreenlock.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import velmetix.fingerprintscreenlock.R;

public class AlarmLockController {

    private final Context context;
    private final RelativeLayout layout;

    private final Window window;
    private final WindowManager.LayoutParams windowParams;
    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;

    private final Handler handler;

    private MediaPlayer mediaPlayer;
    private final Vibrator vibrator;

    private long startTime;

    private boolean bright;
    private final int delayMs;

    /**
     * Recurses through nested groups and changes the enabled state only on leaf views; the groups
     * themselves keep their state.
     */
    private void setChildrenEnabled(boolean enabled, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                setChildrenEnabled(enabled, (ViewGroup) child);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    private final Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            // The constructor and stop both clear the flag, so the first tick after start takes
            // the else branch and starts the sound instead of blinking.
            if (AppSettings.alarmActive) {
                if (bright) {
                    // Alternates between 10% and 90% brightness; bright starts false, so the first
                    // blink goes to 90%.
                    windowParams.screenBrightness = 0.1f;

                } else {
                    windowParams.screenBrightness = 0.9f;
                }
                bright = !bright;
                window.setAttributes(windowParams);
            } else {
                startAlarm();
                AppSettings.alarmActive = true;
            }

            if (handler != null) {
                // The next tick is queued before the time check, which is why stop has to remove
                // pending callbacks.
                handler.postDelayed(this, delayMs);
            }

            // Stop the alarm 15 seconds after it was started
            if ((System.currentTimeMillis() - startTime) > 15000) {
                // With 1000 ms ticks, the alarm ends on the first tick past 15 s, about 16 s in.
                stop();
            }
        }
    };

    private void startAlarm() {
        // create returns null if the sound cannot be loaded, in which case only vibration runs.
        mediaPlayer = MediaPlayer.create(context, R.raw.sound_alarm);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
        if (vibrator != null) {
            vibrate();
        }
    }

    private void vibrate() {
        // Eight 150 ms entries alternate off and on; repeat index 0 loops the whole pattern until
        // cancel is called.
        long pattern[] = new long[] {150, 150, 150, 150, 150, 150, 150, 150};
        vibrator.vibrate(pattern, 0);
    }

    private void stopAlarm() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Returns brightness control to the system setting.
        windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(windowParams);
        // Cleared last, after sound, vibration and brightness have been reset.
        AppSettings.alarmActive = false;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        // The first tick runs on a later pass of the handler's looper, not inside start.
        handler.post(blinkTask);
        if (layout != null) {
            setChildrenEnabled(false, layout);
        }
    }

    public void stop() {
        if (layout != null) {
            setChildrenEnabled(true, layout);
        }
        if ((handler != null) && (blinkTask != null)) {
            handler.removeCallbacks(blinkTask);
        }
        if ((pendingIntent != null) && (alarmManager != null)) {
            alarmManager.cancel(pendingIntent);
        }
        AppSettings.alarmActive = false;
        stopAlarm();
    }

    public AlarmLockController(Context context, RelativeLayout layout) {
        this.context = context;
        this.layout = layout;

        // The context must be an Activity, or this cast fails. windowParams is the window's own
        // attribute object, which is edited and written back on each tick.
        window = ((Activity) context).getWindow();
        windowParams = window.getAttributes();
        bright = false;
        delayMs = 1000;

        AppSettings.alarmActive = false;

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Created without a looper argument, so it binds to the looper of the thread that builds
        // this controller.
        handler = new Handler();
    }

}
