package com.evralio.app.optimizer.colorpicker;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * The swatch's layers, drawn in the swatch's color.
 */
public class SwatchDrawable extends LayerDrawable {

    public SwatchDrawable(Drawable[] layers, int color) {
        super(layers);
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
