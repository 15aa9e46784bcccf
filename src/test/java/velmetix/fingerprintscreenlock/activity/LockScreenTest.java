/*
 * Covers when the lock screen opens and how the fingerprint screen decides. Screen-off and boot
 * broadcasts start the style chosen in preferences while the lock setting is on. A pad touch
 * grants access only after the message was touched and denies it otherwise. Three denied scans
 * with the alarm setting on sound the alarm, and when opened from the menu the screen shows its
 * help button.
 */
package velmetix.fingerprintscreenlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import velmetix.fingerprintscreenlock.Harness;
import velmetix.fingerprintscreenlock.R;
import velmetix.fingerprintscreenlock.utils.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest extends Harness {

    @Test
    public void screenOffAndBootOpenTheChosenLockScreenWhileTheLockIsOn() {
        // The menu must be created first, since it registers the screen-off receiver on the
        // application context.
        Robolectric.buildActivity(MainActivity.class).setup();

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(PasscodeActivity.class.getName(), nextStarted());

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("lock_style_index", "1").commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(FingerprintActivity.class.getName(), nextStarted());

        // With the lock setting off, the same screen-off broadcast starts nothing, so nextStarted
        // returns null.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("set_lock_checkbox", false).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(nextStarted());
    }

    private static void touch(View view) {
        // A bare ACTION_DOWN at 0,0 with zero times is what the tests use to trigger both the pad
        // and the message.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void thePadGrantsOnlyAfterTheMessageIsTouchedAndClosesTheLockScreen() {
        FingerprintActivity activity = Robolectric.buildActivity(FingerprintActivity.class).setup().get();
        // The most recent dialog is expected to be the overlay shown when the screen is created,
        // and it must be hidden once access is granted.
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        assertEquals(View.INVISIBLE, activity.rootLayout.findViewById(R.id.help_button).getVisibility());
        TextView message = activity.rootLayout.findViewById(R.id.message_textview);
        View pad = activity.rootLayout.findViewById(R.id.fingerpad_image);
        assertEquals("Locked", message.getText().toString());

        touch(pad);
        assertEquals("Scanning…", message.getText().toString());
        // Five seconds of clock finish the scan; with the message untouched it ends denied and the
        // message returns to Locked.
        runAnimations();
        assertEquals("Locked", message.getText().toString());
        assertFalse(activity.isFinishing());

        touch(message);
        touch(pad);
        runAnimations();
        assertEquals("Access granted", message.getText().toString());
        assertTrue(activity.isFinishing());
        assertFalse(overlay.isShowing());
    }

    @Test
    public void theThirdDeniedScanSoundsTheAlarm() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("alarm_checkbox", true).commit();
        FingerprintActivity activity = Robolectric.buildActivity(FingerprintActivity.class).setup().get();
        View pad = activity.rootLayout.findViewById(R.id.fingerpad_image);
        // The alarm must still be off before each of the three scans and on only after the third.
        for (int scan = 0; scan < 3; scan++) {
            assertFalse(AppSettings.alarmActive);
            touch(pad);
            runAnimations();
        }
        assertTrue(AppSettings.alarmActive);
    }

    @Test
    public void fromTheMenuTheHelpButtonOpensHelpWithNoAdToShow() {
        Intent fromMenu = new Intent(app(), FingerprintActivity.class).putExtra("from_menu_screen", true);
        FingerprintActivity activity = Robolectric.buildActivity(FingerprintActivity.class, fromMenu).setup().get();
        View help = activity.rootLayout.findViewById(R.id.help_button);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals("bu1001No fill", ShadowLog.getLogsForTag("abc").get(0).msg);

        help.performClick();
        assertEquals(HelpActivity.class.getName(), nextStarted());
        // A second read is null, so the help tap starts exactly one screen.
        assertNull(nextStarted());
    }
}
