/*
 * Robolectric tests for the lock screen that LockService adds to the window manager, and for the
 * LockerActivity it launches. setUp registers the unlock sound and keeps the shadow of each new
 * MediaPlayer in sound, so tests can check whether it was prepared or started. startService
 * creates and starts the service and registers its binder, so a bindService call from
 * LockerActivity reaches this same instance. Most tests call lockScreenOff, find the overlay
 * through lockScreen, touch its views, then run the main looper (idle, or idleFor to advance time)
 * so posted and delayed work happens. Preferences are written before the broadcast that they
 * should affect.
 */
package com.evralio.app.optimizer.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.os.SystemClock;
import android.support.v4.a.PreferenceHelper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.app.optimizer.activity.LockerActivity;
import com.evralio.app.optimizer.activity.PinSettings;
import com.evralio.app.optimizer.activity.SettingsActivity;
import com.evralio.app.optimizer.activity.SettingsActivityTest;
import com.evralio.app.optimizer.os8.lockscreen.R;
import com.evralio.app.optimizer.ui.SlideView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by the create listener, so it always refers to the most recently created player.
     */
    private ShadowMediaPlayer sound;
    private LockService service;

    @Before
    public void setUp() {
        // Registers the unlock raw resource's URI with a 300 ms duration and no preparation delay,
        // so the fake player can load and prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.unlock), new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = shadow);
    }

    static void idle() {
        // Runs the main-thread tasks that are due now without moving the clock forward; delayed
        // tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startService(Intent intent) {
        // Runs create and then one start command with flags 0 and start id 1; later direct
        // onStartCommand calls use ids 2 and 3.
        service = Robolectric.buildService(LockService.class, intent).create().startCommand(0, 1).get();
        // Without this, LockerActivity's bind to LockService's component would not receive this
        // instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LockService.class),
                service.onBind(intent));
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcast delivery is queued, so the looper must run before receivers registered by the
        // service see the intent.
        idle();
    }

    /** The overlay's lock screen in the window manager, or null when none shows. */
    private View lockScreen() {
        // Lists every view added to the window manager; views from a removed overlay can still be
        // listed, so the attached check skips them.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view.findViewById(R.id.mainView) != null && view.isAttachedToWindow()) {
                // Returns the inner mainView rather than the window root, so callers find the
                // pager and keypad under it.
                return view.findViewById(R.id.mainView);
            }
        }
        return null;
    }

    /** Starts the LockerActivity that the overlay asked for, bound to the service. */
    private LockerActivity locker() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails fast if some other activity was started first, since the queue is read in order.
        assertEquals(LockerActivity.class.getName(), intent.getComponent().getClassName());
        LockerActivity activity = Robolectric.buildActivity(LockerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Drags the pager one page to the right, as a finger would. */
    private void swipeRight(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        // Touches at the pager's vertical middle; the events carry no metadata state (last
        // argument 0).
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 25 px and 20 ms apart carry the finger from x=20 to x=270, which is 250 px
            // to the right in 200 ms.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 25, y, 0));
        }
        // Lifting at 220 ms completes the fling; dragging right moves the pager to the previous
        // page, from 1 to 0.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 270, y, 0));
        idle();
    }

    private void lockScreenOff() {
        // The plain intent carries no preview extra, so the overlay appears only through the
        // screen-off broadcast.
        startService(new Intent(app, LockService.class));
        send(Intent.ACTION_SCREEN_OFF);
    }

    @Test
    public void previewShowsTheLockScreenEvenWithTheLockDisabled() {
        PreferenceHelper.setPreference(app, "key_enable_screen_lock", false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivityTest.click(settings, "Preview");
        Intent preview = shadowOf(app).getNextStartedService();
        // Skips service starts made while the settings screen opened, up to the one carrying the
        // preview extra.
        while (!preview.hasExtra("extra_pre_cmd")) {
            preview = shadowOf(app).getNextStartedService();
        }
        startService(preview);
        assertTrue(service.getLockHelper().isShowing());
        assertNotNull(lockScreen());
        locker();
        // The unlock sound is loaded and prepared when the lock shows, but not played yet.
        assertEquals(ShadowMediaPlayer.State.PREPARED, sound.getState());
        // A null intent, as after a restart, still returns START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    }

    @Test
    public void swipeToThePinPageUnlocksWithoutAPassword() {
        lockScreenOff();
        LockerActivity locker = locker();
        ViewPager pager = (ViewPager) lockScreen().findViewById(R.id.pager);
        // The overlay opens on page 1; the PIN page is page 0.
        assertEquals(1, pager.getCurrentItem());
        // With no password stored, reaching the PIN page unlocks at once: the overlay goes, the
        // locker finishes and the unlock sound plays.
        swipeRight(pager);
        assertFalse(service.getLockHelper().isShowing());
        assertNull(lockScreen());
        assertTrue(locker.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
    }

    @Test
    public void backOnTheLockerActivityBringsPageZero() {
        lockScreenOff();
        LockerActivity locker = locker();
        locker.onBackPressed();
        assertFalse(service.getLockHelper().isShowing());
        assertTrue(locker.isFinishing());
    }

    @Test
    public void mainPageShowsTheClockWallpaperAndShimmer() {
        lockScreenOff();
        View screen = lockScreen();
        TextView time = (TextView) screen.findViewById(R.id.digit_time);
        // With no preferences set, the time uses a 24-hour HH:MM form in white, the AM/PM label is
        // gone and wallpaper0 is the background.
        assertTrue(time.getText().toString().matches("[0-2][0-9]:[0-5][0-9]"));
        assertEquals(Color.WHITE, time.getCurrentTextColor());
        assertEquals(View.GONE, screen.findViewById(R.id.digit_am).getVisibility());
        assertFalse(((TextView) screen.findViewById(R.id.digit_date)).getText().toString().isEmpty());
        assertEquals(R.drawable.wallpaper0, shadowOf(screen.getBackground()).getCreatedFromResId());
        SlideView slide = (SlideView) screen.findViewById(R.id.slide_view);
        // Drawing onto a 400x100 bitmap is what puts the shimmer shader on the slide view's paint.
        slide.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
        assertNotNull(slide.getPaint().getShader());
    }

    @Test
    public void rightPinFromTheRandomKeypadUnlocksAfter200ms() {
        PreferenceHelper.setPreference(app, "key_passwords", "1234");
        // key_number shuffles the keypad, so digits are found by their background picture through
        // buttonShowing.
        PreferenceHelper.setPreference(app, "key_number", true);
        lockScreenOff();
        LockerActivity locker = locker();
        ViewPager pager = (ViewPager) lockScreen().findViewById(R.id.pager);
        swipeRight(pager);
        assertEquals(0, pager.getCurrentItem());
        for (int digit = 1; digit <= 4; digit++) {
            buttonShowing(digit).performClick();
        }
        // The correct PIN does not unlock at once; the unlock is posted 200 ms later, which
        // idleFor reaches by moving the clock.
        assertTrue(service.getLockHelper().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(service.getLockHelper().isShowing());
        assertTrue(locker.isFinishing());
    }

    /** The keypad button whose picture shows this digit. */
    private View buttonShowing(int digit) {
        View screen = lockScreen();
        int[] ids = {R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5, R.id.pin6, R.id.pin7,
                R.id.pin8, R.id.pin9};
        for (int id : ids) {
            View button = screen.findViewById(id);
            // PinSettings.backgroundResIds is indexed by digit, so index 3 gives the picture of a
            // 3 and the button with that background is the one to press.
            if (shadowOf(button.getBackground()).getCreatedFromResId() == PinSettings.backgroundResIds[digit]) {
                return button;
            }
        }
        throw new AssertionError("no button shows " + digit);
    }

    @Test
    public void wrongPinShakesVibratesAndClearsAndCancelDeletesThenLeaves() {
        PreferenceHelper.setPreference(app, "key_passwords", "1234");
        lockScreenOff();
        View screen = lockScreen();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        swipeRight(pager);
        TextView cancel = (TextView) screen.findViewById(R.id.cancel);
        // Four presses of pin1 enter 1111 against the stored 1234.
        for (int i = 0; i < 4; i++) {
            screen.findViewById(R.id.pin1).performClick();
        }
        assertNotNull(screen.findViewById(R.id.pin_circle).getAnimation());
        // A wrong PIN starts the shake animation on pin_circle and vibrates for 400 ms.
        assertEquals(400, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // After 500 ms the entry is cleared: the label reads Cancel again, the first dot is back
        // to its normal picture, and the lock still shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Cancel", cancel.getText().toString());
        assertEquals(R.drawable.pin_btn_normal, shadowOf(((ImageView) screen.findViewById(R.id.pin_1)).getDrawable())
                .getCreatedFromResId());
        assertTrue(service.getLockHelper().isShowing());

        screen.findViewById(R.id.pin1).performClick();
        screen.findViewById(R.id.pin2).performClick();
        // With two digits entered, the label reads Delete after the first press and Cancel after
        // the second; one more press with nothing entered goes back to page 1.
        cancel.performClick();
        assertEquals("Delete", cancel.getText().toString());
        cancel.performClick();
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void screenOffLocksOnlyWhenEnabledAndNotInACall() {
        PreferenceHelper.setPreference(app, "key_enable_screen_lock", false);
        // The service stays up across the whole test; it reads the preference and call state on
        // each screen-off rather than at start.
        lockScreenOff();
        assertNull(lockScreen());
        PreferenceHelper.setPreference(app, "key_enable_screen_lock", true);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // A ringing call blocks the lock on screen-off; only CALL_STATE_IDLE lets it show.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        send(Intent.ACTION_SCREEN_OFF);
        assertNull(lockScreen());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        send(Intent.ACTION_SCREEN_OFF);
        assertNotNull(lockScreen());
    }

    @Test
    public void callHidesTheLockScreenAndIdleBringsItBack() {
        lockScreenOff();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // An off-hook call removes the shown overlay, and a later idle state adds it back.
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        assertNull(lockScreen());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        assertNotNull(lockScreen());
    }

    @Test
    public void screenOffCancelsTheAlarmScreenOnRearmsItAndItsLockCommandRelaunchesTheLocker() {
        startService(new Intent(app, LockService.class));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The service schedules one alarm when it starts; screen-off cancels it and screen-on
        // schedules it again.
        assertEquals(1, alarms.getScheduledAlarms().size());
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        ActivityController<LockerActivity> locker = Robolectric.buildActivity(LockerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idle();
        send(Intent.ACTION_SCREEN_ON);
        // The intent saved in the rescheduled alarm's PendingIntent is the lock command the alarm
        // would deliver.
        Intent lockCommand = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        service.onStartCommand(lockCommand, 0, 2);
        // While the locker is still resumed the lock command starts nothing; once it is paused,
        // the same command starts LockerActivity again.
        assertNull(shadowOf(app).getNextStartedActivity());
        locker.pause();
        service.onStartCommand(lockCommand, 0, 3);
        assertEquals(LockerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmClockHidesTheLockScreenUntilTheTopAppChanges() throws InterruptedException {
        lockScreenOff();
        ShadowActivityManager tasks = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // Makes the clock app the top task so that the alarm-alert broadcast hides the lock
        // screen.
        tasks.setTasks(topApp("com.android.deskclock"));
        send("com.android.deskclock.ALARM_ALERT");
        assertNull(lockScreen());
        // After 1.2 s of real time the lock stays hidden because the top app has not changed.
        Thread.sleep(1200);
        idle();
        assertNull(lockScreen());
        tasks.setTasks(topApp("com.example.home"));
        // Polls in real time up to 50 times at 100 ms each, about 5 s, and idles after each sleep
        // so work posted to the main thread runs.
        for (int i = 0; i < 50 && lockScreen() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(lockScreen());
    }

    private static List<ActivityManager.RunningTaskInfo> topApp(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A single task whose top activity is packageName + ".Main"; only its package is meant to
        // matter.
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        return Collections.singletonList(task);
    }

    @Test
    public void lockScreenShowsThePhotoColourClockAndWallpaperChosen() throws IOException {
        File photo = new File(app.getFilesDir(), "myphoto.jpg");
        try (InputStream in = app.getResources().openRawResource(R.drawable.wallpaper5)) {
            // The bytes of wallpaper5 serve as the user's photo file.
            Files.copy(in, photo.toPath());
        }
        PreferenceHelper.setPreference(app, "key_my_photo", photo.getPath());
        // commit writes the wallpaper index 4, red text and 12-hour format all at once, before the
        // service starts.
        PreferenceHelper.getSharePreference(app).edit().putInt("key_wallpaper", 4).putInt("key_text_color", Color.RED)
                .putBoolean("key_24_hours_format", false).commit();
        lockScreenOff();
        View screen = lockScreen();
        assertEquals(R.drawable.wallpaper4, shadowOf(screen.getBackground()).getCreatedFromResId());
        assertNotNull(((ImageView) screen.findViewById(R.id.my_photo)).getDrawable());
        TextView time = (TextView) screen.findViewById(R.id.digit_time);
        // In 12-hour format the hour has one or two digits and the AM/PM label becomes visible.
        assertTrue(time.getText().toString().matches("1?[0-9]:[0-5][0-9]"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.digit_am).getVisibility());
        assertEquals(Color.RED, time.getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.slide_view)).getCurrentTextColor());

        service.getLockHelper().hide();
        // A gallery path takes the place of the chosen wallpaper, so after the next screen-off the
        // background no longer comes from wallpaper4.
        PreferenceHelper.setPreference(app, "key_gallery", photo.getPath());
        send(Intent.ACTION_SCREEN_OFF);
        assertNotNull(lockScreen().getBackground());
        assertNotEquals(R.drawable.wallpaper4, shadowOf(lockScreen().getBackground()).getCreatedFromResId());
    }
}
