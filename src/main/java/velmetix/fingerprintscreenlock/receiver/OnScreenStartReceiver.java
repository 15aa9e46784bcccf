/*
 * Starts the lock screen when the screen turns off or the device finishes booting, as long as the
 * lock setting is on. onReceive first reads the default preferences into the preferences field and
 * into AppSettings, and showLockScreen relies on that read having happened. The stored lock style
 * then chooses between the fingerprint screen and the passcode screen.
 */
package velmetix.fingerprintscreenlock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import velmetix.fingerprintscreenlock.activity.FingerprintActivity;
import velmetix.fingerprintscreenlock.activity.PasscodeActivity;
import velmetix.fingerprintscreenlock.utils.AppSettings;

public class OnScreenStartReceiver extends BroadcastReceiver {

    private static OnScreenStartReceiver instance = null;
    private SharedPreferences preferences;

    /**
     * Lazily created single instance, for callers that register this receiver in code.
     */
    public static OnScreenStartReceiver getInstance() {
        if (instance == null) {
            instance = new OnScreenStartReceiver();
        }
        return instance;
    }

    private void showLockScreen(Context context) {
        // Style "1" selects the fingerprint screen; any other value, including the default "2",
        // selects the passcode screen.
        AppSettings.lockStyle = preferences.getString("lock_style_index", "2");

        Intent nextScreen;

        if (AppSettings.lockStyle.equals("1")) {
            nextScreen = new Intent(context, FingerprintActivity.class);
        } else {
            nextScreen = new Intent(context, PasscodeActivity.class);
        }

        // Needed because a receiver's context has no task of its own to start the activity in.
        nextScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(nextScreen);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so a fresh install locks until the user turns the setting off.
        AppSettings.lockEnabled = preferences.getBoolean("set_lock_checkbox", true);
        if (AppSettings.lockEnabled && (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_BOOT_COMPLETED))) {
            showLockScreen(context);
        }
    }
}
