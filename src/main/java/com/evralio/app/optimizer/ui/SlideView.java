/*
 * A TextView whose text paint is shaded by SlideAnimator. onDraw passes the paint, the highlighted
 * flag and the render value to applyShader before the normal drawing. refreshSlide starts the
 * animator with the cached text color and direction. setRender invalidates, so each new render
 * value is redrawn.
 */
package com.evralio.app.optimizer.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evralio.app.optimizer.anim.SlideAnimator;

public class SlideView extends TextView {
    private SlideAnimator slideAnimator;
    private float render;
    private Paint paint;
    private int textColor;
    private boolean highlighted;
    private int slideDirection;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slideAnimator = new SlideAnimator();
        paint = getPaint();
        // Stays -1 until setSlideDirection changes it; refreshSlide passes it to the animator.
        slideDirection = -1;
    }

    public float getRender() {
        return render;
    }

    public void setRender(float render) {
        this.render = render;
        invalidate();
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final void setSlideDirection(int direction) {
        slideDirection = direction;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Caches the resolved color because refreshSlide passes it to the animator.
        textColor = getCurrentTextColor();
    }

    @Override
    public void setTextColor(ColorStateList colorStateList) {
        super.setTextColor(colorStateList);
        textColor = getCurrentTextColor();
    }

    @Override
    public void onDraw(Canvas canvas) {
        slideAnimator.applyShader(paint, highlighted, render);
        super.onDraw(canvas);
    }

    public final void refreshSlide() {
        if (paint == null) {
            // Makes sure the paint that onDraw hands to applyShader is set before the animation
            // starts.
            paint = getPaint();
        }
        slideAnimator.animate(this, textColor, slideDirection);
    }
}
