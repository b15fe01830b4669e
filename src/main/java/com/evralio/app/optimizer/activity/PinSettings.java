package com.evralio.app.optimizer.activity;

import com.evralio.app.optimizer.os8.lockscreen.R;

/**
 * The PIN pad's digit buttons.
 */
public final class PinSettings {

    /**
     * The button drawable of each digit; the index is the digit.
     */
    public static final int[] backgroundResIds = {
            R.drawable.pin_num0,
            R.drawable.pin_num1,
            R.drawable.pin_num2,
            R.drawable.pin_num3,
            R.drawable.pin_num4,
            R.drawable.pin_num5,
            R.drawable.pin_num6,
            R.drawable.pin_num7,
            R.drawable.pin_num8,
            R.drawable.pin_num9
    };

    /**
     * The class only holds the table; the private constructor keeps it from being instantiated.
     */
    private PinSettings() {
    }
}
