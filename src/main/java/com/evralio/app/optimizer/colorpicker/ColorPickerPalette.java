/*
 * Lays out an array of colors as a table of swatches with a set number per row, putting a
 * checkmark on each swatch equal to selectedColor. setColors reads the column count, swatch size,
 * margin and listener from fields that configure sets, so configure must be called first. Rows
 * alternate direction, so the colors snake through the grid, and a short last row is padded with
 * blank cells.
 */
package com.evralio.app.optimizer.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evralio.app.optimizer.os8.lockscreen.R;

/**
 * A color picker custom view which creates a grid of color squares.
 */
public class ColorPickerPalette extends TableLayout {

    private int columns;
    private int swatchSize;
    private int margin;
    private ColorSwatch.ColorSelectListener listener;

    public ColorPickerPalette(Context context) {
        super(context);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors, int selectedColor) {
        if (colors == null) {
            return;
        }
        // Clearing first means a repeated call replaces the grid instead of appending to it.
        this.removeAllViews();
        int filledInRow = 0;
        int rowNum = 0;
        TableRow currentRow = createRow();
        for (final int color : colors) {
            ColorSwatch swatch =
                    new ColorSwatch(getContext(), color, color == selectedColor, listener);
            TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            addToRow(currentRow, swatch,rowNum);
            filledInRow++;
            // A full row is attached and a new one started; for example 7 colors in 3 columns fill
            // rows of 3 and 3 and leave 1 in the third row.
            if (filledInRow == columns) {
                addView(currentRow);
                currentRow = createRow();
                rowNum++;
                filledInRow = 0;
            }
        }
        // Create blank views to fill the row if the last row has not been filled.
        if (filledInRow > 0) {
            // Blank cells of the same size and margin keep the columns aligned; with 5 colors and
            // 3 columns the second row is odd, so 4 then 5 are inserted at the front giving [5,
            // 4], and the blank is then inserted before them as [blank, 5, 4].
            for (; filledInRow != columns; filledInRow++) {
                ImageView view = new ImageView(getContext());
                TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
                params.setMargins(margin, margin, margin, margin);
                view.setLayoutParams(params);
                addToRow(currentRow, view,rowNum);
            }
            addView(currentRow);
        }
    }
    
    // Even rows fill left to right, odd rows right to left.
    private static void addToRow(TableRow currentRow, View view,int rowNo)
    {
    	// Inserting at index 0 reverses the order, so colors a then b added to an odd row display
    	// as b, a.
    	if(rowNo%2 == 0)
    		currentRow.addView(view);
    	else
    		currentRow.addView(view, 0);
    }
    
    private TableRow createRow() {
        TableRow row = new TableRow(getContext());
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Takes effect only on the next setColors, as swatches already built keep their size and
     * listener.
     */
    public void configure(int choice, int columns, ColorSwatch.ColorSelectListener listener) {
        this.columns = columns;
        final Resources res = getResources();
        // Any choice other than 1 selects the smaller dimensions.
        if (choice == 1) {
            swatchSize = res.getDimensionPixelSize(R.dimen.color_select_max);
            margin = res.getDimensionPixelSize(R.dimen.color_margin_max);
        } else {
            swatchSize = res.getDimensionPixelSize(R.dimen.color_select_min);
            margin = res.getDimensionPixelSize(R.dimen.color_margin_min);
        }
        this.listener = listener;
    }
}
