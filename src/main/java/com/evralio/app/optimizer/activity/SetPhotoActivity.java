/*
 * Routes clicks on this preference screen by their titles and chains what comes back into a crop.
 * A built-in picture or a gallery image returns in onActivityResult and goes to the crop library.
 * When the crop succeeds, the output file's path is saved, and ManiView later loads the photo from
 * that path. A crop error is shown as a toast, and any other result that is not OK changes
 * nothing.
 */
package com.evralio.app.optimizer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.a.PreferenceHelper;
import android.widget.Toast;

import com.evralio.app.optimizer.ads.AdHelper;
import com.evralio.app.optimizer.os8.lockscreen.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * The photo screen: a built-in picture (request 1) or one from the gallery (request 2), cropped
 * square (request 3) to myphoto.jpg and stored as key_my_photo.
 */
public class SetPhotoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPrefResource(R.xml.set_photo);
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.pref_set_photo));
        setBackTarget("back");
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference pref) {
        // The title, not the key, is passed on, so handlePreference compares titles against the
        // string resources.
        handlePreference(pref.getTitle().toString());
        return super.onPreferenceTreeClick(preferenceScreen, pref);
    }

    @Override
    public void handlePreference(String key) {
        if ("back".equals(key)) {
            openActivityDelayed(SettingsActivity.class);
        } else if (getString(R.string.pref_ios_wallpaper).equals(key)) {
            // The extra puts Wallpaper in pick mode, where it returns the chosen index instead of
            // saving it.
            startActivityForResult(new Intent(this, Wallpaper.class).putExtra("extra_wallpaper", 0), 1);
        } else if (getString(R.string.pref_gallery_wallpaper).equals(key)) {
            Crop.pickImage(this, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Computed for every result, because the same path is both the crop's output and the value
        // that request 3 stores.
        String photoPath = AdHelper.getFilePath(this, "myphoto.jpg");
        // The crop error is checked before RESULT_OK; any other code that is not OK, such as a
        // cancelled pick, returns here.
        if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        } else if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == 3) {
            PreferenceHelper.setPreference(this, "key_my_photo", photoPath);
        } else if (requestCode == 1 || requestCode == 2) {
            // For request 1 the returned index picks a built-in drawable, e.g. 3 gives the
            // resource Uri of wallpaperIds[3], and a missing extra falls back to 0.
            Uri source = requestCode == 2 ? result.getData() : AdHelper.getResourceUri(
                    Wallpaper.wallpaperIds[result.getIntExtra("extra_wallpaper", 0)], getPackageName());
            // 200 dp in pixels, e.g. at density 2.0 it is (int) (200 × 2 + 0.5) = 400; the equal x
            // and y make the crop square.
            int size = PreferenceHelper.dip2px(this, 200.0F);
            // Request 3 routes the crop's result back to the branch above that stores photoPath.
            Crop.of(source, Uri.fromFile(new File(photoPath))).withAspect(size, size).start(this, 3);
        }
    }
}
