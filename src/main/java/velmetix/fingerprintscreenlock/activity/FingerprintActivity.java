/*
 * Shows a fake fingerprint lock screen in an overlay window and runs the scan, result and unlock
 * sequence for it. onCreate builds the overlay, the sounds, the vibrator and the touch listeners.
 * Pressing the fingerpad posts showLineRunnable, which starts startScanAnimation. Its end callback
 * reads the shared unlocked flag, updates failCount and the message, and then starts a blink whose
 * end either finishes the activity or shows the locked state again. Releasing the pad early
 * cancels the scan. onResume sets unlocked back to false, so each visit starts locked.
 */
package velmetix.fingerprintscreenlock.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import velmetix.fingerprintscreenlock.R;
import velmetix.fingerprintscreenlock.utils.AlarmLockController;
import velmetix.fingerprintscreenlock.utils.AppSettings;

public class FingerprintActivity extends BaseActivity {

    /**
     * Consecutive denied scans; set back to 0 after a granted scan or after the alarm fires.
     */
    private int failCount;
    private ImageView lineImage;
    private ImageView fingerpadImage;
    private TextView messageView;
    private AnimationDrawable fingerpadAnimation;
    private AlphaAnimation fadeAnimation;
    private TranslateAnimation scanLineAnimation;
    /**
     * Cleared while the result blink runs, so a touch on the message during that time cannot
     * change unlocked.
     */
    private boolean inputEnabled = true;
    /**
     * Set by the first load-complete callback, whatever its sampleId or status; every sound
     * runnable checks it before playing.
     */
    private boolean soundLoaded;
    private Handler handler;
    private Vibrator vibrator;
    private RelativeLayout lockScreenLayout;
    private InterstitialAd interstitialAd;

    private SoundPool soundPool;
    /**
     * Sample ids come from SoundPool.load in onCreate; scanningStreamId is the playing stream,
     * kept so ACTION_UP can stop it.
     */
    private int deniedSoundId, grantedSoundId, scanningSoundId, scanningStreamId;

    /**
     * Set to true only by ACTION_DOWN on the message view while input is enabled; read when the
     * scan ends to choose granted or denied.
     */
    private boolean unlocked = false;

    private final Runnable showLineRunnable = new Runnable() {

        @Override
        public void run() {
            startScanAnimation(lineImage);
        }
    };
    WindowManager windowManager;
    RelativeLayout rootLayout;
    private final Runnable playDeniedSoundRunnable = new Runnable() {

        @Override
        public void run() {
            if (soundPool != null && soundLoaded) {
                // A loop value of 2 plays the denied sound three times in all.
                soundPool.play(deniedSoundId, 1, 1, 1, 2, 1);
            }
        }
    };

    private final Runnable playGrantedSoundRunnable = new Runnable() {

        @Override
        public void run() {
            if (soundPool != null && soundLoaded) {
                soundPool.play(grantedSoundId, 1, 1, 1, 2, 1);
            }
        }
    };

    private final Runnable playScanningSoundRunnable = new Runnable() {

        @Override
        public void run() {
            if (soundPool != null && soundLoaded) {
                // Loop 0 plays the sound once, once per scan pass; the stream id is replaced on
                // each play.
                scanningStreamId = soundPool.play(
                        scanningSoundId, 1, 1, 1, 0, 1);
            }
        }
    };

    /**
     * Moves the line image up and down over the pad while the message fades. When the scan ends,
     * shows granted or denied from unlocked, may start the alarm, and then blinks the message
     * before it acts on the result.
     */
    private void startScanAnimation(View view) {
        // Focus animation
        lineImage.setVisibility(View.VISIBLE);

        // The Y offsets are multiples of the line's own height, so the line sweeps from 6.7
        // heights above its place to 6.7 heights below.
        scanLineAnimation = new TranslateAnimation(0, 0, 0, 0, Animation.RELATIVE_TO_SELF,
                -6.7f, Animation.RELATIVE_TO_SELF, 6.7f);
        scanLineAnimation.setDuration(500);
        scanLineAnimation.setFillAfter(false);
        // Three repeats in REVERSE give four 500 ms passes, 2000 ms in all, going down, up, down,
        // up.
        scanLineAnimation.setRepeatCount(3);
        scanLineAnimation.setRepeatMode(Animation.REVERSE);

        scanLineAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Posted once at the start and once per repeat, so the scanning sound plays at the
                // start of each of the four passes.
                handler.post(playScanningSoundRunnable);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                handler.post(playScanningSoundRunnable);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Drops a scanning-sound post that has not run yet, so no sound starts after the
                // result.
                handler.removeCallbacks(playScanningSoundRunnable);
                lineImage.setVisibility(View.INVISIBLE);

                fingerpadImage.setImageResource(R.drawable.fingerpad_animation);
                fingerpadAnimation = (AnimationDrawable) fingerpadImage
                        .getDrawable();
                fingerpadAnimation.setOneShot(true);
                fingerpadAnimation.start();
                // Vibrate for the scan result
                vibrate(true);

                // The result depends only on whether the message view was touched before this
                // point, not on the fingerpad touch.
                if (unlocked) {
                    messageView.setText(getResources().getString(
                            R.string.granted_string));
                    messageView.setTextColor(Color.GREEN);
                    messageView.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.ic_lock_open_green_a400_48dp, 0, 0);
                    // Reset fail count
                    failCount = 0;
                } else {
                    messageView.setText(getResources().getString(
                            R.string.denied_string));
                    messageView.setTextColor(Color.RED);
                    messageView.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.ic_lock_outline_red_600_48dp, 0, 0);

                    // Check if alarm has been enabled and the number of fail tries is met
                    failCount++;
                    // Compares as strings. With alarmCount "3" and the alarm enabled, the third
                    // denial in a row starts the alarm on the lock layout and sets the count back
                    // to 0.
                    if (String.valueOf(failCount).equals(AppSettings.alarmCount)
                            && AppSettings.alarmEnabled) {
                        AppSettings.alarmController = new AlarmLockController(
                                FingerprintActivity.this, lockScreenLayout);
                        AppSettings.alarmController.start();

                        if (messageView != null) {
                            messageView.setText(getResources().getString(
                                    R.string.locked_string));
                            messageView.setTextColor(Color.WHITE);
                            messageView.setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.ic_lock_outline_red_600_48dp,
                                    0, 0);
                        }

                        failCount = 0;
                    }
                }

                // Reuses the fade object that was started at scan start: cancel and reset it, then
                // set 170 ms with four repeats, which gives five reversing passes of about 850 ms
                // as a blink.
                fadeAnimation.cancel();
                fadeAnimation.reset();
                fadeAnimation.setDuration(170);
                fadeAnimation.setRepeatCount(4);
                fadeAnimation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Input is off for the whole blink and comes back on at its end.
                        inputEnabled = false;
                        // Play sound for authentication result
                        if (unlocked) {
                            handler.post(playGrantedSoundRunnable);
                        } else {
                            handler.post(playDeniedSoundRunnable);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        inputEnabled = true;

                        // Remove pending sound runnables
                        handler.removeCallbacks(playDeniedSoundRunnable);
                        handler.removeCallbacks(playGrantedSoundRunnable);

                        // If authenticated, close the lock screen
                        if (unlocked) {
                            // Only the granted path finishes the activity. The denied path shows
                            // the locked text again and waits for another press.
                            finish();
                            onUnlocked();
                        } else {
                            messageView.setText(getResources().getString(
                                    R.string.locked_string));
                            messageView.setTextColor(Color.WHITE);
                            messageView.setCompoundDrawablesWithIntrinsicBounds(0,
                                    R.drawable.ic_lock_outline_red_600_48dp,
                                    0, 0);
                        }
                    }
                });
                messageView.startAnimation(fadeAnimation);
            }
        });
        view.startAnimation(scanLineAnimation);

        // Created after the scan animation has started but long before its end callback runs, so
        // fadeAnimation is not null there.
        fadeAnimation = new AlphaAnimation(0f, 1f);
        fadeAnimation.setDuration(500);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        // Three REVERSE repeats give four 500 ms passes, the same 2000 ms as the scan line.
        fadeAnimation.setRepeatCount(3);
        fadeAnimation.setFillAfter(true);
        messageView.startAnimation(fadeAnimation);
    }

    /**
     * Creates the interstitial with the unit id from resources and sets a listener; only onError
     * and e have bodies.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void a(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("abc", "bu" + adError.a() + adError.b());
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

    private void vibrate(boolean scanResult) {
        if (vibrator != null) {
            if (scanResult) {
                // Both patterns start with a 0 ms delay and alternate on and off times; -1 means
                // the pattern plays once and does not repeat.
                vibrator.vibrate(new long[] { 0, 50, 250, 50, 250, 50, 250, 50 }, -1);
            } else {
                vibrator.vibrate(new long[] { 0, 100, 500, 100, 500, 100, 500, 100, 500 }, -1);
            }
        }
    }

    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.b()) {
            interstitialAd.c();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final WindowManager.LayoutParams params;
        // From Android M the overlay uses TYPE_TOAST; older versions use TYPE_SYSTEM_ALERT and
        // also ask for fullscreen. Both ask to show over, and dismiss, the keyguard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_TOAST, WindowManager
                    .LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager
                    .LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager
                    .LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams
                    .FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams
                    .FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);
        }

        windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        rootLayout = new RelativeLayout(getBaseContext());

        // The same params are set on the activity window and used for the separate overlay below.
        getWindow().setAttributes(params);
        View.inflate(this, R.layout.activity_fingerprint, rootLayout);

        // The UI lives in rootLayout added to the WindowManager, not in setContentView, so
        // onDestroy must remove it again.
        windowManager.addView(rootLayout, params);

        loadInterstitialAd();
        lockScreenLayout = rootLayout
                .findViewById(R.id.layout_lock_screen);
        AppSettings.applyBackground(this, lockScreenLayout);

        // Display date
        TextView dateView = rootLayout.findViewById(R.id.date_view);
        dateView.setText(new SimpleDateFormat("dd MMM yyyy", Locale
                .getDefault()).format(Calendar.getInstance().getTime()));

        if (AppSettings.soundEnabled) {
            // Initialize sounds
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                           int status) {
                    soundLoaded = true;
                }
            });
            deniedSoundId = soundPool.load(this, R.raw.sound_denied, 1);
            scanningSoundId = soundPool.load(this, R.raw.sound_scanning, 1);
            grantedSoundId = soundPool.load(this, R.raw.sound_granted, 1);
        }

        // Initialize vibrator
        if (AppSettings.vibrateEnabled) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

        ImageButton helpButton = rootLayout
                .findViewById(R.id.help_button);
        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FingerprintActivity.this,
                        HelpActivity.class));
                showInterstitialAd();
            }
        });

        // Show the help button only if started from the menu screen
        Intent intent = getIntent();
        // The help button shows only when the starting intent carries from_menu_screen set to
        // true.
        if (intent != null && intent.hasExtra("from_menu_screen")
                && intent.getBooleanExtra("from_menu_screen", false)) {
            helpButton.setVisibility(View.VISIBLE);
        } else {
            helpButton.setVisibility(View.INVISIBLE);
        }

        handler = new Handler();

        lineImage = rootLayout.findViewById(R.id.line_image);
        lineImage.setVisibility(View.INVISIBLE);

        messageView = rootLayout.findViewById(R.id.message_textview);
        // Touching the message text is what grants the next scan. Returning true takes up the
        // event so the view behind it does not get it.
        messageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (inputEnabled) {
                            unlocked = true;
                        }
                        break;
                }
                return true;
            }
        });

        fingerpadImage = rootLayout
                .findViewById(R.id.fingerpad_image);
        fingerpadImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Switches back to the still fingerpad image in case the result animation
                        // left the drawable on another frame, and stops that animation.
                        fingerpadImage
                                .setImageResource(R.drawable.fingerpad);
                        // Posted rather than called, so the rest of this handler runs first.
                        handler.post(showLineRunnable);
                        if (fingerpadAnimation != null) {
                            fingerpadAnimation.stop();
                        }

                        // Stop vibration
                        if (vibrator != null) {
                            vibrator.cancel();
                        }

                        // Vibrate for scanning
                        vibrate(false);

                        messageView.setText(getResources().getString(
                                R.string.scanning_string));
                        messageView.setTextColor(Color.WHITE);
                        messageView.setCompoundDrawablesWithIntrinsicBounds(0,
                                R.drawable.ic_lock_outline_white_48dp, 0, 0);
                        break;

                    // ACTION_UP falls through into ACTION_CANCEL, so lifting the finger and a
                    // cancelled gesture stop the scan the same way.
                    case MotionEvent.ACTION_UP:
                        // Stop everything
                    case MotionEvent.ACTION_CANCEL:
                        lineImage.setVisibility(View.INVISIBLE);

                        // Stop scanning sound
                        if (soundPool != null) {
                            soundPool.stop(scanningStreamId);
                        }

                        // Stop pending animation and sound runnables
                        handler.removeCallbacks(showLineRunnable);
                        handler.removeCallbacks(playScanningSoundRunnable);

                        // Stop focus animation
                        if (scanLineAnimation != null) {
                            // Cancelling an animation still calls onAnimationEnd, so releasing the
                            // pad mid-scan can still run the result sequence.
                            scanLineAnimation.cancel();
                            scanLineAnimation.reset();
                        }
                        break;

                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addView in onCreate; without it the overlay would stay on screen after the
        // activity is gone.
        windowManager.removeView(rootLayout);
        rootLayout.removeAllViews();
        if (soundPool != null) {
            soundPool.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop the alarm if currently running
        if (AppSettings.alarmEnabled && AppSettings.alarmController != null) {
            AppSettings.alarmController.stop();
        }

        // Stop any ongoing vibration
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the settings so changes made on other screens apply to the sound, vibration and
        // alarm checks.
        AppSettings.loadSettings(this);

        if (messageView != null) {
            messageView.setText(getResources().getString(R.string.locked_string));
            messageView.setTextColor(Color.WHITE);
            messageView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_lock_outline_red_600_48dp, 0, 0);
        }

        // Each time the screen comes back it starts locked again, until the message is touched.
        unlocked = false;
    }
}
