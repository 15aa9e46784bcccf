/*
 * Loads settings and arms the lock by registering the shared screen-off receiver on the
 * application context. It also listens for connectivity changes with a receiver bound to this
 * screen. Preview reloads settings and opens the fingerprint or passcode screen, marked as coming
 * from the menu, and Back opens the exit screen instead of closing. A native ad is requested only
 * when the network is available.
 */
package velmetix.fingerprintscreenlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import com.facebook.ads.NativeAd;

import velmetix.fingerprintscreenlock.R;
import velmetix.fingerprintscreenlock.parser.AppConfig;
import velmetix.fingerprintscreenlock.parser.NetworkChangeReceiver;
import velmetix.fingerprintscreenlock.receiver.OnScreenStartReceiver;
import velmetix.fingerprintscreenlock.utils.AppSettings;

/**
 * The menu: a preview of the chosen lock screen and the settings. It arms the screen-off lock.
 */
public class MainActivity extends Activity {

    private NetworkChangeReceiver networkChangeReceiver;
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppSettings.loadSettings(this);

        // The application context keeps the lock armed after this screen is gone.
        getApplicationContext().registerReceiver(OnScreenStartReceiver.getInstance(),
                new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // Unregistered in onDestroy, unlike the screen-off receiver above, which stays on the
        // application context.
        networkChangeReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        findViewById(R.id.preview_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again on each tap so that a style chosen in Settings after this screen was
                // created takes effect. "1" picks the fingerprint screen and any other value picks
                // the passcode one.
                AppSettings.loadSettings(MainActivity.this);
                Intent preview = new Intent(MainActivity.this, AppSettings.lockStyle.equals("1")
                        ? FingerprintActivity.class : PasscodeActivity.class);
                preview.putExtra("from_menu_screen", true);
                startActivity(preview);
            }
        });
        findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
        loadNativeAdIfOnline();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkChangeReceiver);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this screen stays open under the exit screen and Stay comes back
        // to it.
        startActivity(new Intent(this, ExitActivity.class));
    }

    /**
     * Each call while online replaces nativeAd with a new object; while offline, the old one is
     * kept.
     */
    public void loadNativeAdIfOnline() {
        if (AppConfig.isNetworkAvailable(this)) {
            nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
            nativeAd.a();
        }
    }
}
