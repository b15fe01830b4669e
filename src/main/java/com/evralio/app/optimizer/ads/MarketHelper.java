/*
 * Builds store links from a package name and opens them with ACTION_VIEW. The market scheme is
 * tried first, and the web address is used when no app handles it. init must run before shareApp,
 * because shareApp sends the link that init stores.
 */
package com.evralio.app.optimizer.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store links: sharing the app, rating it, and the publisher's other apps.
 */
public final class MarketHelper {
    private static final String WEB_PAGE = "https://play.google.com/store/apps/details?id=";
    private static final String PUBLISHER = "YOUR_PUBLISHER_NAME";
    /**
     * Set only by init; until then shareApp sends null as its text.
     */
    private static String appLink;

    private MarketHelper() {
    }

    public static void init(Context context) {
        appLink = WEB_PAGE + context.getPackageName();
    }

    public static void shareApp(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, appLink);
        activity.startActivity(Intent.createChooser(send, null));
    }

    public static void rateApp(Activity activity) {
        openMarket(activity, activity.getPackageName());
    }

    /**
     * The package's page in the store app, or on the web when no store app answers.
     */
    public static void openMarket(Activity activity, String packageName) {
        open(activity, "market://details?id=" + packageName, WEB_PAGE + packageName);
    }

    public static void openMoreApps(Activity activity, boolean portrait) {
        open(activity, "market://search?q=pub:" + PUBLISHER,
                "https://play.google.com/store/search?q=pub:" + PUBLISHER);
    }

    private static void open(Activity activity, String marketUri, String webUri) {
        try {
            // startActivity throws ActivityNotFoundException when nothing handles the market Uri,
            // which triggers the web fallback; if the web Uri has no handler either, that second
            // exception propagates.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }
}
