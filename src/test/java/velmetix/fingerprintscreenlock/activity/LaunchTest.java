/*
 * Drives the splash, menu and exit screens on Robolectric against the local backend from Harness.
 * Its data holds two splash apps, one exit app and the privacy and terms links the assertions
 * name. Network answers come on other threads, so each wait uses idleUntil with a condition on the
 * views, the backend or the log. Started activities are read from the application's queue, one per
 * call.
 */
package velmetix.fingerprintscreenlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import velmetix.fingerprintscreenlock.Harness;
import velmetix.fingerprintscreenlock.R;
import velmetix.fingerprintscreenlock.parser.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Harness {

    /**
     * The splash and exit layouts share the apps layout id, so this one helper serves both.
     */
    private static LinearLayout apps(Activity activity) {
        return activity.findViewById(R.id.apps_layout);
    }

    @Test
    public void splashListsThePromotedAppsAndLinksThenGoesToTheMenu() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the splash list of two apps has been drawn; the privacy and terms links are
        // checked only after that.
        idleUntil(() -> apps(splash).getChildCount() == 2);
        assertEquals("Pocket Torch", ((TextView) apps(splash).getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.privacy_link).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.terms_link).getVisibility());

        apps(splash).getChildAt(1).performClick();
        // Each row's tap starts an ACTION_VIEW intent whose data is that app's link.
        assertEquals("http://backend.example/apps/pocket-torch",
                shadowOf(app()).getNextStartedActivity().getDataString());
        splash.findViewById(R.id.terms_link).performClick();
        assertEquals("http://backend.example/terms", shadowOf(app()).getNextStartedActivity().getDataString());
        splash.findViewById(R.id.start_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void splashRegistersTheDeviceTokenWithTheBackend() throws Exception {
        AppConfig.deviceToken = "token-1";
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleUntil(() -> !backend.registrations.isEmpty());
        assertEquals(Map.of("app_id", "YOUR_APP_ID", "device_token", "token-1"), backend.registrations.get(0));
    }

    @Test
    public void splashOfAnUnknownAppListsNothingAndADisabledSplashGoesToTheMenu() throws Exception {
        AppConfig.appId = "unknown";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two Error log entries mark that both the splash and the exit requests were refused for
        // the unknown app id.
        idleUntil(() -> ShadowLog.getLogsForTag("Error").size() == 2); // both lists refused
        assertEquals(0, apps(splash).getChildCount());
        assertEquals(View.GONE, splash.findViewById(R.id.privacy_link).getVisibility());

        AppConfig.splashEnabled = false;
        // The disabled splash finishes inside onCreate and starts the menu, which nextStarted then
        // reads.
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void menuPreviewsTheChosenLockScreenOpensSettingsAndBackAsksToExit() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.preview_button).performClick();
        Intent preview = shadowOf(app()).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("from_menu_screen", false));

        // Writing the preference directly works because the preview click reloads settings before
        // choosing the screen.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("lock_style_index", "1").commit();
        menu.findViewById(R.id.preview_button).performClick();
        assertEquals(FingerprintActivity.class.getName(), nextStarted());
        menu.findViewById(R.id.settings_button).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted());
        menu.onBackPressed();
        assertEquals(ExitActivity.class.getName(), nextStarted());
    }

    @Test
    public void exitShowsTheExitAppsAndExitClosesTheApp() throws Exception {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        idleUntil(() -> apps(exit).getChildCount() == 1);
        assertEquals("Photo Vault", ((TextView) apps(exit).getChildAt(0)).getText().toString());
        exit.findViewById(R.id.exit_button).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void aConnectivityChangeReachesEachHost() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the first fetches before clearing makes the later counts come only from the
        // broadcast.
        idleUntil(() -> apps(splash).getChildCount() == 2 && apps(exit).getChildCount() == 1);
        apps(splash).removeAllViews();
        apps(exit).removeAllViews();
        // ExitActivity fetches only when this list is empty, so without clearing it the broadcast
        // would not redraw the exit screen.
        AppConfig.exitApps.clear();
        // Kept to compare by identity: a new object after the broadcast shows the menu requested
        // its ad again.
        Object ad = ReflectionHelpers.getField(menu, "nativeAd");

        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> apps(splash).getChildCount() == 2 && apps(exit).getChildCount() == 1);
        assertNotSame(ad, ReflectionHelpers.getField(menu, "nativeAd"));
    }
}
