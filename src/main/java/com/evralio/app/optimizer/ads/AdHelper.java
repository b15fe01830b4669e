package com.evralio.app.optimizer.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.a.PreferenceHelper;
import android.text.format.DateFormat;
import android.view.WindowManager;
import android.widget.Toast;

import com.evralio.app.optimizer.lib.HenryLib;
import com.evralio.app.optimizer.os8.lockscreen.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/**
 * Static helpers shared by the screens, the overlay and the service.
 */
public final class AdHelper {

    /**
     * The one interstitial that every screen shares.
     */
    public static final InterstitialManager interstitial = new InterstitialManager();

    /**
     * The 24-hour pattern, e.g. 21:05.
     */
    public static final String format24Hours = "HH:mm";

    private AdHelper() {
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Ads are asked for only with an active network connection.
     */
    public static boolean canShowAds(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // There is no active network when info is null, so no ads.
        return info != null && info.isConnected();
    }

    /**
     * True when the app runs under the package that its resources were built for; otherwise the
     * warning is shown.
     */
    public static boolean isValid(Context context) {
        // The package name at run time is compared with the package R was built in. Under any
        // other application id they differ, the warning toast shows, and the result is false.
        if (context.getPackageName().equals(R.class.getPackage().getName())) {
            return true;
        }
        Toast.makeText(context, HenryLib.getWarn(), Toast.LENGTH_LONG).show();
        return false;
    }

    public static void openActivity(Activity activity, Class<?> clazz, boolean finish) {
        activity.startActivity(new Intent(activity, clazz));
        if (finish) {
            activity.finish();
        }
    }

    public static Bitmap loadAssetBitmap(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            // The stream is closed on every path. decodeStream returns null for data it cannot
            // decode, rather than throwing.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public static Uri getResourceUri(int resId, String packageName) {
        return Uri.parse("android.resource://" + packageName + "/" + resId);
    }

    public static String getFilePath(Context context, String name) {
        // This is the app's private files directory. The same name always gives the same path, so
        // saving again overwrites the file.
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean hasPassword(Context context) {
        // A missing key and an empty string both mean no password.
        return !PreferenceHelper.getPreferenceString(context, "key_passwords", "").isEmpty();
    }

    /**
     * 1 when a password is set (the PIN pad), 0 otherwise (slide to unlock).
     */
    public static int getLockType(Context context) {
        return hasPassword(context) ? 1 : 0;
    }

    /**
     * The numbers 0 to count - 1 in a random order.
     */
    public static Integer[] shuffleDigits(int count) {
        Integer[] digits = new Integer[count];
        for (int i = 0; i < count; i++) {
            digits[i] = i;
        }
        // Arrays.asList is backed by the array, so shuffling the list reorders digits itself. A
        // count of 0 gives an empty array; a negative count throws NegativeArraySizeException.
        Collections.shuffle(Arrays.asList(digits));
        return digits;
    }

    /**
     * The channel named by the manifest's meta-data "channel".
     */
    public static String getChannel(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty channel.
            return "";
        }
    }

    /**
     * The package that installed this app, or null.
     */
    public static String getStore(Context context) {
        // Null when no installer is recorded, for example for an app installed over adb.
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /**
     * From Android O the overlay can no longer be drawn above the keyguard, so the keyguard is
     * disabled there instead.
     */
    public static boolean shouldDisableKeyguard() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAnimationEnabled(Context context) {
        // A scale of 0 means the user turned window animations off. A missing setting counts as 1,
        // that is, on.
        return Settings.System.getFloat(context.getContentResolver(),
                Settings.System.WINDOW_ANIMATION_SCALE, 1.0f) != 0.0f;
    }

    /**
     * A full-screen overlay that leaves key events, such as back, to LockerActivity behind it.
     */
    public static int getWindowFlags(Context context) {
        return WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
    }

    @SuppressWarnings("deprecation")
    public static int getWindowType() {
        // From O, TYPE_APPLICATION_OVERLAY is the overlay type left to apps. Earlier versions use
        // TYPE_SYSTEM_ERROR, which is drawn above the status bar.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }

    public static Typeface getClockTypeface(Context context) {
        return Typeface.create("sans-serif-thin", Typeface.NORMAL);
    }

    public static Typeface getTextTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    /**
     * The lock screen's date line, such as "Monday, March 2".
     */
    public static CharSequence formatDate(Calendar calendar, Context context) {
        // The order of the fields is fixed. Day and month names follow the default locale.
        return DateFormat.format("EEEE, MMMM d", calendar);
    }
}
