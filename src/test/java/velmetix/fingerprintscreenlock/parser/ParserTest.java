/*
 * Tests the app-list fetcher, the preference helpers and the settings defaults under Robolectric.
 * Each fetch test wraps the app context in a Listener, starts a splash fetch and idles until the
 * callback fires. It then checks the list handed on and the side effects: the AppConfig link
 * fields and the JSON cached in PrefsStore. Several tests change static fields of AppConfig and
 * AppSettings, and later tests assert their defaults, so each test relies on those fields starting
 * at their defaults.
 */
package velmetix.fingerprintscreenlock.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velmetix.fingerprintscreenlock.Harness;
import velmetix.fingerprintscreenlock.R;
import velmetix.fingerprintscreenlock.utils.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ParserTest extends Harness {

    /** The fetcher hands its result to its Context, as the splash and exit screens are. */
    static class Listener extends ContextWrapper implements AppListFetcher.AppListListener {
        /**
         * Set only after apps is stored, so answered true with apps null means the fetcher handed
         * on null rather than not having answered yet.
         */
        boolean answered;
        ArrayList<AppItem> apps;

        Listener(Context base) {
            super(base);
        }

        @Override
        public void onSplashApps(ArrayList<AppItem> apps) {
            this.apps = apps;
            answered = true;
        }

        @Override
        public void onExitApps(ArrayList<AppItem> apps) {
            // Exit results land in the same fields, so one listener serves either fetch.
            onSplashApps(apps);
        }
    }

    private static Listener fetchSplash(String path) throws Exception {
        Listener listener = new Listener(app());
        new AppListFetcher().fetchSplashApps(listener, path);
        // Waits on answered, not on apps, because a failed fetch answers with null and would
        // otherwise never end the wait.
        idleUntil(() -> listener.answered);
        return listener;
    }

    @Test
    public void splashAppsFillTheLinksAndAreCachedAndHandedOn() throws Exception {
        Listener listener = fetchSplash(AppConfig.splashPath);
        // Besides the two items, the same response fills AppConfig's privacy and terms links and
        // is cached as raw JSON under splash1_json.
        assertEquals(2, listener.apps.size());
        assertEquals("Night Clock", listener.apps.get(0).getName());
        assertEquals("http://backend.example/apps/night-clock", listener.apps.get(0).getLink());
        assertEquals("http://backend.example/privacy", AppConfig.privacyLink);
        assertEquals("http://backend.example/terms", AppConfig.termsLink);
        assertTrue(PrefsStore.getInstance(app()).getString("splash1_json").contains("Pocket Torch"));
    }

    @Test
    public void aMissingKeyOrAServerErrorHandsOnNull() throws Exception {
        // The exit list has no privacy_link.
        assertNull(fetchSplash(AppConfig.exitPath).apps);
        // An app id the server does not know gives an error response, which the fetcher also hands
        // on as null.
        AppConfig.appId = "unknown";
        assertNull(fetchSplash(AppConfig.splashPath).apps);
        // Items carrying a name and a link still parse to null when the privacy_link key is
        // absent.
        assertNull(new AppListFetcher().parseApps(
                new JSONArray("[{\"application_name\":\"A\",\"application_link\":\"B\"}]")));
    }

    @Test
    public void prefsReadTheirDefaultsUntilPut() {
        // Unset keys read as 1 and false, and a put 0 then reads back 0, so 0 is stored rather
        // than treated as unset.
        assertEquals(1, AppConfig.getIntPref(app(), "count"));
        assertFalse(AppConfig.getBooleanPref(app(), "flag"));
        AppConfig.putIntPref(app(), "count", 0);
        AppConfig.putBooleanPref(app(), "flag", true);
        assertEquals(0, AppConfig.getIntPref(app(), "count"));
        assertTrue(AppConfig.getBooleanPref(app(), "flag"));

        PrefsStore store = PrefsStore.getInstance(app());
        // An unset string reads as the empty string, not null.
        assertEquals("", store.getString("missing"));
        store.putString("key", "value");
        assertEquals("value", store.getString("key"));
    }

    @Test
    public void settingsDefaultAndTheBackgroundIsTheColourOrTheDrawable() {
        assertTrue(AppSettings.vibrateEnabled && AppSettings.soundEnabled && AppSettings.lockEnabled);
        assertFalse(AppSettings.alarmEnabled);
        assertEquals("2", AppSettings.lockStyle);
        assertEquals("3", AppSettings.alarmCount);

        RelativeLayout layout = new RelativeLayout(app());
        // With the default settings the layout gets a ColorDrawable in colorPrimary.
        AppSettings.applyBackground(app(), layout);
        assertEquals(app().getColor(R.color.colorPrimary), ((ColorDrawable) layout.getBackground()).getColor());
        // Once backgroundEnabled is false, the layout gets the very drawable held in
        // AppSettings.background, checked by identity.
        AppSettings.backgroundEnabled = false;
        AppSettings.background = new ColorDrawable(0xFF123456);
        AppSettings.applyBackground(app(), layout);
        assertSame(AppSettings.background, layout.getBackground());
    }
}
