package velmetix.fingerprintscreenlock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import velmetix.fingerprintscreenlock.parser.AppConfig;
import velmetix.fingerprintscreenlock.utils.AppSettings;

/**
 * Each test starts from the app's defaults, with AppConfig.baseUrl at a fresh backend stand-in
 * on 127.0.0.1. The app's static state outlives a test, so it is reset here.
 */
public abstract class Harness {
    protected BackendServer backend;

    @Before
    public void resetApp() throws Exception {
        backend = new BackendServer(0, BackendServer.DATA_FILE);
        AppConfig.baseUrl = backend.baseUrl();
        AppConfig.appId = "YOUR_APP_ID";
        AppConfig.deviceToken = null;
        AppConfig.splashEnabled = true;
        AppConfig.privacyLink = "";
        AppConfig.termsLink = "";
        AppConfig.splashApps = new ArrayList<>();
        AppConfig.exitApps = new ArrayList<>();
        AppSettings.alarmController = null;
        AppSettings.alarmActive = false;
        AppSettings.loadSettings(app());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, then again until done holds, while the network threads answer. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        idle();
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Moves the clock on by five seconds, which runs every view animation to its end. */
    protected static void runAnimations() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** The class name of the next activity started, or null. */
    protected static String nextStarted() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
