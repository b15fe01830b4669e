package android.support.v4.b;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.support.v4.a.PreferenceHelper;
import android.telephony.TelephonyManager;

import com.evralio.app.optimizer.os8.lockscreen.R;
import com.evralio.app.optimizer.overlay.LockScreenOverlay;

/**
 * LockService's screen helper: the broadcasts it listens to, when the overlay shows, and the
 * start commands it answers.
 */
public class ScreenHelper {

    /**
     * Screen on and off, phone state, user present, and the alarm clock's alert (the "other"
     * action, which hides the overlay while the alarm rings).
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("com.android.deskclock.ALARM_ALERT");
        return filter;
    }

    /**
     * Shows the overlay for a preview, or when the lock is enabled, but never during a call.
     */
    public void showLock(TelephonyManager telephonyManager, boolean preview, Context context, LockScreenOverlay overlay) {
        // The enable flag defaults to true, so the lock is on until the user turns it off. A
        // preview skips that flag but never the call check: a ringing or active call blocks even a
        // preview.
        if ((preview || PreferenceHelper.getPreferenceBoolean(context, "key_enable_screen_lock", true))
                && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            overlay.show(context);
        }
    }

    /**
     * extra_pre_cmd asks for the preview; the alarm's lock_cmd, while the overlay shows and the
     * screen is on, brings LockerActivity back to the front when it has left it.
     */
    public void handleCommand(PowerManager powerManager, TelephonyManager telephonyManager, Intent intent, Context context,
                  LockScreenOverlay overlay) {
        // A start without an intent changes nothing.
        if (intent == null) {
            return;
        }
        // When both extras are present the preview wins and lock_cmd is ignored.
        if (intent.getBooleanExtra("extra_pre_cmd", false)) {
            showLock(telephonyManager, true, context, overlay);
        } else if ("lock_cmd".equals(intent.getStringExtra("extra_lock_cmd")) && overlay.isShowing()
                && powerManager.isScreenOn()) {
            // All three checks must hold: the lock_cmd extra, an overlay already showing, and a
            // lit screen. A dark screen never brings the activity back.
            overlay.showIfNeeded(context);
        }
    }

    /**
     * Keeps the service in the foreground where a notification manager was handed in (below API
     * 18).
     */
    public void startForeground(Service service, NotificationManager notificationManager) {
        // Without a manager the service is not made foreground and no notification is built.
        if (notificationManager != null) {
            Notification notification = new Notification.Builder(service)
                    .setSmallIcon(android.R.drawable.ic_lock_lock)
                    .setContentTitle(service.getString(R.string.app_name))
                    .setContentText(service.getString(R.string.test))
                    .getNotification();
            // The string id doubles as the notification id, which startForeground needs to be
            // non-zero; a resource id always is.
            service.startForeground(R.string.test, notification);
        }
    }
}
