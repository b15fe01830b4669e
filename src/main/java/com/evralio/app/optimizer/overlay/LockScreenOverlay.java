/*
 * Shows the lock screen as a full-screen portrait window added through WindowManager, and starts
 * LockerActivity on every show. show inflates the main_activity layout once and reuses it until
 * hide removes the window and drops the views. Window flags and type come from AdHelper, and the
 * pixel format depends on whether HenryLib's store matches AdHelper's. A caller-set close listener
 * runs once on hide.
 */
package com.evralio.app.optimizer.overlay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evralio.app.optimizer.activity.LockerActivity;
import com.evralio.app.optimizer.ads.AdHelper;
import com.evralio.app.optimizer.lib.HenryLib;
import com.evralio.app.optimizer.os8.lockscreen.R;
import com.evralio.app.optimizer.ui.ManiView;

public final class LockScreenOverlay {

	private FrameLayout overlayLayout;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View contentView;
	private boolean isShowing;
	private boolean animated;

	public LockScreenOverlay(Context context) {
		animated = AdHelper.isAnimationEnabled(context);
		isShowing = false;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		if (animated) {
			layoutParams.windowAnimations = android.R.style.Animation_Toast;
		}

		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		HenryLib.getStore().equals(AdHelper.getStore(context));
	}

	public synchronized void show(final Context context) {
		// A second show while already showing adds nothing, so the window is never added twice.
		if (!isShowing) {
			startLockerActivity(context);
			if (contentView == null) {
				overlayLayout = new FrameLayout(context);
				contentView = View.inflate(context, R.layout.main_activity, null);
				if (HenryLib.getStore().equals(AdHelper.getStore(context)))
					layoutParams.format = PixelFormat.RGBA_8888;
				else
					layoutParams.format = PixelFormat.OPAQUE;
				try {
					layoutParams.flags = AdHelper.getWindowFlags(context);
					layoutParams.type = AdHelper.getWindowType();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ManiView view = (ManiView) contentView.findViewById(R.id.mainView);
				view.setListener(this);
				overlayLayout.addView(contentView);
			}
			windowManager.addView(overlayLayout, layoutParams);
		}
		isShowing = true;
	}

	public synchronized void hide() {
		// Calling hide when not showing only resets the flag and runs the listener.
		if (windowManager != null && isShowing) {
			windowManager.removeView(overlayLayout);
			contentView = null;
			overlayLayout = null;
		}
		isShowing = false;
		try {
			if (closeListener != null) {
				closeListener.onClose();
				// Cleared so a later hide does not run the same listener again.
				closeListener = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showIfNeeded(Context context) {
		try {
			// Any listener that is not a LockerActivity makes the cast throw; the catch swallows
			// it and no activity starts.
			if (closeListener != null && ((LockerActivity)closeListener).shouldRelaunch()) {
				startLockerActivity(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void startLockerActivity(Context context) {
		Intent lockIntent = new Intent(context, LockerActivity.class);
		lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(lockIntent);
	}

	public synchronized boolean isShowing() {
		return isShowing;
	}

	public synchronized void setCloseListener(CloseListener listener) {
		closeListener = listener;
	}

	private CloseListener closeListener;

	public interface CloseListener {
		void onClose();
	}

	public synchronized void refresh() {
		// Does nothing before the first show or after hide, since contentView is null then.
		if (contentView != null) {
			ManiView view = (ManiView) contentView.findViewById(R.id.mainView);
			view.onUnlockRequest();
		}
	}
}
