/*
 * Wraps two ad SDKs for a screen: a StartApp instance for interstitials, back-press ads and an
 * optional slider, and one AdMob banner added to a caller's layout. loadStartAppAd has no null
 * check, so initStartApp must run first.
 */
package com.evralio.app.optimizer.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public final class AdViewManager {

	private AdView bannerView;
	private StartAppAd startAppAd;

	public final void initStartApp(Context context, String devId, String appId, boolean slider) {
		StartAppSDK.init(context, devId, appId, true);
		startAppAd = new StartAppAd(context);
		// The cast requires context to be an Activity whenever slider is true, otherwise it throws
		// ClassCastException.
		if (slider)
			StartAppAd.showSlider((Activity) context);
	}

	public final void loadStartAppAd() {
		startAppAd.loadAd();
	}

	public final void handleBackPressed() {
		if (startAppAd != null)
			startAppAd.onBackPressed();
	}

	public final void showInterstitial() {
		if (startAppAd != null)
			startAppAd.showAd();
	}

	public final void loadBanner(Context context, String adUnitId, LinearLayout bannerAdLayout) {
		if (bannerAdLayout != null) {
			bannerView = new AdView(context);
			bannerView.setAdUnitId(adUnitId);
			bannerView.setAdSize(AdSize.BANNER);
			final LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			bannerAdLayout.addView(bannerView, layout);
			final AdRequest adRequest = new AdRequest.Builder().build();
			bannerView.loadAd(adRequest);
		}
	}

	/**
	 * Codes 1, 2 and 3 pause, resume and destroy the banner and any other code is ignored; after
	 * destroy the field is null, so later calls do nothing until loadBanner runs again.
	 */
	public final void setBannerState(int state) {
		if (bannerView != null) {
			switch (state) {
				case 3 : // DESTROY
					bannerView.destroy();
					bannerView = null;
					break;
				case 2 : // RESUME
					bannerView.resume();
					break;
				case 1 : // PAUSE
					bannerView.pause();
					break;
			}
		}
	}
}
