/*
 * Keeps a lock-screen overlay tied to screen, call and user-present events. onCreate gets the
 * system services, builds the overlay, registers ScreenReceiver and may disable the keyguard. When
 * the channel starts with the market prefix, onCreate also schedules a repeating alarm that sends
 * the service a lock command. Each start command goes to ScreenHelper and re-enters the foreground
 * when screen lock is enabled. ScreenReceiver shows the overlay on screen off, hides it during
 * calls, and after other hides polls the top task on a worker thread to show it again. Bound
 * clients reach the overlay and the unlock sound through LockBinder.
 */
package com.evralio.app.optimizer.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.a.PreferenceHelper;
import android.support.v4.b.ScreenHelper;
import android.telephony.TelephonyManager;

import com.evralio.app.optimizer.ads.AdHelper;
import com.evralio.app.optimizer.lib.HenryLib;
import com.evralio.app.optimizer.os8.lockscreen.R;
import com.evralio.app.optimizer.overlay.LockScreenOverlay;

public class LockService extends Service {
    /**
     * Alarm period is 10 s below API 18 and 5 s otherwise. Inexact repeating lets the system shift
     * the actual firing times.
     */
    private static final int repeatIntervalMs = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ?
            10 * 1000 : 5 * 1000;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ScreenReceiver screenReceiver;
    private PowerManager powerManager;
    private TelephonyManager telephonyManager;
    private ScreenHelper screenHelper;
    private NotificationManager notificationManager;
    /**
     * Non-null only when AdHelper.shouldDisableKeyguard() was true in onCreate; later code uses
     * null to mean no keyguard lock was taken.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    LockScreenOverlay lockHelper;
    /**
     * True only while a non-idle call state has hidden the overlay, so the idle branch restores
     * only what the call hid.
     */
    private boolean pausedByCall;
    /**
     * Stays null unless the channel starts with the market prefix; the receiver and onDestroy
     * treat null as meaning no alarm was scheduled.
     */
    AlarmManager alarmManager = null;
    private PendingIntent lockAlarmIntent;
    Handler handler = new Handler();
    ActivityManager activityManager;
    /**
     * Written on the main thread and read by the polling thread; setting it true ends that
     * thread's loop.
     */
    volatile boolean lockPending;
    /**
     * Created lazily by prepareUnlockSound and released in onDestroy.
     */
    private MediaPlayer unlockPlayer;

    public LockService() {
        screenHelper = new ScreenHelper();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, and every one of them hands back this same service
        // instance.
        return new LockBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, which is passed
        // on to handleCommand unchanged.
        screenHelper.handleCommand(powerManager, telephonyManager, intent, this, lockHelper);
        refreshLock();
        // Sticky only when the channel starts with the play prefix; otherwise the system does not
        // recreate the service after killing it.
        return AdHelper.getChannel(this).startsWith(HenryLib.getPlay()) ?
                Service.START_STICKY : Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        lockHelper = new LockScreenOverlay(this);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, ScreenHelper.getIntentFilter());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Fetched only below API 18; elsewhere it stays null, so onDestroy skips
            // stopForeground and the cancel.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (AdHelper.shouldDisableKeyguard()) {
            keyguardLock = keyguardManager.newKeyguardLock("keygurad_lock");
            // The keyguard stays disabled for the service's lifetime, until onDestroy re-enables
            // it.
            keyguardLock.disableKeyguard();
        }
        if (AdHelper.getChannel(this).startsWith(HenryLib.getMarket())) {
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(getApplicationContext(), LockService.class);
            intent.putExtra("extra_lock_cmd", "lock_cmd");
            // The alarm targets this service with a lock_cmd extra, so each firing comes back
            // through onStartCommand. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so
            // later cancel calls match this one.
            lockAlarmIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The first firing is due now, then about every repeatIntervalMs.
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), repeatIntervalMs, lockAlarmIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs inside one try, so an exception in an early step skips the steps after it
        // and is only logged.
        try {
            if (notificationManager != null) {
                stopForeground(true);
                notificationManager.cancel(R.string.test);
            }
            unregisterReceiver(screenReceiver);
            refreshLock();
            // The alarm is cancelled only when screen lock is turned off. With it on, the alarm
            // keeps firing and can start the service again.
            if (!PreferenceHelper.getPreferenceBoolean(this,
                    "key_enable_screen_lock", true) && alarmManager != null) {
                alarmManager.cancel(lockAlarmIntent);
            }
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }
            if (unlockPlayer != null) {
                unlockPlayer.release();
                unlockPlayer = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Treats an unset preference as enabled.
     */
    private void refreshLock() {
        if (PreferenceHelper.
                getPreferenceBoolean(this,
                "key_enable_screen_lock", true)) {
            screenHelper.startForeground(this, notificationManager);
        }
    }

    public final LockScreenOverlay getLockHelper() {
        return lockHelper;
    }

    /**
     * Call this before playUnlockSound. Otherwise start() hits a null player, and the exception is
     * only logged.
     */
    public final void prepareUnlockSound() {
        if (unlockPlayer == null) {
            unlockPlayer = MediaPlayer.create(this, R.raw.unlock);
        }
    }

    public final void playUnlockSound() {
        try {
            unlockPlayer.start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads and writes the service's fields directly, so each branch runs on the main thread
     * alongside the service callbacks.
     */
    final class ScreenReceiver extends BroadcastReceiver {
        LockService lockService;

        private ScreenReceiver() {
            super();
            lockService = LockService.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen on restarts the repeating alarm that the screen-off branch cancelled.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (PreferenceHelper.
                        getPreferenceBoolean(context,
                                "key_enable_screen_lock", true)) {
                    if (lockService.alarmManager != null) {
                        lockService.alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), repeatIntervalMs, lockService.lockAlarmIntent);
                    }
                }
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                // Once the call ends, the overlay reappears only if a call had hidden it.
                if (lockService.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    if (lockService.pausedByCall) {
                        lockService.pausedByCall = false;
                        lockService.lockHelper.show(lockService);
                    }
                } else if (lockService.lockHelper.isShowing()) {
                    // A ringing or active call hides a showing overlay and records that in
                    // pausedByCall.
                    lockService.lockHelper.hide();
                    lockService.pausedByCall = true;
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Setting lockPending first stops any polling thread before the overlay is shown.
                // The alarm then stays off while the screen is off.
                lockService.lockPending = true;
                lockService.screenHelper.showLock(lockService.telephonyManager,
                        false, context, lockService.lockHelper);
                if (lockService.alarmManager != null) {
                    // The alarm stays cancelled until the next screen-on.
                    lockService.alarmManager.cancel(lockService.lockAlarmIntent);
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (lockService.keyguardLock != null && PreferenceHelper.
                        getPreferenceBoolean(context, "key_enable_screen_lock", true)) {
                    // Cycles the keyguard lock and leaves it disabled. This happens only when a
                    // lock was taken in onCreate and screen lock is on.
                    lockService.keyguardLock.reenableKeyguard();
                    lockService.keyguardLock.disableKeyguard();
                }
            } else if (lockService.lockHelper != null && lockService.lockHelper.isShowing()) {
                // Any other action in ScreenHelper's filter hides a showing overlay. Clearing
                // lockPending lets the polling loop below run.
                lockService.lockHelper.hide();
                lockService.lockPending = false;
                // Watch the foreground app and show the lock screen again once it changes
                new Thread() {
                    @Override
                    public final void run() {
                        try {
                            // Waits 500 ms, then records the top task's package as the baseline
                            // for comparison.
                            sleep(500L);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        String packageName = lockService.activityManager.getRunningTasks(1).get(0).topActivity.
                                getPackageName();
                        // Polls every 500 ms until lockPending is true, whether set by this loop
                        // or by screen off. A changed top package sets the flag before posting, so
                        // only one show is queued per hide.
                        while (!lockService.lockPending) {
                            try {
                                sleep(500L);
                            } catch (Exception exception1) {
                                exception1.printStackTrace();
                            }
                            if (!packageName.equals(lockService.activityManager.getRunningTasks(1).get(0).topActivity.
                                    getPackageName())) {
                                lockService.lockPending = true;
                                // The handler was created with the service, so show runs on the
                                // main thread rather than on this worker.
                                lockService.handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        lockService.lockHelper.show(lockService);
                                    }
                                });
                            }
                        }
                    }
                }.start();

            }
        }
    }

    /**
     * Lets a bound client reach the service's public methods, such as getLockHelper and the
     * unlock-sound calls.
     */
    public final class LockBinder extends Binder {
        private LockService service;

        public LockBinder() {
            super();
            service = LockService.this;
        }

        public final LockService getService() {
            return service;
        }
    }
}
