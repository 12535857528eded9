/*
 * Serves a SOMA banner through Google Mobile Ads mediation as a custom-event banner.
 * requestBannerAd inflates R.layout.soma, configures the BannerView found in it with fixed space
 * ids and a 350x50 size, and registers listeners that turn SOMA results and landing-page events
 * into CustomEventBannerListener calls. It then starts an asynchronous load. On success the
 * inflated container, not the BannerView alone, is handed to mediation. onPause and onResume
 * toggle auto-reload and onDestroy detaches the banner, so all three rely on requestBannerAd
 * having set both fields first.
 */
package com.gartaro.android.dropball2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdSettings;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.exception.ClosingLandingPageFailed;

 //カスタムイベント用のクラス
public class CustomAd implements CustomEventBanner {
	/**
	 * Set only by requestBannerAd; the lifecycle methods use this and adContainer without a null
	 * check, so they must not run before a request.
	 */
	BannerView xBannerView;
	ViewGroup adContainer;

	@Override
	public void requestBannerAd(Context context, final CustomEventBannerListener listener, 
			String serverParameter, AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		
		
		//広告用のコードを読み込み


		adContainer = (ViewGroup) 
                ((Activity) context).getLayoutInflater().
                inflate(R.layout.soma, null);
		int adheight;
		int adwidgth;
		String publisherId ="0";
		String adSpaceId = "0";
		// The context must be an Activity because its layout inflater is used, and the BannerView
		// is looked up inside the freshly inflated container, which has no parent since null is
		// passed as root.
		xBannerView= adContainer.findViewById(R.id.bannerView);

		size.getHeight();
		size.getWidth();
		serverParameter.split("&");
		adwidgth = 350;
		adheight = 50;
		// Settings are read from the view, changed, then written back with setAdSettings; the ids
		// go through Integer.parseInt, which throws NumberFormatException on non-numeric text.
		AdSettings adSettings =  xBannerView.getAdSettings();
		adSettings.setAdspaceId(Integer.parseInt(adSpaceId));
		adSettings.setPublisherId(Integer.parseInt(publisherId));
		adSettings.setBannerHeight(adheight);
		adSettings.setBannerWidth(adwidgth);
		xBannerView.setAdSettings(adSettings);
	      
		 
		 xBannerView.addAdListener(new AdListenerInterface() {
			 
			@Override
			public void onReceiveAd(AdDownloaderInterface downloader,ReceivedBannerInterface banner) throws AdReceiveFailed {
				// Non-success results are mapped to mediation error codes: NO_AD_AVAILABLE gives
				// ERROR_CODE_NO_FILL, NO_CONNECTION_ERROR gives ERROR_CODE_NETWORK_ERROR, and any
				// other code gives 1.
				if (banner.getStatus() == BannerStatus.SUCCESS) {
					Log.d("smaato Rx", "OK");
					Log.d("smaato Rx", "OK" + banner.getErrorMessage());
					listener.onAdLoaded(adContainer);
				} else {
					if (banner.getErrorCode() == ErrorCode.NO_AD_AVAILABLE){
						Log.d("smaato Rx", "No add");
						listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
					}else if (banner.getErrorCode() == ErrorCode.NO_CONNECTION_ERROR){
						Log.d("smaato Rx", "No connection");
						listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
					}else{
						Log.d("smaato Rx", "Other Error");
						listener.onAdFailedToLoad(1);
					}
				}
			}
		 });
		 xBannerView.setBannerStateListener(new BannerStateListener() {
			 
			@Override
			public void onWillOpenLandingPage(BaseView arg0) {
				// Opening the landing page is reported to mediation both as a click and as an
				// opened ad, in that order.
				Log.d("smaato Rx", "add open");
				listener.onAdClicked();
				listener.onAdOpened();
			}
			
			@Override
			public void onWillCloseLandingPage(BaseView arg0)
					throws ClosingLandingPageFailed {
				Log.d("smaato Rx", "add close");
				listener.onAdClosed();
			}
		 });
		 
		 xBannerView.setScalingEnabled(false);
		 xBannerView.asyncLoadNewBanner();
  
	       
		        
		xBannerView.setGravity(android.view.Gravity.BOTTOM);

	}

	@Override
	public void onDestroy() {
		Log.d("smaato Rx", "add destroy");
		// Only removes the banner view from its container; nothing else is released here.
		adContainer.removeView(xBannerView);
	}

	@Override
	public void onPause() {
		Log.d("smaato Rx", "add pause");
		// Auto-reload stays off while paused and is switched back on in onResume.
		xBannerView.setAutoReloadEnabled(false);
	}

	@Override
	public void onResume() {
		Log.d("smaato Rx", "add resume");
		xBannerView.setAutoReloadEnabled(true);
	}
}
