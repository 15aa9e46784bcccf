/*
 * Checks the settings list of SettingsActivity: its eight rows, the summaries of list preferences
 * and where rows lead. It also checks that the up arrow names the menu as parent and that checkbox
 * changes reach AppSettings only when the screen pauses. The help screen's bar and back arrow are
 * checked at the end.
 */
package velmetix.fingerprintscreenlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import velmetix.fingerprintscreenlock.Harness;
import velmetix.fingerprintscreenlock.R;
import velmetix.fingerprintscreenlock.utils.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends Harness {

    /**
     * List positions of the rows the tests click; they must match the order of rows on the
     * settings screen.
     */
    private static final int LOCK_STYLE = 0, HELP = 1, CHANGE_PASSCODE = 2, ALARM = 6;

    private ActivityController<SettingsActivity> controller;

    private SettingsActivity open() {
        // The controller is kept so a test can pause the screen later.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void clickRow(SettingsActivity settings, int row) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // Builds the row's view from the adapter and clicks it at that position, as a tap on the
        // list would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void listsItsRowsWithTheChosenEntriesAndFingerprintOpensHelp() {
        SettingsActivity settings = open();
        assertNotNull(settings.getSupportActionBar());
        assertEquals(8, ((ListView) settings.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals("Passcode", settings.findPreference("lock_style_index").getSummary());
        // Summaries show the chosen entry's text: Passcode for the default lock style and 3 for
        // the alarm count.
        assertEquals("3", settings.findPreference("alarm_count_index").getSummary());
        assertEquals("bu1001No fill", ShadowLog.getLogsForTag("abc").get(0).msg);

        clickRow(settings, LOCK_STYLE);
        runAnimations(); // the list's dialog shows
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("Fingerprint", settings.findPreference("lock_style_index").getSummary());
        // Choosing Fingerprint also opens help, and only once, since the second read is null.
        assertEquals(HelpActivity.class.getName(), nextStarted());
        assertNull(nextStarted());
    }

    @Test
    public void rowsOpenHelpAndThePasscodeChangeAndUpGoesToTheMenu() {
        SettingsActivity settings = open();
        clickRow(settings, HELP);
        assertEquals(HelpActivity.class.getName(), nextStarted());

        clickRow(settings, CHANGE_PASSCODE);
        Intent change = shadowOf(app()).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra("change_passcode", false));

        // Robolectric has no task to navigate up in: the arrow is handled, towards the manifest's parent.
        assertTrue(settings.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(settings));
    }

    @Test
    public void aChangedCheckboxReachesAppSettingsOnLeaving() {
        SettingsActivity settings = open();
        clickRow(settings, ALARM);
        // The click toggles the stored checkbox, but AppSettings keeps the old value until the
        // screen pauses.
        assertEquals(false, AppSettings.alarmEnabled);
        controller.pause();
        assertEquals(true, AppSettings.alarmEnabled);
    }

    @Test
    public void helpShowsItsBarAndTextAndTheBackArrowClosesIt() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The help screen has an appcompat bar titled Help, and iv_back finishes it.
        assertEquals("Help", help.getSupportActionBar().getTitle().toString());
        help.findViewById(R.id.iv_back).performClick();
        assertTrue(help.isFinishing());
    }
}
