/*
 * Builds one clickable swatch from the color_select layout: its image shows a SwatchDrawable made
 * from the color_slect drawable and the given color, and the checkmark is shown only when
 * selected. A click reports the stored color to the listener passed at construction.
 */
package com.evralio.app.optimizer.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evralio.app.optimizer.os8.lockscreen.R;

/**
 * A color swatch displays a specific color and reports it to its listener when clicked.
 */
public final class ColorSwatch extends FrameLayout implements View.OnClickListener {

	private ImageView swatchView;
	private ImageView checkmarkView;
	private ColorSelectListener listener;

	public interface ColorSelectListener {
		void onColorSelected(int color);
	}

    private int color;

	public ColorSwatch(Context context, int color, boolean selected, ColorSelectListener listener) {
        super(context);
        this.color = color;
        this.listener = listener;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.color_select, this);
		swatchView = (ImageView) findViewById(R.id.color_picker_swatch);
		checkmarkView = (ImageView) findViewById(R.id.color_picker_checkmark);
        Drawable[] array = new Drawable[1];
        Resources res = getContext().getResources();
        array[0] = res.getDrawable(R.drawable.color_slect);
		swatchView.setImageDrawable(new SwatchDrawable(array, color));
		if (selected) {
			checkmarkView.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden checkmark takes no room in the frame.
			checkmarkView.setVisibility(View.GONE);
		}
		setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// With a null listener, clicks have no effect.
		if (listener != null)
			listener.onColorSelected(color);
	}
}
