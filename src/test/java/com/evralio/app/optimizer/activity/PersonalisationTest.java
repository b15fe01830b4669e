/*
 * Drives the personalisation screens end to end under Robolectric. Clicks are made by preference
 * title through SettingsActivityTest.click, and dialogs and started activities are read back
 * through shadows. Each outcome is checked as a value in the default SharedPreferences that
 * PreferenceHelper reads. Results for startActivityForResult are fed back with receiveResult, so
 * each step of a pick-then-crop chain is asserted before the next one starts.
 */
package com.evralio.app.optimizer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.support.v4.a.PreferenceHelper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TableRow;

import com.evralio.app.optimizer.ads.AdHelper;
import com.evralio.app.optimizer.colorpicker.ColorPickerPalette;
import com.evralio.app.optimizer.colorpicker.ColorSwatch;
import com.evralio.app.optimizer.os8.lockscreen.R;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.evralio.app.optimizer.activity.SettingsActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalisationTest {
    /**
     * Shares its default preferences with every activity built here, so a value saved by a screen
     * can be read back through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs the main looper's queued tasks, so work posted by a dialog button has finished
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enterPassword(SetPswActivity activity, String text) {
        // Typing into the EditText and pressing the positive button sends the text through
        // onPreferenceChange, as a user's entry would.
        click(activity, "Password (four digits)");
        EditTextPreference password = (EditTextPreference) activity.findPreference("key_passwords");
        password.getEditText().setText(text);
        ((AlertDialog) password.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void passwordTakesExactlyFourDigitsAndBackReturnsToSettings() {
        SetPswActivity activity = Robolectric.buildActivity(SetPswActivity.class).setup().get();
        assertEquals("Set password", activity.getTitle().toString());
        // 12a4 has four characters, but one is a letter, so [0-9]{4} rejects it: the rule toast
        // shows, and a read with a null default stays null.
        enterPassword(activity, "12a4");
        assertEquals("The password must be four digits", ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceHelper.getPreferenceString(app, "key_passwords", null));
        enterPassword(activity, "1234");
        assertEquals("1234", PreferenceHelper.getPreferenceString(app, "key_passwords", null));

        // SettingsActivity is not started at once; it appears only after the looper advances 100
        // ms.
        activity.onBackPressed();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textColourDialogMarksTheCurrentColourAndStoresThePick() {
        SetTextActivity activity = Robolectric.buildActivity(SetTextActivity.class).setup().get();
        click(activity, "Text colour");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The palette's first child is its first row of swatches.
        TableRow first = (TableRow) ((ColorPickerPalette) shadowOf(dialog).getView()).getChildAt(0);
        // With nothing stored, the default white is expected on the first swatch's checkmark,
        // while the third swatch stays unmarked.
        assertEquals(View.VISIBLE, first.getChildAt(0).findViewById(R.id.color_picker_checkmark).getVisibility());
        assertEquals(View.GONE, first.getChildAt(2).findViewById(R.id.color_picker_checkmark).getVisibility());
        // Different filters on the two swatches' first layers show that they do not share one
        // drawable state.
        assertNotEquals(swatchFilter(first, 0), swatchFilter(first, 2));
        // The third swatch is expected to hold Color.RED; a click stores it and closes the dialog.
        first.getChildAt(2).performClick();
        assertEquals(Color.RED, PreferenceHelper.getPreferenceInt(app, "key_text_color", 0));
        assertFalse(dialog.isShowing());
    }

    private static ColorFilter swatchFilter(TableRow row, int index) {
        ImageView swatch = (ImageView) row.getChildAt(index).findViewById(R.id.color_picker_swatch);
        return ((LayerDrawable) swatch.getDrawable()).getDrawable(0).getColorFilter();
    }

    @Test
    public void paletteRowsSnakeAndTheLastRowIsFilledWithBlanks() {
        final List<Integer> picked = new ArrayList<>();
        ColorPickerPalette palette = new ColorPickerPalette(app);
        palette.configure(0, 3, new ColorSwatch.ColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                picked.add(color);
            }
        });
        // Five colours in rows of three give two rows: 10, 11, 12 first, then the second row
        // reversed as a blank, 14, 13.
        palette.setColors(new int[]{10, 11, 12, 13, 14}, 13);
        assertEquals(2, palette.getChildCount());
        TableRow second = (TableRow) palette.getChildAt(1);
        // The blank comes first in the reversed row, so the filled cells sit at its right end.
        assertFalse(second.getChildAt(0) instanceof ColorSwatch);
        for (int row = 0; row < 2; row++) {
            TableRow cells = (TableRow) palette.getChildAt(row);
            for (int i = 0; i < 3; i++) {
                // Every cell is clicked, blanks included, but only swatches report, so picked
                // records the colours in their visual order.
                cells.getChildAt(i).performClick();
            }
        }
        assertEquals(List.of(10, 11, 12, 14, 13), picked);
    }

    @Test
    public void photoFromABuiltInPictureOrTheGalleryIsCroppedSquareAndStored() {
        SetPhotoActivity activity = Robolectric.buildActivity(SetPhotoActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The built-in pictures entry opens Wallpaper in pick mode with request 1.
        click(activity, "Built-in pictures");
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertTrue(pick.intent.hasExtra("extra_wallpaper"));
        // Returning index 3 should make the crop source the resource Uri of wallpaper3, which is
        // checked below.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("extra_wallpaper", 3));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        assertEquals(AdHelper.getResourceUri(R.drawable.wallpaper3, app.getPackageName()), crop.intent.getData());
        int size = PreferenceHelper.dip2px(app, 200);
        assertEquals(size, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(size, crop.intent.getIntExtra("aspect_y", 0));
        String photo = new File(app.getFilesDir(), "myphoto.jpg").getPath();
        // The crop writes to myphoto.jpg in the files directory, the same path that the OK result
        // stores.
        assertEquals(Uri.fromFile(new File(photo)), Crop.getOutput(crop.intent));
        // An OK result for request 3 stores the path; the result Intent itself is never read.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(photo, PreferenceHelper.getPreferenceString(app, "key_my_photo", null));

        click(activity, "Gallery");
        pick = shadow.getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        Uri picture = Uri.parse("content://media/picture/7");
        // For a gallery pick, the result's data Uri becomes the crop source as it is.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        crop = shadow.getNextStartedActivityForResult();
        assertEquals(picture, crop.intent.getData());
        // Crop.RESULT_ERROR with an error extra shows that exception's message as a toast.
        shadow.receiveResult(crop.intent, Crop.RESULT_ERROR, new Intent().putExtra("error", new RuntimeException("no room")));
        assertEquals("no room", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void builtInWallpaperOkSavesItWhileCancelChangesNothing() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // An old gallery path is stored first, so the test can see that saving a built-in
        // wallpaper clears it.
        PreferenceHelper.setPreference(app, "key_gallery", "/old/crop.jpg");
        click(settings, "Set wallpaper");
        // Item 0 chooses the built-in pictures, which are started as a plain activity rather than
        // for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent open = shadowOf(app).getNextStartedActivity();
        Wallpaper wallpaper = Robolectric.buildActivity(Wallpaper.class, open).setup().get();
        Gallery gallery = (Gallery) wallpaper.findViewById(R.id.gallery);
        // Gallery position 10007 is expected to save wallpaper index 7.
        gallery.setSelection(10007);
        wallpaper.findViewById(R.id.ok).performClick();
        assertEquals(7, PreferenceHelper.getPreferenceInt(app, "key_wallpaper", 0));
        // key_gallery is emptied, so ManiView falls back to the key_wallpaper index.
        assertEquals("", PreferenceHelper.getPreferenceString(app, "key_gallery", null));
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wallpaper.isFinishing());

        // A second Wallpaper built from the same Intent checks cancel: its selection is dropped, 7
        // stays stored and no activity starts.
        Wallpaper cancelled = Robolectric.buildActivity(Wallpaper.class, open).setup().get();
        ((Gallery) cancelled.findViewById(R.id.gallery)).setSelection(10002);
        cancelled.findViewById(R.id.cancel).performClick();
        assertEquals(7, PreferenceHelper.getPreferenceInt(app, "key_wallpaper", 0));
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wallpaperInPickModeReturnsTheIndexAndSavesNothing() {
        // With extra_wallpaper in the Intent, OK returns the index as the result and writes no
        // preference.
        Wallpaper wallpaper = Robolectric.buildActivity(Wallpaper.class,
                new Intent(app, Wallpaper.class).putExtra("extra_wallpaper", 0)).setup().get();
        ((Gallery) wallpaper.findViewById(R.id.gallery)).setSelection(10004);
        wallpaper.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(wallpaper).getResultCode());
        assertEquals(4, shadowOf(wallpaper).getResultIntent().getIntExtra("extra_wallpaper", -1));
        // contains is used because a read with a default could not tell whether anything was
        // written.
        assertFalse(PreferenceHelper.getSharePreference(app).contains("key_wallpaper"));
    }

    @Test
    public void galleryWallpaperIsCroppedToTheScreenAndStored() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "Set wallpaper");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity shadow = shadowOf(settings);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The gallery wallpaper uses the crop library's own request codes, unlike the 2 and 3 that
        // SetPhotoActivity uses.
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // The aspect is the screen's width and height in pixels, so the cropped picture fills the
        // screen.
        assertEquals(AdHelper.getScreenWidth(app), crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(AdHelper.getScreenHeight(app), crop.intent.getIntExtra("aspect_y", 0));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The crop's output, crop.jpg in the files directory, becomes key_gallery, which ManiView
        // prefers over the built-in index.
        assertEquals(new File(app.getFilesDir(), "crop.jpg").getPath(), PreferenceHelper.getPreferenceString(app, "key_gallery", null));
    }
}
