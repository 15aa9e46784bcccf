/*
 * Builds the settings screen from several preference XML resources, opens the help and passcode
 * screens from clicks, and reloads AppSettings when the screen is left. onPostCreate sets the
 * layout, applies the background and adds the preferences. onResume and onPause register and
 * unregister the activity as a shared-preference listener, which opens HelpActivity when lock
 * style "1" is chosen. An interstitial ad is created in onCreate and shown each time HelpActivity
 * is started from here.
 */
package velmetix.fingerprintscreenlock.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import velmetix.fingerprintscreenlock.R;
import velmetix.fingerprintscreenlock.utils.AppSettings;

public class SettingsActivity extends BasePreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Created in loadInterstitialAd during onCreate, so it is null before that.
     */
    private InterstitialAd interstitialAd;

    /**
     * Attaches the summary listener and calls it once with the stored string, so the summary shows
     * at load; a key with no stored value gives "".
     */
    private static void initSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryChangeListener);

        summaryChangeListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                                            .getString(preference.getKey(), ""));
    }

    /**
     * Masks the size bits of screenLayout and accepts xlarge or larger.
     */
    private static boolean isLargeScreen(Context context) {
        return (
                context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 
                Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Always returns true, so onIsMultiPane is always false and addPreferences never returns
     * early.
     */
    private static boolean shouldUseHeaders(Context context) {
        return true;
    }

    /**
     * For a list, shows the label matching the stored value; a value missing from the entry values
     * gives index -1 and a null summary. Other preferences show the raw string. Returning true
     * lets each change be stored.
     */
    private static final Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String summary = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int prefIndex = listPreference.findIndexOfValue(summary);
                preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);

            } else {
                preference.setSummary(summary);
            }

            return true;
        }
    };

    /**
     * Colors the status bar only on Lollipop and later, where the system-bar background flag is
     * available.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // The existing title is rewrapped with a white color span over its full length.
            SpannableString title = new SpannableString(actionBar.getTitle());
            title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(title);

            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary));
            actionBar.setBackgroundDrawable(colorDrawable);
        }
    }

    @Override
    public void onBackPressed() {
        // Settings are reloaded before leaving, so changes apply to the next lock screen.
        AppSettings.loadSettings(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadInterstitialAd();
        setupStatusBar();
        setupActionBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onIsMultiPane() {
        // With shouldUseHeaders always true, this is always false.
        return isLargeScreen(this) && !shouldUseHeaders(this);
    }

    //this is called when a menu item, such as the up button, is selected
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        // The Up button is offered to the superclass first; if it does not handle it, the activity
        // navigates up to its parent.
        if (id == android.R.id.home) {
            if (!super.onMenuItemSelected(featureId, item)) {
                NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onPause() {
        // Unregistering first means preference changes made while paused do not open the help
        // screen; settings are reloaded afterwards.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
        AppSettings.loadSettings(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The content is set here rather than in onCreate; the background falls back to the device
        // wallpaper drawable when AppSettings has none.
        setContentView(R.layout.activity_settings);

        if (AppSettings.background == null) {
            AppSettings.background = WallpaperManager.getInstance(this).getDrawable();
        }

        AppSettings.applyBackground(this,
                findViewById(R.id.settingsLayout));

        addPreferences();
    }

    //this method is called when a preference is clicked.
    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceClick(Preference preference) {


        // The help entry opens HelpActivity and then shows the ad; the change-passcode entry
        // starts PasscodeActivity with the change_passcode extra, which clears the stored flag
        // there. Returning false leaves the preference's default click handling in place.
        if (preference.getKey().equals("keys_checkbox")) {
            Intent helpIntent = new Intent(this, HelpActivity.class);
            startActivity(helpIntent);
            showInterstitialAd();
        } else if (preference.getKey().equals("change_passcode")) {

            final Intent resetIntent = new Intent(this, PasscodeActivity.class);
            resetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resetIntent.putExtra("change_passcode", true);
            startActivity(resetIntent);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    //this method is used when a shared preference is changed
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs when the lock style changes, or when set_lock_checkbox is turned on. Help opens
        // only if the stored style is "1", with "2" used when it is unset.
        if (key.equals("lock_style_index") || (key.equals("set_lock_checkbox") &&
                                                       sharedPreferences.getBoolean("set_lock_checkbox", true))) {
            if (sharedPreferences.getString("lock_style_index", "2").equals("1")) {
                Intent helpIntent = new Intent(this, HelpActivity.class);
                startActivity(helpIntent);
                showInterstitialAd();
            }
        }
    }

    /**
     * Resources are added in on-screen order, and each initSummary call comes after the resource
     * that defines its key, because findPreference needs that preference already present.
     */
    private void addPreferences() {
        if (!shouldUseHeaders(this)) {
            return;
        }
        addPreferencesFromResource(R.xml.pref_lock);
        initSummary(findPreference("lock_style_index"));

        addPreferencesFromResource(R.xml.pref_help);
        findPreference("keys_checkbox").setOnPreferenceClickListener(this);

        addPreferencesFromResource(R.xml.pref_change_passcode);
        findPreference("change_passcode").setOnPreferenceClickListener(this);
        addPreferencesFromResource(R.xml.pref_set_lock);

        addPreferencesFromResource(R.xml.pref_vibrate);

        addPreferencesFromResource(R.xml.pref_sound);

        addPreferencesFromResource(R.xml.pref_alarm);

        addPreferencesFromResource(R.xml.pref_alarm_count);
        initSummary(findPreference("alarm_count_index"));
    }

    /**
     * The ad is created with the id from the fb_interstitial string. Only the error and e
     * callbacks have bodies: errors are logged, and e repeats the a() call that ends this method.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void a(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("abc", "bu"+adError.a()+adError.b());
            }

            @Override
            public void b(Ad ad) {

            }

            @Override
            public void c(Ad ad) {

            }

            @Override
            public void d(Ad ad) {

            }

            @Override
            public void e(Ad ad) {
                interstitialAd.a();
            }
        });
        interstitialAd.a();
    }

    private void showInterstitialAd() {
        // c() is called only when the ad exists and b() returns true.
        if (interstitialAd != null && interstitialAd.b()) {
            interstitialAd.c();
        }
    }
}
