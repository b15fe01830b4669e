/*
 * Preference-screen activity base that routes navigation keys through an optional interstitial ad.
 * Subclasses configure it by calling setPrefResource, enableAds and disableHomeUp before
 * super.onCreate, which reads those fields to inflate preferences, set the up arrow and load an
 * ad. navigateTo stores the key as pendingAction, then either shows a loaded interstitial or calls
 * handlePreference at once. When the ad closes, onClosed replays the stored key. Back and the
 * action-bar home item use the same path when a backTarget is set.
 */
package com.evralio.app.optimizer.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.evralio.app.optimizer.ads.AdHelper;
import com.evralio.app.optimizer.ads.InterstitialManager;

/**
 * Activity基类
 */
public abstract class BaseActivity extends PreferenceActivity implements InterstitialManager.AdClosedListener {

    /**
     * Runs openActivityDelayed's runnable on the thread that constructed the activity.
     */
    private Handler handler;
    private boolean adsEnabled;
    private boolean homeUp;
    private String backTarget;
    private String title;
    private String pendingAction;
    /**
     * -1 means no preference XML is inflated in onCreate.
     */
    private int prefResId;
    /**
     * Set in onCreate from AdHelper.isPortrait; subclasses read it to pick layouts, entries and ad
     * placement.
     */
    public boolean portrait;

    public BaseActivity() {
        this.handler = new Handler();
        this.adsEnabled = false;
        this.homeUp = true;
        this.prefResId = -1;
    }

    /**
     * Held in a field so onDestroy can remove this same instance from the handler.
     */
    private Runnable showInterstitial = new Runnable() {
        @Override
        public void run() {
            AdHelper.interstitial.showAd();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.prefResId != -1) {
            addPreferencesFromResource(this.prefResId);
        }

        this.portrait = AdHelper.isPortrait(this);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(this.homeUp);

        // The interstitial is shared through AdHelper, so each activity registers itself here and
        // clears the listener in onDestroy.
        AdHelper.interstitial.setCloseListener(this);
        // Interstitials only in portrait when allowed; enableAds chooses an immediate load over
        // a reload after a failed load.
        if (portrait && AdHelper.canShowAds(this)) {
            if (adsEnabled) {
                AdHelper.interstitial.loadAd(getApplicationContext(), "YOUR_AD_UNIT_ID");
            } else {
                AdHelper.interstitial.reloadIfFailed(getApplicationContext(), "YOUR_AD_UNIT_ID");
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The result of super is returned in both cases, so the framework still sees the
                // event.
                if (this.backTarget != null) {
                    navigateTo(this.backTarget);
                }
                break;
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Only has an effect before super.onCreate, which is where homeUp is applied to the action
     * bar.
     */
    public final void disableHomeUp(boolean disable) {
        homeUp = false;
    }

    public final void setPrefResource(int prefResId) {
        this.prefResId = prefResId;
    }

    public final void openActivityDelayed(final Class<?> clazz) {
        final BaseActivity activity = this;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdHelper.openActivity(activity, clazz, true);
            }
        }, 100);
    }

    public final void setTitleText(String title) {
        this.title = title;
        setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the title saved by setTitleText each time the activity returns to the
        // foreground.
        if (this.title != null) {
            setTitle(this.title);
        }
    }

    @Override
    public void onBackPressed() {
        if (backTarget != null) {
            navigateTo(this.backTarget);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching here keeps the shared interstitial from calling onClosed on a destroyed
        // activity.
        AdHelper.interstitial.setCloseListener(null);
        handler.removeCallbacks(showInterstitial);
        super.onDestroy();
    }

    @Override
    public final void onClosed() {
        // Replays the key that navigateTo deferred while the ad was showing.
        if (this.pendingAction != null) {
            handlePreference(this.pendingAction);
        }
    }

    public final void enableAds(boolean enable) {
        this.adsEnabled = true;
    }

    public final void setBackTarget(String backTarget) {
        this.backTarget = backTarget;
    }

    /**
     * Example: navigateTo("x") with an ad loaded shows it and handlePreference("x") runs later
     * from onClosed; with no ad loaded it runs right away.
     */
    public final void navigateTo(String key) {
        this.pendingAction = key;
        if (AdHelper.interstitial.isAdLoaded()) {
            showInterstitial.run();
        } else {
            handlePreference(key);
        }
    }

    public abstract void handlePreference(String key);

}
