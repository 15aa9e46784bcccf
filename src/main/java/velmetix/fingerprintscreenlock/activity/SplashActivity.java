/*
 * Entry screen that, unless AppConfig disables it, shows the promoted apps and registers a device
 * token when one is set. On each connectivity check while online it fetches both the splash and
 * the exit lists. The splash list is stored in AppConfig and drawn, while the exit list is only
 * stored, so ExitActivity can show it without fetching. The static showApps and showLink helpers
 * are shared with ExitActivity.
 */
package velmetix.fingerprintscreenlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import velmetix.fingerprintscreenlock.R;
import velmetix.fingerprintscreenlock.parser.AppConfig;
import velmetix.fingerprintscreenlock.parser.AppItem;
import velmetix.fingerprintscreenlock.parser.AppListFetcher;
import velmetix.fingerprintscreenlock.parser.NetworkChangeReceiver;
import velmetix.fingerprintscreenlock.token.DeviceTokenRegistrar;

/**
 * The launcher: promoted apps, privacy and terms links, and a button on to the menu.
 */
public class SplashActivity extends Activity implements AppListFetcher.AppListListener {

    private NetworkChangeReceiver networkChangeReceiver;
    private LinearLayout appsLayout;

    /**
     * Shows the view; a tap on it opens the link.
     */
    static void showLink(TextView view, final String link) {
        // The views may start hidden in the layout, and the tests expect the privacy link to stay
        // GONE until it is shown here.
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
    }

    /**
     * Lists the apps' names in the layout, each opening its app's link.
     */
    static void showApps(LinearLayout layout, ArrayList<AppItem> apps) {
        // Clearing first makes a repeated callback replace the list instead of appending to it.
        layout.removeAllViews();
        for (AppItem app : apps) {
            TextView name = new TextView(layout.getContext());
            name.setText(app.getName());
            // Padding is in pixels: 16 above and 16 below each name.
            name.setPadding(0, 16, 0, 16);
            showLink(name, app.getLink());
            layout.addView(name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the splash off, the menu opens and this screen finishes before any layout or
        // receiver is set up.
        if (!AppConfig.splashEnabled) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        appsLayout = findViewById(R.id.apps_layout);
        findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
        });

        // The token is sent on each creation of this screen, and only when one is set.
        if (AppConfig.deviceToken != null) {
            new DeviceTokenRegistrar(getApplicationContext()).execute(AppConfig.deviceToken);
        }

        networkChangeReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        onNetworkChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early with the splash disabled, in which case no receiver
        // was registered.
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
    }

    public void onNetworkChanged() {
        if (AppConfig.isNetworkAvailable(this)) {
            AppListFetcher fetcher = new AppListFetcher();
            fetcher.fetchSplashApps(this, AppConfig.splashPath);
            // Unlike the exit screen, this fetches both lists on every online check, even when
            // they are already held.
            fetcher.fetchExitApps(this, AppConfig.exitPath);
        }
    }

    @Override
    public void onSplashApps(ArrayList<AppItem> apps) {
        if (apps != null) {
            AppConfig.splashApps = apps;
            showApps(appsLayout, apps);
        }
        // Runs on every splash callback, whether or not the list was null, and shows each link
        // only when it is non-empty.
        if (!AppConfig.privacyLink.isEmpty()) {
            showLink(findViewById(R.id.privacy_link), AppConfig.privacyLink);
        }
        if (!AppConfig.termsLink.isEmpty()) {
            showLink(findViewById(R.id.terms_link), AppConfig.termsLink);
        }
    }

    @Override
    public void onExitApps(ArrayList<AppItem> apps) {
        if (apps != null) {
            AppConfig.exitApps = apps;
        }
    }
}
