/*
 * Sets up the banner and keeps one interstitial ad ready to show. The constructor loads the banner
 * in the activity's ad_view and creates the interstitial, which starts loading at once. After each
 * close, the listener requests a new ad. isInterstitialReady and showInterstitial also request one
 * when the ad is neither loaded nor loading. Every request is built by buildAdRequest.
 */
package net.obbedex.datausage.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import net.obbedex.datausage.R;

public class AdHelper {

	private InterstitialAd interstitial;

	public AdHelper(final Activity activity) {

		setupBanner(activity);
		loadInterstitial(activity);
	}

	public boolean isInterstitialReady(final Context context) {

		// A missing interstitial is created, which starts a new load; otherwise a load is started
		// only when none is loaded or in flight.
		if (this.interstitial == null) {
			loadInterstitial(context);
		} else if (!this.interstitial.isLoaded() && !this.interstitial.isLoading()) {
			this.interstitial.loadAd(buildAdRequest());
		}
		return this.interstitial.isLoaded();
	}

	private void loadInterstitial(final Context context) {

		this.interstitial = createInterstitial(context, createAdListener());
	}

	private void reloadInterstitial() {

		this.interstitial.loadAd(buildAdRequest());
	}

	private AdListener createAdListener() {

		return new AdListener() {
			@Override
			public void onAdClosed() {

				reloadInterstitial();
			}
		};
	}

	public void showInterstitial(final Context context, boolean toastIfNotLoaded) {

		if (this.interstitial == null) {
			loadInterstitial(context);
		}
		// When no ad is ready, a load is started only if none is already in flight, so requests
		// don't pile up; the optional toast tells the user nothing was shown.
		if (this.interstitial.isLoaded()) {
			this.interstitial.show();
		} else {
			if (!this.interstitial.isLoading()) {
				reloadInterstitial();
			}
			if (toastIfNotLoaded) {
				Toast.makeText(context, R.string.ad_interstitial_not_loaded, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private static AdRequest buildAdRequest() {

		final String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";
		return new AdRequest.Builder().addTestDevice(TEST_DEVICE_ID).build();
	}

	public static InterstitialAd createInterstitial(final Context context, final AdListener listener) {

		InterstitialAd interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(context.getString(R.string.ad_interstitial_id));
		interstitial.setAdListener(listener);
		final AdRequest adRequest = buildAdRequest();
		interstitial.loadAd(adRequest);
		return interstitial;
	}

	public static void setupBanner(final Activity activity) {

		final AdView mAdView = (AdView) activity.findViewById(R.id.ad_view);
		// The banner is set visible only when an ad has loaded.
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

				mAdView.setVisibility(View.VISIBLE);
			}
		});
		mAdView.loadAd(buildAdRequest());
	}
}
