/*
 * A four-digit PIN pad. When the lock type is 1, onFinishInflate wires ten digit buttons
 * (optionally shuffled), four dots and a cancel/delete button, and reads the saved password.
 * onClick appends digits and, at four, compares them to the password. A mismatch shakes the dots,
 * and the animation end clears the entry. A match posts checkRunnable after 200 ms, and the
 * pendingSuccess and inputBlocked flags, set from outside, choose which listener method it calls.
 */
package com.evralio.app.optimizer.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.support.v4.a.PreferenceHelper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.app.optimizer.activity.PinSettings;
import com.evralio.app.optimizer.ads.AdHelper;
import com.evralio.app.optimizer.os8.lockscreen.R;

import java.util.ArrayList;

public class PinView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Its length, four, sets the PIN length used by onClick.
     */
    private final int[] dotIds = {
            R.id.pin_1,
            R.id.pin_2,
            R.id.pin_3,
            R.id.pin_4
    };
    private final int[] digitButtonIds = {
            R.id.pin0,
            R.id.pin1,
            R.id.pin2,
            R.id.pin3,
            R.id.pin4,
            R.id.pin5,
            R.id.pin6,
            R.id.pin7,
            R.id.pin8,
            R.id.pin9
    };
    private Context context;
    private TextView cancelButton;
    private LinearLayout circleLayout;
    private ManiView listener;
    private Vibrator vibrator;
    private String password;
    /**
     * Always holds enteredCount digits; the two change together.
     */
    private StringBuffer entered = new StringBuffer();
    private int enteredCount;
    private ArrayList<ImageView> dots = new ArrayList<ImageView>();
    private Animation shakeAnimation;
    private boolean pendingSuccess;
    private boolean inputBlocked;
    private Runnable checkRunnable;
    private boolean randomKeypad;
    /**
     * Maps a button position to the digit it shows and enters.
     */
    private Integer[] shuffledDigits;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls openNotification only when pendingSuccess is true and input is not blocked, and
        // onUnlock otherwise. Clearing the listener afterwards makes later runs do nothing until
        // setListener is called again.
        checkRunnable = new Runnable() {
            @Override
            public final void run() {
                if (listener != null) {
                    if (inputBlocked || !pendingSuccess) {
                        listener.onUnlock();
                    } else {
                        listener.openNotification();
                    }
                    listener = null;
                }
            }
        };
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only lock type 1 wires the pad and reads the password; vibration is set up for every
        // type.
        if (AdHelper.getLockType(context) == 1) {
            randomKeypad = PreferenceHelper.getPreferenceBoolean(context, "key_number", false);
            if (randomKeypad) {
                // shuffleDigits(10) yields one digit per button position, and button i then shows
                // and enters shuffledDigits[i].
                shuffledDigits = AdHelper.shuffleDigits(10);
            }
            ((TextView) findViewById(R.id.pin_tips)).setTypeface(AdHelper.getTextTypeface(context));
            cancelButton = (TextView) findViewById(R.id.cancel);
            cancelButton.setTypeface(AdHelper.getTextTypeface(context));
            cancelButton.setOnClickListener(this);
            circleLayout = (LinearLayout) findViewById(R.id.pin_circle);
            int textColor = PreferenceHelper.getPreferenceInt(context, "key_text_color", Color.WHITE);
            ((TextView) findViewById(R.id.pin_tips)).setTextColor(textColor);
            cancelButton.setTextColor(textColor);

            for (int i = 0; i < dotIds.length; i++) {
                ImageView dot = (ImageView) findViewById(dotIds[i]);
                dot.setImageResource(R.drawable.pin_btn_normal);
                dots.add(dot);
            }

            for (int i = 0; i < digitButtonIds.length; i++) {
                Button digitButton = (Button) findViewById(digitButtonIds[i]);
                // Example: if shuffledDigits[0] is 7, the pin0 button gets the background for 7,
                // and clicking it enters "7".
                int backgroundRes = randomKeypad ?
                        PinSettings.backgroundResIds[shuffledDigits[i]] : PinSettings.backgroundResIds[i];
                digitButton.setBackgroundResource(backgroundRes);
                digitButton.setOnClickListener(this);
            }
            // With the empty default, no four-digit entry matches until a password is saved.
            password = PreferenceHelper.getPreferenceString(context, "key_passwords", "");
        }

        if (PreferenceHelper.getPreferenceBoolean(context, "key_vibration", true)) {
            // Stays null when vibration is off, so the mismatch path skips vibrating.
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public void onClick(View v) {
        // Ids not listed in the switch reach default and enter "0".
        String digit = "0";
        switch (v.getId()) {
            case R.id.cancel:
                // With nothing entered, cancel moves an enclosing ViewPager to page 1 instead of
                // deleting.
                if (enteredCount == 0) {
                    ViewParent viewParent = this.getParent();
                    if (viewParent instanceof ViewPager) {
                        ((ViewPager) viewParent).setCurrentItem(1);
                    }
                    return;
                }

                // Removes the last digit and resets its dot, which is index enteredCount - 1
                // before the decrement.
                entered.deleteCharAt(entered.length() - 1);
                dots.get(enteredCount - 1).setImageResource(R.drawable.pin_btn_normal);
                enteredCount--;
                if (enteredCount == 0) {
                    cancelButton.setText(R.string.button_cancel);
                }
                return;
            case R.id.pin0:
                digit = randomKeypad ? "" + shuffledDigits[0] : "0";
                break;
            case R.id.pin1:
                digit = randomKeypad ? "" + shuffledDigits[1] : "1";
                break;
            case R.id.pin2:
                digit = randomKeypad ? "" + shuffledDigits[2] : "2";
                break;
            case R.id.pin3:
                digit = randomKeypad ? "" + shuffledDigits[3] : "3";
                break;
            case R.id.pin4:
                digit = randomKeypad ? "" + shuffledDigits[4] : "4";
                break;
            case R.id.pin5:
                digit = randomKeypad ? "" + shuffledDigits[5] : "5";
                break;
            case R.id.pin6:
                digit = randomKeypad ? "" + shuffledDigits[6] : "6";
                break;
            case R.id.pin7:
                digit = randomKeypad ? "" + shuffledDigits[7] : "7";
                break;
            case R.id.pin8:
                digit = randomKeypad ? "" + shuffledDigits[8] : "8";
                break;
            case R.id.pin9:
                digit = randomKeypad ? "" + shuffledDigits[9] : "9";
                break;
            default:
                break;
        }

        // Digits past the fourth are dropped, but a further click still reruns the check below.
        if (enteredCount < dotIds.length) {
            entered.append(digit);
            enteredCount++;
        }
        if (enteredCount >= dotIds.length) {
            String enteredPassword = entered.toString();
            if (!enteredPassword.equals(password)) {
                // The animation is loaded once. Later mismatches restart it only after it has
                // ended, so quick clicks do not restart a running shake.
                if (shakeAnimation == null) {
                    shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
                    shakeAnimation.setAnimationListener(this);
                    circleLayout.startAnimation(shakeAnimation);
                } else if (shakeAnimation.hasEnded()) {
                    circleLayout.startAnimation(shakeAnimation);
                }
                if (vibrator != null) {
                    vibrator.vibrate(400L);
                }
            } else {
                // Removing before posting keeps at most one check pending.
                removeCallbacks(checkRunnable);
                postDelayed(checkRunnable, 200L);
            }
        }
        if (enteredCount > 0) {
            // Marks the dot of the latest digit; with four digits that is index 3.
            dots.get(enteredCount - 1).setImageResource(R.drawable.pin_btn_press);
            cancelButton.setText("Delete");
        }
    }

    public final void unblockInput(boolean blocked) {
        inputBlocked = false;
    }

    /**
     * checkRunnable reads this when it runs, 200 ms after a match, so the value at that moment
     * decides the path.
     */
    public final void setPendingSuccess(boolean success) {
        pendingSuccess = success;
    }

    /**
     * Runs after the shake, so a wrong PIN stays on the dots while the pad shakes.
     */
    public void onAnimationEnd(Animation animation) {
        enteredCount = 0;
        entered.delete(0, entered.length());

        for (ImageView dot : dots) {
            dot.setImageResource(R.drawable.pin_btn_normal);
        }

        cancelButton.setText(R.string.button_cancel);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    /**
     * Without a listener, a correct PIN posts checkRunnable and nothing happens.
     */
    public final void setListener(ManiView listener) {
        this.listener = listener;
    }
}
