/*
 * Shows a four-digit keypad in its own overlay window, used both to pick a new passcode and to
 * check an entered one against the code stored in the "passcode" SharedPreferences. Each key press
 * goes through DigitClickListener, which fills a dot and passes the digit and its dot index to
 * onDigitEntered. recordDigit stores the digit in the array for the current mode and reports when
 * the fourth digit arrives. onDigitEntered then compares arrays and runs a blinking animation, and
 * the animation's end callback resets the dots and switches mode. The flags choosingPasscode,
 * confirmingPasscode and passcodeSet select the mode; restoreState sets them from preferences on
 * create and on resume, and repeated wrong codes can start an AlarmLockController kept in
 * AppSettings.
 */
package velmetix.fingerprintscreenlock.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import velmetix.fingerprintscreenlock.R;
import velmetix.fingerprintscreenlock.utils.AlarmLockController;
import velmetix.fingerprintscreenlock.utils.AppSettings;

public class PasscodeActivity extends BaseActivity {


    /**
     * Count of filled dots, which is also the index where the next digit goes; DigitClickListener
     * wraps it to 0 after the fourth digit and clamps it at 0 on delete.
     */
    private int filledDotCount = 0;
    /**
     * True once a first choice of four digits is in, so the next four are stored in confirmEntry
     * and compared with firstEntry.
     */
    private boolean confirmingPasscode = false;
    private boolean choosingPasscode = false;
    /**
     * Stored passcode read from the preference keys code0 to code3; -1 marks an empty slot, which
     * no key digit from 0 to 9 can equal.
     */
    private final int[] savedCode = new int[] { -1, -1, -1, -1 };
    /**
     * firstEntry, confirmEntry and enteredCode hold the first choice, the confirmation and the
     * unlock attempt, each indexed by dot position 0 to 3.
     */
    private final int[] firstEntry = new int[] { -1, -1, -1, -1 };
    private final int[] confirmEntry = new int[] { -1, -1, -1, -1 };
    private final int[] enteredCode = new int[] { -1, -1, -1, -1 };
    private ImageView digit0Image;
    private ImageView digit1Image;
    private ImageView digit2Image;
    private ImageView digit3Image;
    private ImageView digit4Image;
    private ImageView digit5Image;
    private ImageView digit6Image;
    private ImageView digit7Image;
    private ImageView digit8Image;
    private ImageView digit9Image;
    private TextView messageView;
    private final ImageView[] dotViews = new ImageView[4];
    private TextView backButton;

    /**
     * Set when the confirmation differs from the first choice, and read once in the animation end
     * callback to send the user back to choosing.
     */
    private boolean passcodeMismatch = false;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Vibrator vibrator;

    /**
     * The loop argument of 2 repeats the sample twice, so it sounds three times; nothing plays
     * until at least one sample has finished loading.
     */
    private final Runnable playDeniedSound = new Runnable() {
        @Override
        public void run() {
            if (soundLoaded) {
                soundPool.play(soundDeniedId, 1, 1, 1, 2, 1);
            }
        }
    };

    private final Runnable playGrantedSound = new Runnable() {
        @Override
        public void run() {
            if (soundLoaded) {
                soundPool.play(soundGrantedId, 1, 1, 1, 2, 1);
            }
        }
    };

    /**
     * Loop 0 plays once; recordDigit posts this on every key press.
     */
    private final Runnable playScanningSound = new Runnable() {
        @Override
        public void run() {
            if (soundLoaded) {
                soundPool.play(soundScanningId, 1, 1, 1, 0, 1);
            }
        }
    };

    private RelativeLayout passcodeLayout;
    /**
     * Counted as a number but compared as text with AppSettings.alarmCount; for example, an
     * alarmCount of "3" matches on the third miss, which starts the alarm and resets this to 0.
     */
    private int failedAttempts;
    private boolean passcodeSet = false;

    private int soundDeniedId;
    private int soundGrantedId;
    private int soundScanningId;
    private SoundPool soundPool;
    private Handler handler;
    private boolean soundLoaded;

    /**
     * The overlay root is added to this WindowManager in onCreate and removed again in onDestroy.
     */
    WindowManager windowManager;
    RelativeLayout rootLayout;

    /**
     * Receives a digit and the dot index it filled, and does nothing until recordDigit reports
     * index 3. Then it saves the code or flags a mismatch when confirming, asks for confirmation
     * when choosing, and checks the code when a passcode is set.
     */
    private void onDigitEntered(int digit, int index) {
        if (recordDigit(digit, index)) {
            // Reversed fade with 170 ms per run and 4 repeats gives five runs, about 850 ms; the
            // listener keeps the keys disabled for that time.
            final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            if (confirmingPasscode) {
                if (isConfirmationMatching()) {
                    messageView.setText(getResources().getString(R.string.saved_passcode_string));
                    messageView.setTextColor(Color.GREEN);
                    messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_open_green_a400_48dp, 0, 0);
                    // The code is written to preferences here, but passcodeSet only turns true at
                    // animation end.
                    saveNewPasscode();
                } else {
                    messageView
                            .setText(getResources().getString(R.string.no_match_passcode_string));
                    passcodeMismatch = true;
                }
                vibrateFeedback(true);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setDuration(170);
                animation.setRepeatCount(4);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(final Animation animation) {
                        resetDots();
                        if (passcodeMismatch) {
                            messageView.setText(getResources().getString(
                                    R.string.choose_passcode_string));
                            // Clearing both arrays restarts the choose-then-confirm cycle from
                            // empty.
                            clearFirstEntries();
                            choosingPasscode = true;
                            passcodeMismatch = false;
                        } else {
                            passcodeSet = true;
                            messageView.setText(getResources().getString(R.string.locked_string));
                            messageView.setTextColor(Color.WHITE);
                            messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_outline_red_600_48dp, 0, 0);
                        }
                        setButtonsEnabled(true);
                    }

                    public void onAnimationRepeat(final Animation animation) {
                        // nothing
                    }

                    public void onAnimationStart(final Animation animation) {
                        setButtonsEnabled(false);
                    }

                });
                messageView.startAnimation(animation);
                // Cleared at once rather than at animation end, so during first-time setup no mode
                // flag is set while the animation runs and recordDigit would store nothing.
                confirmingPasscode = false;
            } else if (choosingPasscode) {
                // First choice is complete, so the dots are cleared and the mode switches to
                // confirmation without an animation; the keys stay enabled.
                resetDots();
                messageView.setText(getResources().getString(R.string.confirm_passcode_string));
                confirmingPasscode = true;
                choosingPasscode = false;
            } else if (passcodeSet) {
                // Captured as final so the animation listener, which runs later, uses this
                // attempt's result.
                final boolean correct = isCodeCorrect();
                if (correct) {
                    messageView.setText(getResources().getString(R.string.granted_string));
                    messageView.setTextColor(Color.GREEN);
                    messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_open_green_a400_48dp, 0, 0);
                    failedAttempts = 0;
                } else {
                    messageView.setText(getResources().getString(R.string.denied_string));
                    messageView.setTextColor(Color.RED);
                    messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_outline_red_600_48dp, 0, 0);
                    failedAttempts++;
                    // The alarm starts only when the miss count equals the setting exactly and the
                    // alarm is enabled.
                    if (String.valueOf(failedAttempts).equals(AppSettings.alarmCount)
                        && AppSettings.alarmEnabled) {
                        // Kept in AppSettings so onPause can stop it later.
                        AppSettings.alarmController = new AlarmLockController(this,
                                passcodeLayout);
                        AppSettings.alarmController.start();
                        if (messageView != null) {
                            messageView.setText(getResources().getString(R.string.locked_string));
                            messageView.setTextColor(Color.WHITE);
                            messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_outline_red_600_48dp, 0, 0);
                        }
                        failedAttempts = 0;
                    }

                }
                vibrateFeedback(true);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setDuration(170);
                animation.setRepeatCount(4);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(final Animation animation) {
                        resetDots();
                        if (correct) {
                            // removeCallbacks only drops the sound runnable if it is still queued;
                            // a sound that is already playing goes on.
                            handler.removeCallbacks(playGrantedSound);
                            // On a correct code the activity finishes and then onUnlocked runs.
                            finish();
                            onUnlocked();
                        } else {
                            handler.removeCallbacks(playDeniedSound);
                            messageView.setText(getResources().getString(R.string.locked_string));
                            messageView.setTextColor(Color.WHITE);
                            messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_outline_red_600_48dp, 0, 0);
                            // Wipes the failed attempt so none of its digits take part in the next
                            // comparison.
                            for (int i = 0; i < enteredCode.length; i++) {
                                enteredCode[i] = -1;
                            }
                            setButtonsEnabled(true);
                        }
                    }

                    public void onAnimationRepeat(final Animation animation) {
                        // nothing
                    }

                    public void onAnimationStart(final Animation animation) {
                        setButtonsEnabled(false);
                        // The sound is posted as the blinking starts, so it plays alongside the
                        // blink.
                        if (correct) {
                            handler.post(playGrantedSound);
                        } else {
                            handler.post(playDeniedSound);
                        }
                    }

                });
                messageView.startAnimation(animation);
            }
        }
    }

    /**
     * Post-increment: returns the index to fill and then advances the count, so the first digit
     * gets index 0 and the count becomes 1.
     */
    int nextDotIndex() {
        return filledDotCount++;
    }

    /**
     * When verified is true, the pattern starts at once with four 50 ms pulses split by 250 ms
     * pauses, and -1 plays it once; otherwise one 50 ms pulse per key.
     */
    private void vibrateFeedback(boolean verified) {
        if (vibrator != null) {
            if (verified) {
                final long[] pattern = new long[] { 0, 50, 250, 50, 250, 50, 250, 50 };
                vibrator.vibrate(pattern, -1);
            } else {
                vibrator.vibrate(50);
            }
        }
    }

    /**
     * Plays the key sound and short buzz, then writes the digit into the array for the current
     * mode. It returns true only for index 3, and in unlock mode it disables the keys at once so
     * no further press lands before the result animation starts.
     */
    private boolean recordDigit(int digit, int index) {
        boolean filled = false;
        handler.post(playScanningSound);
        vibrateFeedback(false);
        if (choosingPasscode) {
            firstEntry[index] = digit;
        } else if (confirmingPasscode) {
            confirmEntry[index] = digit;
        } else if (passcodeSet) {
            enteredCode[index] = digit;
        }
        if (index == 3) {
            filled = true;
            if (passcodeSet) {
                setButtonsEnabled(false);
            }
        }
        return filled;
    }

    /**
     * Post-decrement: the caller reads filledDotCount afterwards, so it sees the lowered value;
     * from a count of 2 it becomes 1 and the second dot is cleared.
     */
    int previousDotIndex() {
        return filledDotCount--;
    }

    /**
     * Does nothing while AppSettings.alarmActive is true, or until onCreate has found all eleven
     * key views; the call from restoreState during onCreate therefore has no effect.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (!AppSettings.alarmActive
                && (digit0Image != null && digit1Image != null && digit2Image != null
                    && digit3Image != null && digit4Image != null && digit5Image != null
                    && digit6Image != null && digit7Image != null && digit8Image != null
                    && digit9Image != null && backButton != null)) {
            digit0Image.setEnabled(enabled);
            digit1Image.setEnabled(enabled);
            digit2Image.setEnabled(enabled);
            digit3Image.setEnabled(enabled);
            digit4Image.setEnabled(enabled);
            digit5Image.setEnabled(enabled);
            digit6Image.setEnabled(enabled);
            digit7Image.setEnabled(enabled);
            digit8Image.setEnabled(enabled);
            digit9Image.setEnabled(enabled);
            backButton.setEnabled(enabled);
        }
    }

    /**
     * Only ever turns passcodeSet on, never off. With a stored passcode it loads the four digits;
     * without one it enters choose mode. It runs in both onCreate and onResume.
     */
    private void restoreState() {
        if (prefs != null && prefs.getBoolean("isPasscodeSet", false)) {
            passcodeSet = true;
        }
        if (passcodeSet) {
            messageView.setText(getResources().getString(R.string.locked_string));
            for (int i = 0; i < savedCode.length; i++) {
                savedCode[i] = prefs.getInt("code" + i, -1);
            }
        } else {
            messageView.setText(getResources().getString(
                    R.string.choose_passcode_string));
            confirmingPasscode = false;
            choosingPasscode = true;
        }
        messageView.setTextColor(Color.WHITE);
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lock_outline_red_600_48dp, 0, 0);
        setButtonsEnabled(true);
    }

    /**
     * Compares digit by digit and stops at the first difference.
     */
    private boolean isCodeCorrect() {
        for (int i = 0; i < savedCode.length; i++) {
            if (savedCode[i] != enteredCode[i]) {
                return false;
            }
        }
        return true;
    }

    private boolean isConfirmationMatching() {
        for (int i = 0; i < firstEntry.length; i++) {
            if (firstEntry[i] != confirmEntry[i]) {
                return false;
            }
        }
        return true;
    }

    private void clearFirstEntries() {
        for (int i = 0; i < firstEntry.length; i++) {
            firstEntry[i] = -1;
            confirmEntry[i] = -1;
        }
    }

    /**
     * Copies the confirmed digits into preferences and into savedCode; commit writes them
     * synchronously before the method returns.
     */
    private void saveNewPasscode() {
        for (int i = 0; i < confirmEntry.length; i++) {
            prefsEditor.putInt("code" + i, confirmEntry[i]);
            savedCode[i] = confirmEntry[i];
        }
        prefsEditor.putBoolean("isPasscodeSet", true);
        prefsEditor.commit();
    }

    private void resetDots() {
        for (final ImageView dot : dotViews) {
            dot.setImageResource(R.drawable.ic_radio_button_unchecked_white_24dp);
        }
    }

    /**
     * Clears the stored flag so restoreState enters choose mode; the old digits stay in
     * preferences until saveNewPasscode overwrites them.
     */
    private void disablePasscode() {
        if (prefsEditor != null) {
            prefsEditor.putBoolean("isPasscodeSet", false);
            prefsEditor.commit();
        }
        choosingPasscode = false;
        confirmingPasscode = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params;
        // From Android M the overlay uses the TYPE_TOAST window type, and on older versions
        // TYPE_SYSTEM_ALERT with fullscreen added; both show over the lock screen and dismiss the
        // keyguard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            params = new LayoutParams(WindowManager.LayoutParams.TYPE_TOAST,
                    LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);
        } else {
            params = new LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_FULLSCREEN
                            | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);

        }
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        rootLayout = new RelativeLayout(getBaseContext());
        getWindow().setAttributes(params);
        // The layout is inflated into rootLayout, which is added as a separate window, so every
        // later view lookup goes through rootLayout rather than the activity's own content.
        View.inflate(this, R.layout.activity_passcode_screen, rootLayout);
        windowManager.addView(rootLayout, params);

        dotViews[0] = rootLayout.findViewById(R.id.dot_1);
        dotViews[1] = rootLayout.findViewById(R.id.dot_2);
        dotViews[2] = rootLayout.findViewById(R.id.dot_3);
        dotViews[3] = rootLayout.findViewById(R.id.dot_4);
        handler = new Handler();
        // With sound off, soundPool stays null and soundLoaded stays false, so the sound runnables
        // never call it.
        if (AppSettings.soundEnabled) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                    soundLoaded=true;
                }
            });
            soundDeniedId = soundPool.load(this, R.raw.sound_denied, 1);
            soundScanningId = soundPool.load(this, R.raw.sound_scanning, 1);
            soundGrantedId = soundPool.load(this, R.raw.sound_granted, 1);
        }

        // vibrator stays null when vibration is off, and vibrateFeedback checks for null.
        if (AppSettings.vibrateEnabled) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }

        passcodeLayout = rootLayout.findViewById(R.id.layout_passcode_screen);
        AppSettings.applyBackground(this, passcodeLayout);

        final TextView currentDateView = rootLayout.findViewById(R.id.date_view);
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy",
                Locale.getDefault());
        currentDateView.setText(dateFormatter.format(Calendar.getInstance().getTime()));
        messageView = rootLayout.findViewById(R.id.passcode_message_textview);
        messageView.setVisibility(View.VISIBLE);

        prefs = getSharedPreferences("passcode", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // SettingsActivity sets this extra; clearing the stored flag before restoreState makes the
        // user choose a new code.
        final boolean changing = getIntent().getBooleanExtra("change_passcode", false);
        if (changing) {
            disablePasscode();
        }
        restoreState();

        // Each digit key gets its own listener carrying its digit.
        digit0Image = rootLayout.findViewById(R.id.no_0_image);
        digit0Image.setOnClickListener(new DigitClickListener(0));

        digit1Image = rootLayout.findViewById(R.id.no_1_image);
        digit1Image.setOnClickListener(new DigitClickListener(1));

        digit2Image = rootLayout.findViewById(R.id.no_2_image);
        digit2Image.setOnClickListener(new DigitClickListener(2));

        digit3Image = rootLayout.findViewById(R.id.no_3_image);
        digit3Image.setOnClickListener(new DigitClickListener(3));

        digit4Image = rootLayout.findViewById(R.id.no_4_image);
        digit4Image.setOnClickListener(new DigitClickListener(4));

        digit5Image = rootLayout.findViewById(R.id.no_5_image);
        digit5Image.setOnClickListener(new DigitClickListener(5));

        digit6Image = rootLayout.findViewById(R.id.no_6_image);
        digit6Image.setOnClickListener(new DigitClickListener(6));

        digit7Image = rootLayout.findViewById(R.id.no_7_image);
        digit7Image.setOnClickListener(new DigitClickListener(7));

        digit8Image = rootLayout.findViewById(R.id.no_8_image);
        digit8Image.setOnClickListener(new DigitClickListener(8));

        digit9Image = rootLayout.findViewById(R.id.no_9_image);
        digit9Image.setOnClickListener(new DigitClickListener(9));

        backButton = rootLayout.findViewById(R.id.back_image);
        // The back key uses -1, which the listener treats as deleting the last digit.
        backButton.setOnClickListener(new DigitClickListener(-1));

        // All key views exist now, so this call, unlike the one inside restoreState, actually
        // enables them.
        setButtonsEnabled(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay window is not part of the activity's window, so it is removed here by hand.
        windowManager.removeView(rootLayout);
        rootLayout.removeAllViews();
        if (soundPool != null) {
            soundPool.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (vibrator != null) {
            vibrator.cancel();
        }
        // Stops a running alarm whenever the screen is paused.
        if (AppSettings.alarmEnabled && AppSettings.alarmController != null) {
            AppSettings.alarmController.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored passcode state first, then reloads AppSettings.
        restoreState();
        AppSettings.loadSettings(this);
    }

    class DigitClickListener implements View.OnClickListener {
        final int digit;

        DigitClickListener(final int digit) {
            this.digit = digit;
        }

        @Override
        public void onClick(final View v) {
            // Delete: lower the count, clamp it at 0, and clear that dot. From 0 the count would
            // drop to -1, is clamped back to 0, and dot 0 is cleared again.
            if (digit < 0) {
                previousDotIndex();
                if (filledDotCount < 0) {
                    filledDotCount = 0;
                }
                dotViews[filledDotCount]
                        .setImageResource(R.drawable.ic_radio_button_unchecked_white_24dp);
                vibrateFeedback(false);
            } else {
                // Fills the dot at the current count before the count advances; after the fourth
                // digit the count reaches 4 and wraps to 0, so the next press fills the first dot.
                dotViews[filledDotCount]
                        .setImageResource(R.drawable.ic_radio_button_checked_white_24dp);
                onDigitEntered(digit, nextDotIndex());
                if (filledDotCount > 3) {
                    filledDotCount = 0;
                }
            }
        }
    }
}
