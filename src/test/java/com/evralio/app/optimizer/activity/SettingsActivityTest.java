/*
 * Robolectric tests that drive SettingsActivity by building it, tapping its list entries by title
 * and then reading what the shadow application recorded: started and stopped services, started
 * activities, stored preferences, toasts and dialogs. Each test builds its own activity, and
 * open() drains the service starts made during creation so later checks see only starts caused by
 * a tap. Preferences written through PreferenceHelper stay for the rest of a test, which the
 * back-button test relies on when it opens a second screen after rating. click is public and
 * static so LockScreenTest can reuse it.
 */
package com.evralio.app.optimizer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.a.PreferenceHelper;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evralio.app.optimizer.ads.AdHelper;
import com.evralio.app.optimizer.os8.lockscreen.R;
import com.evralio.app.optimizer.service.LockService;
import com.evralio.app.optimizer.widget.ScreenAppWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow keeps started and stopped intents in queues; each getNext call removes and
     * returns the oldest one, or null when the queue is empty.
     */
    private final ShadowApplication shadowApp = shadowOf(app);

    /** Taps the entry with this title, as the list would, and lets the main thread run. */
    public static void click(PreferenceActivity activity, String title) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf turns a null title into "null" instead of throwing, and the loop
            // stops at the first entry whose title matches.
            if (title.equals(String.valueOf(((Preference) adapter.getItem(i)).getTitle()))) {
                // Only the position matters here: PreferenceActivity's item listener maps position
                // i to the Preference at that index, so a null view is enough.
                list.performItemClick(null, i, i);
                // Work that the tap posts to the main thread runs before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A renamed or removed title makes the test fail here instead of passing without tapping
        // anything.
        fail("no entry " + title);
    }

    private SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The empty body is intended: each call removes one queued start until none remain, so a
        // later getNextStartedService returns the start made by a tap.
        while (shadowApp.getNextStartedService() != null) {
            // drops the start that opening the screen makes
        }
        return activity;
    }

    private Intent nextStarted() {
        // Removes the oldest started-activity intent, so consecutive calls read taps in the order
        // they happened.
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void opensWithItsEntriesAndTheBannerWhoseStateFollowsTheScreen() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        ListAdapter entries = activity.getListView().getAdapter();
        // Portrait shows 12 entries with the promo at index 10; the landscape test expects 10.
        assertEquals(12, entries.getCount());
        assertEquals("Applock Pro", String.valueOf(((Preference) entries.getItem(10)).getTitle()));
        TextView banner = (TextView) ((LinearLayout) activity.findViewById(R.id.user_view)).getChildAt(0);
        // The banner text tracks the lifecycle: "Ad" while resumed, "Ad (paused)" after pause, and
        // empty after destroy.
        assertEquals("Ad", banner.getText().toString());
        controller.pause();
        assertEquals("Ad (paused)", banner.getText().toString());
        controller.resume();
        assertEquals("Ad", banner.getText().toString());
        controller.pause().stop().destroy();
        assertEquals("", banner.getText().toString());
    }

    @Test
    public void enableCheckboxStopsAndStartsTheLockService() {
        SettingsActivity activity = open();
        click(activity, "Enable lock screen");
        // The checkbox starts checked, so the first tap stores false and stops the service; the
        // read defaults to true, so a missing key would fail this check.
        assertFalse(PreferenceHelper.getPreferenceBoolean(app, "key_enable_screen_lock", true));
        assertEquals(LockService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        click(activity, "Enable lock screen");
        // Reading with a false default proves that the second tap really stored true.
        assertTrue(PreferenceHelper.getPreferenceBoolean(app, "key_enable_screen_lock", false));
        assertEquals(LockService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void plainEntryShowsTheInterstitialFirstThenRunsItsAction() {
        SettingsActivity activity = open();
        // The interstitial is a static field on AdHelper, so one ad serves the whole screen;
        // tapping an entry uses it up.
        assertTrue(AdHelper.interstitial.isAdLoaded());
        click(activity, "Disable system lock");
        assertFalse(AdHelper.interstitial.isAdLoaded());
        // The entry's own intent is recorded only after the ad step has run.
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, nextStarted().getAction());
        // With the ad used up, the next entry runs at once.
        click(activity, "Set password");
        assertEquals(SetPswActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void shareRateAndMoreAppsOpenTheStore() {
        SettingsActivity activity = open();
        click(activity, "Share");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT; the shared text ends with the
        // store id of this package.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app.getPackageName()));
        click(activity, "Rate in store");
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
        // Rating stores key_start_rate, the flag the back-button test uses to skip the rate
        // dialog.
        assertTrue(PreferenceHelper.getPreferenceBoolean(app, "key_start_rate", false));
        click(activity, "More apps");
        assertTrue(nextStarted().getDataString().startsWith("market://search?q=pub:"));
        click(activity, "Applock Pro");
        assertEquals("market://details?id=com.example.applock.pro", nextStarted().getDataString());
    }

    @Test
    public void hotAppsShowsTheStartAppInterstitial() {
        click(open(), "Hot Apps");
        assertEquals("StartApp ad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backShowsTheRateDialogUntilRated() {
        SettingsActivity activity = open();
        // While key_start_rate is unset, back opens the rate dialog instead of finishing.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's click handling may be posted, so the looper runs before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(PreferenceHelper.getPreferenceBoolean(app, "key_start_rate", false));
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());

        // A second screen in the same test sees the stored rating flag, so back finishes at once
        // with no dialog.
        SettingsActivity rated = open();
        rated.onBackPressed();
        assertTrue(rated.isFinishing());
    }

    @Test
    public void leavingWithTheLockDisabledClearsThePassword() {
        PreferenceHelper.setPreference(app, "key_passwords", "1234");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The lock is turned off after the screen is already open, so only the teardown sees the
        // change and empties the stored password.
        PreferenceHelper.setPreference(app, "key_enable_screen_lock", false);
        controller.pause().stop().destroy();
        assertEquals("", PreferenceHelper.getPreferenceString(app, "key_passwords", null));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeDropsThePromosAndRunsEntriesWithoutAnAd() {
        SettingsActivity activity = open();
        // In landscape the review promo is absent and the list has two fewer entries than in
        // portrait (10 instead of 12).
        assertNull(activity.findPreference("key_review"));
        assertEquals(10, activity.getListView().getAdapter().getCount());
        click(activity, "Preview");
        // No interstitial runs first here; the tap starts the service directly with extra_pre_cmd
        // set to true.
        Intent preview = shadowApp.getNextStartedService();
        assertTrue(preview.getBooleanExtra("extra_pre_cmd", false));
    }

    @Test
    public void widgetUpdateMakesEachWidgetOpenTheSettings() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating two widgets runs the provider's update, which gives each widget's widget_id
        // view a click intent that opens SettingsActivity.
        int[] ids = shadowOf(manager).createWidgets(ScreenAppWidgetProvider.class, R.layout.widget, 2);
        for (int id : ids) {
            shadowOf(manager).getViewFor(id).findViewById(R.id.widget_id).performClick();
            assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }
}
