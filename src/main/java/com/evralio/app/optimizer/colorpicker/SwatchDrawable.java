package com.evralio.app.optimizer.colorpicker;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * The swatch's layers, drawn in the swatch's color. The layers are mutated first, so swatches made
 * from one resource keep their own colors.
 */
public class SwatchDrawable extends LayerDrawable {

    public SwatchDrawable(Drawable[] layers, int color) {
        super(layers);
        mutate();
        // SRC_ATOP tints only where the layers are drawn, so their shapes stay.
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
