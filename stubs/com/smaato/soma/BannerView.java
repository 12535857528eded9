/*
 * Stand-in for the SOMA banner view; no ad server is reached. A load answers as a network with
 * nothing to serve: each ad listener gets, on the main looper, a received banner with status
 * ERROR and ErrorCode NO_AD_AVAILABLE. It logs the settings and auto-reload it is given.
 */
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends BaseView {
    private AdSettings adSettings = new AdSettings();
    public final List<AdListenerInterface> adListeners = new ArrayList<>();
    public BannerStateListener bannerStateListener;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setAdSettings(AdSettings settings) {
        adSettings = settings;
        Log.d("BannerView", "publisher " + settings.publisherId + " space " + settings.adspaceId
                + " size " + settings.bannerWidth + "x" + settings.bannerHeight);
    }

    public void addAdListener(AdListenerInterface listener) {
        adListeners.add(listener);
    }

    public void setBannerStateListener(BannerStateListener listener) {
        bannerStateListener = listener;
    }

    public void setScalingEnabled(boolean enabled) {
    }

    public void setAutoReloadEnabled(boolean enabled) {
        Log.d("BannerView", "auto reload " + enabled);
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ReceivedBannerInterface banner = new ReceivedBannerInterface() {
                public BannerStatus getStatus() {
                    return BannerStatus.ERROR;
                }

                public ErrorCode getErrorCode() {
                    return ErrorCode.NO_AD_AVAILABLE;
                }

                public String getErrorMessage() {
                    return "no ad available";
                }
            };
            for (AdListenerInterface listener : adListeners) {
                try {
                    listener.onReceiveAd(null, banner);
                } catch (AdReceiveFailed e) {
                    Log.w("BannerView", e);
                }
            }
        });
    }
}
