/*
 * Static holder for the lock, alarm and background settings, filled from the default shared
 * preferences by loadSettings and read by screens and receivers. The values stay as loaded until
 * loadSettings runs again, except lockEnabled and lockStyle, which OnScreenStartReceiver also
 * rewrites on each broadcast. AlarmLockController sets alarmActive, and other code must assign
 * background before applyBackground uses it.
 */
package velmetix.fingerprintscreenlock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import velmetix.fingerprintscreenlock.R;

public class AppSettings {

    // Preference variables
    public static boolean vibrateEnabled;
    public static boolean soundEnabled;
    public static boolean alarmEnabled;
    public static boolean lockEnabled;

    /**
     * Kept as strings because list preferences store their values as strings; the defaults are "3"
     * for alarmCount and "2" for lockStyle.
     */
    public static String alarmCount;
    public static String lockStyle;

    // True while alarm is playing
    public static boolean alarmActive;

    // Alarm controller instance
    public static AlarmLockController alarmController;

    // Background resource
    public static Drawable background;
    public static boolean backgroundEnabled = true;

    /**
     * Loads settings from shared preferences
     */
    public static void loadSettings(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        vibrateEnabled = preferences.getBoolean("vibrate_checkbox", true);
        soundEnabled = preferences.getBoolean("sound_checkbox", true);

        lockEnabled = preferences.getBoolean("set_lock_checkbox", true);
        // OnScreenStartReceiver treats "1" as the fingerprint lock; every other value leads to the
        // passcode screen.
        lockStyle = preferences.getString("lock_style_index", "2");

        backgroundEnabled = preferences.getBoolean("background_checkbox", true);

        alarmEnabled = preferences.getBoolean("alarm_checkbox", false);
        alarmCount = preferences.getString("alarm_count_index", "3");
    }

    // Applies the primary color or the custom background drawable
    public static void applyBackground(Context context, ViewGroup layout) {
        // The sense is inverted: true paints the primary color, and only false uses the custom
        // drawable, which is null unless it was set.
        if (backgroundEnabled) {
            layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackgroundDrawable(background);
            } else {
                layout.setBackground(background);
            }
        }
    }
}
