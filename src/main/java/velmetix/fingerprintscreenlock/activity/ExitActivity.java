/*
 * Shows the exit apps already held in AppConfig at once, then keeps a connectivity receiver for
 * the screen's lifetime. If that list was empty, it is fetched when the network is up and drawn
 * when it arrives. Exit ends every activity of the task's affinity through finishAffinity, while
 * Stay only finishes this screen and returns to the one below.
 */
package velmetix.fingerprintscreenlock.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import velmetix.fingerprintscreenlock.R;
import velmetix.fingerprintscreenlock.parser.AppConfig;
import velmetix.fingerprintscreenlock.parser.AppItem;
import velmetix.fingerprintscreenlock.parser.AppListFetcher;
import velmetix.fingerprintscreenlock.parser.NetworkChangeReceiver;

/**
 * Asked on leaving the menu: shows the exit apps; Exit closes the app, Stay goes back.
 */
public class ExitActivity extends Activity implements AppListFetcher.AppListListener {

    private NetworkChangeReceiver networkChangeReceiver;
    private LinearLayout appsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        appsLayout = findViewById(R.id.apps_layout);
        SplashActivity.showApps(appsLayout, AppConfig.exitApps);
        findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
        findViewById(R.id.stay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        networkChangeReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Checks the current state once now, so a fetch starts at once when already online instead
        // of waiting for a later broadcast.
        onNetworkChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkChangeReceiver);
    }

    public void onNetworkChanged() {
        // Fetching only on an empty list means a list stored earlier, for example by the splash,
        // is reused and not requested again.
        if (AppConfig.exitApps.isEmpty() && AppConfig.isNetworkAvailable(this)) {
            new AppListFetcher().fetchExitApps(this, AppConfig.exitPath);
        }
    }

    @Override
    public void onSplashApps(ArrayList<AppItem> apps) {
    }

    @Override
    public void onExitApps(ArrayList<AppItem> apps) {
        // A null list leaves both the stored list and the layout as they were.
        if (apps != null) {
            AppConfig.exitApps = apps;
            SplashActivity.showApps(appsLayout, apps);
        }
    }
}
