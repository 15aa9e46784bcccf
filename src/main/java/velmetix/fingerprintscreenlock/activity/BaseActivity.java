package velmetix.fingerprintscreenlock.activity;

import android.app.Activity;
import android.os.Bundle;

import velmetix.fingerprintscreenlock.utils.LockOverlay;

/**
 * Base of the lock screens. A LockOverlay swallows touches from the moment the screen is created
 * until onUnlocked() hides it.
 */
public class BaseActivity extends Activity implements LockOverlay.LockOverlayListener {

    private LockOverlay lockOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockOverlay = new LockOverlay();
        lockOverlay.showOverlay(this);
    }

    protected void onUnlocked() {
        lockOverlay.hideOverlay();
    }

    @Override
    public void onLockStateChanged(boolean locked) {
    }
}
