/*
 * Serves a banner from the com.adsdk.sdk AdView through Google Mobile Ads mediation as a
 * custom-event banner. requestBannerAd builds a 320x50 AdView and keeps it in xBannerView for
 * onDestroy. It wires the AdListener callbacks to the mediation listener and starts loading with
 * loadNextAd. On success the AdView itself is handed over as the banner view.
 */
package com.gartaro.android.dropball2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class CustomAd_mobfox implements CustomEventBanner {
	AdView xBannerView;
	@Override
	public void requestBannerAd(Context context, final CustomEventBannerListener listener, 
			String serverParameter, AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		final AdView mBannerView = new AdView(context,
					"http://my.mobfox.com/request.php",
	                "YOUR_MOBFOX_PUBLISHER_ID");
		xBannerView = mBannerView;	
		mBannerView.setAdspaceHeight(50);
	    mBannerView.setAdspaceWidth(320);
		mBannerView.setAdspaceStrict(false);
		mBannerView.setAdListener(new AdListener() {
			@Override
			public void noAdFound(){
				// The view is released before the no-fill error is reported to mediation.
				mBannerView.release();
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				Log.d("C_mobfox", "No ad");
			}
			@Override
			public void adClosed(Ad ad, boolean arg1){
				listener.onAdClosed();
				// Closing both notifies mediation and releases the view; onDestroy releases it
				// again through xBannerView.
				mBannerView.release();
				Log.d("C_mobfox", "adclosed");
			}
			@Override
			public void adShown(Ad ad, boolean arg1){
				listener.onAdOpened();
				Log.d("C_mobfox", "Ad show");
			}
			@Override
			public void adClicked(){
				listener.onAdClicked();
				Log.d("C_mobfox", "clicked");
			}
			@Override
			public void adLoadSucceeded(Ad ac){
				listener.onAdLoaded(mBannerView);
				Log.d("C_mobfox", "Load success");

			}	
		});
		mBannerView.loadNextAd();
	}
	@Override
	public void onDestroy() {
		xBannerView.release();
		Log.d("C_mobfox", "destroy");
	}
	@Override
	public void onPause() {
		Log.d("C_mobfox", "Pause");
	}
	@Override
	public void onResume() {
		Log.d("C_mobfox", "Resume");
	}


}
