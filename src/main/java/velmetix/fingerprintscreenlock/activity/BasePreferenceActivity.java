/*
 * Gives a preference screen appcompat's action bar by routing creation, layout and the bar through
 * one lazily made AppCompatDelegate. The delegate's lifecycle calls must come in order: onCreate
 * first, then onPostCreate.
 */
package velmetix.fingerprintscreenlock.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;

/**
 * A PreferenceActivity with appcompat's action bar, through an AppCompatDelegate.
 */
public class BasePreferenceActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed before super.onCreate inflates anything, so that the
        // delegate builds the views.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    /**
     * Made on first use with no callback, so every caller after that shares the same delegate.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}
