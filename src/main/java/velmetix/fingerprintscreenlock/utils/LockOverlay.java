/*
 * Shows and hides a touch-consuming dialog window over an activity and tells that activity when
 * the lock is lifted. showOverlay creates a dialog only when none is showing, and it takes the
 * activity as the listener, so the activity must implement LockOverlayListener. hideOverlay
 * dismisses the dialog and reports false; when no dialog is showing it does nothing and sends no
 * event.
 */
package velmetix.fingerprintscreenlock.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

public class LockOverlay {

    private LockDialog dialog;
    private LockOverlayListener listener;

    public LockOverlay() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void hideOverlay() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            if (listener != null) {
                listener.onLockStateChanged(false);
            }
        }
    }

    public void showOverlay(Activity activity) {
        if (dialog == null) {
            dialog = new LockDialog(activity);
            dialog.show();
            // Set after show, so the listener is the activity that opened the current dialog.
            listener = (LockOverlayListener) activity;
        }
    }

    public interface LockOverlayListener {
        void onLockStateChanged(boolean locked);
    }

    private static class LockDialog extends AlertDialog {
        public LockDialog(Activity activity) {
            super(activity);
            WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
            // The window is a system-level type with zero width and height, placed at the bottom
            // with no dimming, and all of this is set before show.
            attributes.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            attributes.dimAmount = 0.0F;
            attributes.width = 0;
            attributes.height = 0;
            attributes.gravity = Gravity.BOTTOM;
            this.getWindow().setAttributes(attributes);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 16777215);
            this.setOwnerActivity(activity);
            // Not cancelable, so the back key does not close it; only hideOverlay does.
            this.setCancelable(false);
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
