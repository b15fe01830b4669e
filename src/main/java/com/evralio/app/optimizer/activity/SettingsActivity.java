/*
 * Main settings screen of the lock-screen app. It inflates the main preference XML, starts
 * LockService, places banner and StartApp ads, and dispatches preference taps by their title text.
 * Taps go through BaseActivity.navigateTo for portrait, non-promo entries, or straight to
 * handlePreference, which opens editors, store pages or the wallpaper chooser dialog. Chosen
 * images come back through onActivityResult, where they are sent to the Crop library. The cropped
 * file path, held in photoPath between the two calls, is saved under key_gallery or key_my_photo.
 * Lifecycle callbacks forward banner state codes to AdViewManager, and back in portrait asks for a
 * rating until the user has rated.
 */
package com.evralio.app.optimizer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.a.PreferenceHelper;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evralio.app.optimizer.ads.AdHelper;
import com.evralio.app.optimizer.ads.AdViewManager;
import com.evralio.app.optimizer.ads.MarketHelper;
import com.evralio.app.optimizer.os8.lockscreen.R;
import com.evralio.app.optimizer.service.LockService;
import com.soundcloud.android.crop.Crop;

import java.io.File;

public class SettingsActivity extends BaseActivity {

    /**
     * Created in onCreate; sendAdState skips it while it is null.
     */
    private AdViewManager adManager;
    /**
     * Output path of the crop in progress; onActivityResult stores this value rather than anything
     * from the result intent.
     */
    private String photoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These three setters must run before super.onCreate, because BaseActivity.onCreate reads
        // the ad flag, the up-arrow flag and the preference resource.
        enableAds(true);
        disableHomeUp(false);
        setPrefResource(R.xml.main_settings);
        super.onCreate(savedInstanceState);
        // finish() only schedules the close, so the rest of onCreate still runs.
        if (!AdHelper.isValid(this)) {
            this.finish();
        }

        // Dialog 3 lists these; the third entry exists only in portrait, matching the which == 2
        // branch in onCreateDialog.
        choices = portrait ? new String[]{getString(R.string.pref_ios_wallpaper), getString(R.string.pref_gallery_wallpaper), "More"}
                : new String[]{getString(R.string.pref_ios_wallpaper), getString(R.string.pref_gallery_wallpaper)};

        adManager = new AdViewManager();
        adManager.initStartApp(this, "YOUR_DEV_ID", "YOUR_APP_ID", !portrait);
        // Landscape and portrait use different layouts; the banner is only loaded into user_view
        // in portrait.
        setContentView(portrait ? R.layout.set_main : R.layout.set_land);

        MarketHelper.init(this);
        Intent intent = new Intent();
        intent.setClass(this, LockService.class);
        startService(intent);

        getActionBar().setDisplayUseLogoEnabled(true);

        Preference reviewPref = findPreference("key_review");
        Preference dayPref = findPreference("key_day");
        // Landscape drops the review and day entries; portrait relabels them with the fixed titles
        // that onPreferenceTreeClick and handlePreference match. If either preference is absent,
        // the portrait branch throws and the catch lets onCreate continue.
        try {
            if (!portrait) {
                getPreferenceScreen().removePreference(reviewPref);
                getPreferenceScreen().removePreference(dayPref);
            } else {
                reviewPref.setIcon(new BitmapDrawable(AdHelper.loadAssetBitmap(this, "Roboto.ttf")));
                reviewPref.setTitle("Applock Pro");
                dayPref.setTitle("Hot Apps");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ads load only when key_test is off and AdHelper allows ads; the banner needs portrait,
        // while the StartApp ad loads in both orientations.
        if (!PreferenceHelper.getPreferenceBoolean(this, "key_test", false) && AdHelper.canShowAds(this)) {
            if (portrait) {
                adManager.loadBanner(this, "YOUR_BANNER_AD_UNIT_ID", (LinearLayout) findViewById(R.id.user_view));
            }
            adManager.loadStartAppAd();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Gallery pick result (from the wallpaper dialog) is cropped to full screen as crop.jpg.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            Uri uri = result.getData();
            cropPhoto(uri, "crop.jpg");
        } else if (requestCode == Crop.REQUEST_CROP || requestCode == 3) {
            if (resultCode == RESULT_OK) {
                if (requestCode == Crop.REQUEST_CROP) {
                    PreferenceHelper.setPreference(this, "key_gallery", photoPath);
                } else if (requestCode == 3) {
                    PreferenceHelper.setPreference(this, "key_my_photo", photoPath);
                }
            } else if (resultCode == Crop.RESULT_ERROR) {
                // Crop reports failures through its own result code, with the throwable in the
                // result intent.
                Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Code 1 returns an index into Wallpaper.wallpaperIds (ten entries), defaulting to 0
            // when the extra is missing.
            int wallpaper = result.getIntExtra("extra_wallpaper", 0);
            Uri uri = AdHelper.getResourceUri(Wallpaper.wallpaperIds[wallpaper], getPackageName());
            cropPhoto(uri, "myphoto.jpg");
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Code 2 reads the image URI from the result data and crops it into the same square
            // photo file.
            Uri uri = result.getData();
            cropPhoto(uri, "myphoto.jpg");
        }
    }

    /**
     * Example: on a 1080x1920 screen, crop.jpg is cropped at aspect 1080:1920 and finishes with
     * REQUEST_CROP; myphoto.jpg uses a square of 200dp converted to pixels and finishes with code
     * 3.
     */
    private void cropPhoto(Uri source, String outName) {
        // Kept for onActivityResult, which saves it after the crop succeeds.
        photoPath = AdHelper.getFilePath(this, outName);
        Uri destination = Uri.fromFile(new File(AdHelper.getFilePath(this, outName)));
        int width, height;
        boolean isPhoto = outName.equals("myphoto.jpg");
        if (!isPhoto) {
            width = AdHelper.getScreenWidth(this);
            height = AdHelper.getScreenHeight(this);
        } else {
            width = height = PreferenceHelper.dip2px(this, 200.0F);
        }

        Crop crop = Crop.of(source, destination).withAspect(width, height);
        crop.start(this, isPhoto ? 3 : Crop.REQUEST_CROP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The banner state codes are 3 on destroy, 1 on pause and 2 on resume.
            sendAdState(3);
            // With the screen lock preference off and a password set, the stored password is reset
            // to an empty string.
            if (!PreferenceHelper.getPreferenceBoolean(this, "key_enable_screen_lock", true) && AdHelper.hasPassword(this)) {
                PreferenceHelper.setPreference(this, "key_passwords", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        sendAdState(1);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendAdState(2);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // Landscape always closes. Portrait shows the rate dialog (id 2) until key_start_rate is
        // set, and that dialog's buttons finish the activity themselves.
        if (!portrait) {
            adManager.handleBackPressed();
            super.onBackPressed();
        } else {
            if (!PreferenceHelper.getPreferenceBoolean(this, "key_start_rate", false)) {
                showDialog(2);
            } else {
                adManager.handleBackPressed();
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference pref) {
        // Preferences are dispatched by their displayed title, not their key; key_recommend taps
        // do nothing here.
        if (!"key_recommend".equals(pref.getKey())) {
            if (!(pref instanceof CheckBoxPreference)) {
                String key = pref.getTitle().toString();
                // The two promo titles set in onCreate bypass the interstitial path; in landscape
                // every entry does.
                if (portrait && (!"Applock Pro".equals(key) && !"Hot Apps".equals(key))) {
                    navigateTo(key);
                } else {
                    handlePreference(key);
                }
            } else if (pref.getTitle().equals(getString(R.string.pref_enable_screen_screen))) {
                Intent lockService = new Intent(this, LockService.class);
                boolean isCheck = ((CheckBoxPreference) pref).isChecked();
                if (isCheck) {
                    startService(lockService);
                } else {
                    stopService(lockService);
                }
            }
        }
        // Always defers to the framework so nested screens and preference intents still open.
        return super.onPreferenceTreeClick(preferenceScreen, pref);
    }

    @Override
    public final void handlePreference(String key) {
        if (getString(R.string.pref_preview).equals(key)) {
            final Intent lockService = new Intent(SettingsActivity.this, LockService.class);
            lockService.putExtra("extra_pre_cmd", true);
            lockService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(lockService);
        } else if (getString(R.string.pref_disable_screen_title).equals(key)) {
            Intent intent = new Intent();
            intent.setAction(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
            startActivity(intent);
        } else if (getResources().getString(R.string.pref_set_password).equals(key)) {
            AdHelper.openActivity(this, SetPswActivity.class, false);
        } else if (getResources().getString(R.string.pref_share_to_title).equals(key)) {
            MarketHelper.shareApp(this);
        } else if (getResources().getString(R.string.pref_rate_in_store).equals(key)) {
            // Setting key_start_rate stops onBackPressed from showing the rate dialog again.
            PreferenceHelper.setPreference(this, "key_start_rate", true);
            MarketHelper.rateApp(this);
        } else if (getResources().getString(R.string.more_app).equals(key)) {
            MarketHelper.openMoreApps(this, portrait);
        } else if ("Applock Pro".equals(key)) {
            MarketHelper.openMarket(this, "com.example.applock.pro");
        } else if ("Hot Apps".equals(key)) {
            // The Hot Apps entry only shows the StartApp interstitial, and only when AdHelper
            // allows ads.
            if (AdHelper.canShowAds(this)) {
                adManager.showInterstitial();
            }
        } else if (getString(R.string.pref_set_photo).equals(key)) {
            AdHelper.openActivity(this, SetPhotoActivity.class, false);
        } else if (getString(R.string.pref_set_text).equals(key)) {
            AdHelper.openActivity(this, SetTextActivity.class, false);
        } else if (getString(R.string.pref_set_wallpaper).equals(key)) {
            // Dialog 3 is the wallpaper source chooser built in onCreateDialog.
            showDialog(3);
        }

    }

    private void sendAdState(int state) {
        if (adManager != null)
            adManager.setBannerState(state);
    }


    /**
     * Filled in onCreate, before any dialog can be built.
     */
    private String[] choices;

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        final SettingsActivity activity = this;
        switch (id) {
            case 2:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dlg_rate_title)
                        .setMessage(R.string.dlg_msg)
                        .setPositiveButton(R.string.dlg_rate_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Rating marks key_start_rate, opens the store and closes the
                                // screen; the negative button only closes it, so the prompt
                                // returns on the next back press in a later session.
                                PreferenceHelper.setPreference(activity, "key_start_rate", true);
                                MarketHelper.rateApp(activity);
                                activity.finish();
                            }
                        })
                        .setNegativeButton(R.string.dlg_latter_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                activity.finish();
                            }
                        }).create();
                break;
            case 3:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.pref_set_photo)
                        .setSingleChoiceItems(choices, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 opens the built-in wallpaper chooser, 1 picks an image
                                // for the crop flow in onActivityResult, and 2 only appears in
                                // portrait.
                                dialog.dismiss();
                                switch (which) {
                                    case 0:
                                        AdHelper.openActivity(activity, Wallpaper.class, false);
                                        break;
                                    case 1:
                                        Crop.pickImage(activity, Crop.REQUEST_PICK);
                                        break;
                                    case 2:
                                        MarketHelper.openMoreApps(activity, portrait);
                                    default:
                                        break;
                                }
                            }
                        }).create();
                break;
            default:
                break;
        }
        return dialog;
    }


    /**
     * Sixteen fully opaque colors, starting with white and ending with black.
     */
    public static final int[] colors = {Color.WHITE, Color.BLUE, Color.RED, 0xffff4500,
            Color.YELLOW, 0xff00c7ff, 0xffffa500, 0xff00ffff,
            0xff00ff00, 0xffff1493, 0xffff00ff, 0xffff7f50,
            0xffda70d6, 0xff4169e1, 0xffcccccc, Color.BLACK};


}
