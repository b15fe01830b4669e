/*
 * Holds at most one AdMob interstitial and records whether its load failed so it can be retried.
 * loadAd does nothing while an ad is held. A failed load clears the ad and sets needsReload, which
 * reloadIfFailed checks before loading again. showAd and the close callback both clear the field,
 * so the next loadAd builds a new ad.
 */
package com.evralio.app.optimizer.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialManager {
	private boolean needsReload = false;
	private boolean pending = false;
	protected InterstitialAd interstitial;
	private AdClosedListener closeListener;

	public final void setCloseListener(AdClosedListener listener) {
		closeListener = listener;
	}

	public final void loadAd(Context context, String id) {
		if (interstitial == null) {
			needsReload = false;
			interstitial = new InterstitialAd(context);
			interstitial.setAdUnitId(id);
			final AdRequest adRequest = new AdRequest.Builder().build();
			final InterstitialAd ad = interstitial;
			interstitial.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					interstitial = null;
					needsReload = true;
				}

				@Override
				public void onAdClosed() {
					if(closeListener != null){
						closeListener.onClosed();
						// Cleared after one call, so the listener fires for a single dismissal and
						// must be set again before the next show.
						closeListener = null;
					}
					super.onAdClosed();
					// Only this ad is dropped; one loaded since it was shown stays.
					if (interstitial == ad)
						interstitial = null;
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}
			});
			interstitial.loadAd(adRequest);
		}
	}

	public final void reloadIfFailed(Context context, String adUnitId) {
		if (needsReload)
			loadAd(context, adUnitId);
	}

	public final void showAd() {
		try {
			// An ad that has not finished loading is kept and not shown; after show the field is
			// cleared, so isAdLoaded turns false at once.
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
				interstitial = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			interstitial = null;
		}
	}

	public final boolean isAdLoaded() {
		return interstitial != null && interstitial.isLoaded();
	}

	public interface AdClosedListener {
		void onClosed();
	}
}
