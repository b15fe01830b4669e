/*
 * Handles the text screen's clicks by title and opens a colour dialog for the text colour entry.
 * The dialog holds a ColorPickerPalette filled with SettingsActivity.colors, with the stored
 * key_text_color marked. Picking a swatch writes the colour straight to the default preferences
 * and closes the dialog. ManiView reads the same key for its slide text.
 */
package com.evralio.app.optimizer.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.a.PreferenceHelper;

import com.evralio.app.optimizer.colorpicker.ColorPickerPalette;
import com.evralio.app.optimizer.colorpicker.ColorSwatch;
import com.evralio.app.optimizer.os8.lockscreen.R;

/**
 * The text screen: the 24-hour clock and the lock screen's text colour.
 */
public class SetTextActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPrefResource(R.xml.set_text);
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.pref_set_text));
        setBackTarget("back");
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference pref) {
        // Checkbox clicks are left to the preference framework, which stores their value itself;
        // only the other entries go to handlePreference by title.
        if (!(pref instanceof CheckBoxPreference)) {
            handlePreference(pref.getTitle().toString());
        }
        return super.onPreferenceTreeClick(preferenceScreen, pref);
    }

    @Override
    public void handlePreference(String key) {
        if ("back".equals(key)) {
            openActivityDelayed(SettingsActivity.class);
        } else if (getString(R.string.pref_text_color).equals(key)) {
            showColorDialog();
        }
    }

    private void showColorDialog() {
        ColorPickerPalette palette = new ColorPickerPalette(this);
        // Created before configure so that the listener can capture it and dismiss it after a
        // pick.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.pref_text_color)
                .setView(palette)
                .create();
        palette.configure(1, 4, new ColorSwatch.ColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                // commit writes synchronously, so the colour is stored by the time the dialog
                // closes.
                PreferenceHelper.getSharePreference(SetTextActivity.this).edit()
                        .putInt("key_text_color", color).commit();
                dialog.dismiss();
            }
        });
        // White is the default, the same one ManiView uses, so the marked swatch matches what the
        // lock screen shows when nothing is stored.
        palette.setColors(SettingsActivity.colors,
                PreferenceHelper.getPreferenceInt(this, "key_text_color", Color.WHITE));
        dialog.show();
    }
}
