/*
 * Drives PasscodeActivity through its digit keys and reads its message, the "passcode" preferences
 * file and AppSettings.alarmActive. A saved code lives there as isPasscodeSet plus code0 to code3,
 * and savePasscode writes that form directly to skip the choose-and-confirm steps. runAnimations
 * moves the clock five seconds, so each timed message step, such as a denied code resetting,
 * completes before the next input.
 */
package velmetix.fingerprintscreenlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import velmetix.fingerprintscreenlock.Harness;
import velmetix.fingerprintscreenlock.R;
import velmetix.fingerprintscreenlock.utils.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest extends Harness {
    /**
     * Indexed by digit value, so KEYS[d] is the key showing d.
     */
    private static final int[] KEYS = {R.id.no_0_image, R.id.no_1_image, R.id.no_2_image, R.id.no_3_image,
            R.id.no_4_image, R.id.no_5_image, R.id.no_6_image, R.id.no_7_image, R.id.no_8_image, R.id.no_9_image};

    private static PasscodeActivity open(boolean changePasscode) {
        Intent intent = new Intent(app(), PasscodeActivity.class).putExtra("change_passcode", changePasscode);
        return Robolectric.buildActivity(PasscodeActivity.class, intent).setup().get();
    }

    private static void press(PasscodeActivity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns the character into its index: '7' gives 7 and presses no_7_image.
            // Any character other than 0 to 9 falls outside the array.
            activity.rootLayout.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    private static String message(PasscodeActivity activity) {
        return ((TextView) activity.rootLayout.findViewById(R.id.passcode_message_textview)).getText().toString();
    }

    private static SharedPreferences saved() {
        return app().getSharedPreferences("passcode", Context.MODE_PRIVATE);
    }

    /**
     * Keys follow the position, so savePasscode(1, 2, 3, 4) writes code0=1 through code3=4.
     */
    private static void savePasscode(int... code) {
        SharedPreferences.Editor editor = saved().edit().putBoolean("isPasscodeSet", true);
        for (int i = 0; i < code.length; i++) {
            editor.putInt("code" + i, code[i]);
        }
        editor.commit();
    }

    @Test
    public void firstUseChoosesAndConfirmsACodeThatThenUnlocks() {
        PasscodeActivity first = open(false);
        assertEquals("Choose a 4-digit passcode", message(first));
        press(first, "1234");
        assertEquals("Enter the passcode again", message(first));
        press(first, "1234");
        assertEquals("Passcode saved", message(first));
        runAnimations();
        assertTrue(saved().getBoolean("isPasscodeSet", false));
        // A default of -1 makes a missing key fail instead of reading as a digit.
        assertEquals(1, saved().getInt("code0", -1));
        assertEquals(4, saved().getInt("code3", -1));

        PasscodeActivity next = open(false);
        assertEquals("Locked", message(next));
        press(next, "9999");
        // A wrong code must leave the screen open; only the right one finishes it.
        assertEquals("Access denied", message(next));
        runAnimations();
        assertFalse(next.isFinishing());
        press(next, "1234");
        assertEquals("Access granted", message(next));
        runAnimations();
        assertTrue(next.isFinishing());
    }

    @Test
    public void aMismatchStartsOverAndDeleteTakesBackADigit() {
        PasscodeActivity activity = open(false);
        press(activity, "1234");
        press(activity, "5678");
        assertEquals("Passcodes do not match", message(activity));
        runAnimations();
        // After the mismatch message times out, the screen asks for a new first code, not for the
        // confirmation.
        assertEquals("Choose a 4-digit passcode", message(activity));

        press(activity, "5");
        // Deletes the 5, so 6789 fills all four places; code0 being 6 below shows the 5 was taken
        // back.
        activity.rootLayout.findViewById(R.id.back_image).performClick();
        press(activity, "6789");
        press(activity, "6789");
        runAnimations();
        assertEquals(6, saved().getInt("code0", -1));
        assertEquals(9, saved().getInt("code3", -1));
    }

    @Test
    @Config(instrumentedPackages = "velmetix.fingerprintscreenlock.utils") // its timeout reads the test's clock
    public void theThirdWrongCodeSoundsTheAlarmUntilItTimesOutOrThePausedScreen() {
        savePasscode(1, 2, 3, 4);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("alarm_checkbox", true).commit();
        ActivityController<PasscodeActivity> controller = Robolectric.buildActivity(PasscodeActivity.class).setup();
        PasscodeActivity activity = controller.get();
        View key = activity.rootLayout.findViewById(R.id.no_0_image);

        // The second round needs three more wrong codes before the alarm, which shows the failure
        // count restarts once the alarm ends.
        for (int round = 0; round < 2; round++) {
            press(activity, "0000");
            runAnimations();
            press(activity, "0000");
            runAnimations();
            assertFalse(AppSettings.alarmActive);
            press(activity, "0000");
            runAnimations();
            assertTrue(AppSettings.alarmActive);
            // Keys stay disabled while the alarm sounds and come back when it ends.
            assertFalse(key.isEnabled());
            // Round 0 lets the alarm time out: runAnimations already moved 5 s, so 12 s more
            // brings it to 17 s, past the limit. Round 1 ends the alarm by pausing instead.
            if (round == 0) {
                // The alarm ends on its first tick past 15 s.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
                assertFalse(AppSettings.alarmActive);
                assertTrue(key.isEnabled());
            }
        }
        // Pausing the screen also stops the alarm and re-enables the keys.
        controller.pause();
        assertFalse(AppSettings.alarmActive);
        assertTrue(key.isEnabled());
    }

    @Test
    public void digitsTypedOnAClosedScreenDoNotCountOnTheNextOne() {
        savePasscode(1, 2, 3, 4);
        ActivityController<PasscodeActivity> first = Robolectric.buildActivity(PasscodeActivity.class).setup();
        press(first.get(), "12");
        // The first screen is taken through destroy with two digits pending; the next screen must
        // still accept 1234 from an empty entry.
        first.pause().stop().destroy();

        PasscodeActivity next = open(false);
        press(next, "1234");
        assertEquals("Access granted", message(next));
    }

    @Test
    public void changingThePasscodeChoosesANewCodeThatThenUnlocks() {
        savePasscode(1, 2, 3, 4);
        // change_passcode makes the screen ask for a new code even though one is saved. After
        // confirmation it returns to the locked prompt, where only 5678 now unlocks.
        PasscodeActivity activity = open(true);
        assertEquals("Choose a 4-digit passcode", message(activity));
        press(activity, "5678");
        press(activity, "5678");
        runAnimations();
        assertEquals("Locked", message(activity));
        press(activity, "5678");
        runAnimations();
        assertTrue(activity.isFinishing());
    }
}
