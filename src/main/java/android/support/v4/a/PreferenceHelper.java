package android.support.v4.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preference helpers over the default SharedPreferences, the same file that the preference
 * screens write, so a value set on a screen is read here under its key.
 */
public class PreferenceHelper {

    /**
     * Every helper reads and writes this one default file, so a key written here is the same key a
     * preference screen shows.
     */
    public static SharedPreferences getSharePreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getPreferenceBoolean(Context context, String key, boolean defValue) {
        return getSharePreference(context).getBoolean(key, defValue);
    }

    public static int getPreferenceInt(Context context, String key, int defValue) {
        return getSharePreference(context).getInt(key, defValue);
    }

    public static String getPreferenceString(Context context, String key, String defValue) {
        return getSharePreference(context).getString(key, defValue);
    }

    public static void setPreference(Context context, String key, String value) {
        // commit() writes synchronously, so a value set here can be read right away; its success
        // result is dropped.
        getSharePreference(context).edit().putString(key, value).commit();
    }

    public static void setPreference(Context context, String key, boolean value) {
        getSharePreference(context).edit().putBoolean(key, value).commit();
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dip at density 2.75 is 27.5,
        // plus 0.5 is 28.0, so 28.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
