package com.evralio.app.optimizer.anim;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The shimmer of "slide to unlock": a bright band that sweeps over dimmed text, driven by the
 * view's render property from 0 to 1, over and over.
 */
public final class SlideAnimator {
    private View view;
    private int textColor;
    private int direction;
    private ObjectAnimator animator;

    /**
     * A negative direction sweeps left to right, a positive one right to left.
     */
    public void animate(View view, int textColor, int direction) {
        this.view = view;
        this.textColor = textColor;
        this.direction = direction;
        // The old animator is cancelled so that two never drive render at once.
        if (animator != null) {
            animator.cancel();
        }
        // ObjectAnimator calls the view's setRender(float) by name, so the view must have that
        // setter.
        animator = ObjectAnimator.ofFloat(view, "render", 0f, 1f);
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public void applyShader(Paint paint, boolean highlighted, float render) {
        if (!highlighted || view == null) {
            paint.setShader(null);
            return;
        }
        float width = view.getWidth();
        float band = width / 3;
        // The band is a third of the width, and the centre runs from -band to width + band, so the
        // band fully enters and leaves. Width 300: -100 to 400.
        float center = (direction < 0 ? render : 1 - render) * (width + 2 * band) - band;
        // The dim colour keeps the RGB at alpha 0x66. The middle of the band is the text colour
        // forced opaque.
        int dim = (textColor & 0x00ffffff) | 0x66000000;
        paint.setShader(new LinearGradient(center - band, 0, center + band, 0,
                new int[]{dim, textColor | 0xff000000, dim}, null, Shader.TileMode.CLAMP));
    }
}
