/*
 * Lives only to sit under the lock overlay while bound to LockService. Once the binding arrives it
 * registers itself with the service's lock helper as the close listener and prepares the unlock
 * sound. Resume and pause keep a front flag that shouldRelaunch reports from. Back asks the lock
 * helper to refresh instead of leaving, and a close plays the sound and finishes.
 */
package com.evralio.app.optimizer.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.evralio.app.optimizer.overlay.LockScreenOverlay;
import com.evralio.app.optimizer.service.LockService;

/**
 * The see-through activity behind the lock overlay: it takes the back key, and finishes with the
 * unlock sound when the overlay closes.
 */
public class LockerActivity extends Activity implements LockScreenOverlay.CloseListener, ServiceConnection {
    /**
     * Null until the binding arrives and again after a disconnect, so every use below checks it
     * first.
     */
    private LockService lockService;
    private boolean inFront;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE starts the service if it is not already running; onDestroy drops this
        // binding.
        bindService(new Intent(this, LockService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Assumes the service hands back a LockBinder; any other binder type would throw
        // ClassCastException here.
        lockService = ((LockService.LockBinder) binder).getService();
        lockService.getLockHelper().setCloseListener(this);
        lockService.prepareUnlockSound();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        lockService = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        inFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        inFront = false;
    }

    /**
     * True once this activity has left the front while the overlay still shows.
     */
    public boolean shouldRelaunch() {
        return !inFront;
    }

    @Override
    public void onClose() {
        if (lockService != null) {
            lockService.playUnlockSound();
        }
        // Finishes even when no service is bound, in which case the sound is just skipped.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Without a call to super, back never finishes the activity; with no service bound it does
        // nothing at all.
        if (lockService != null) {
            lockService.getLockHelper().refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate before the activity is torn down.
        unbindService(this);
        super.onDestroy();
    }
}
