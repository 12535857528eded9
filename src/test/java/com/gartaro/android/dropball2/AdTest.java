/*
 * Drives CustomAd and CustomAd_mobfox the way the mediation SDK drives a custom banner event. Each
 * test requests a banner and idles the main looper so the network's first answer arrives, then
 * fires the network's callbacks by hand. It checks what reaches the recording listener, which
 * appends one string per callback to calls in order and keeps the view handed to onAdLoaded. logs
 * reads what the ad views logged under a tag, so the order of setup, pauses and releases can be
 * asserted too.
 */
package com.gartaro.android.dropball2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The two custom banners, called as the mediation SDK calls a custom event. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    Dropball2 activity;
    List<String> calls = new ArrayList<>();
    View loaded;
    /**
     * Records each callback as a string, so one assertion checks both which callbacks came and
     * their order; failures carry their code, as in "failed 3".
     */
    CustomEventBannerListener listener = new CustomEventBannerListener() {
        public void onAdLoaded(View view) { loaded = view; calls.add("loaded"); }
        public void onAdFailedToLoad(int errorCode) { calls.add("failed " + errorCode); }
        public void onAdClicked() { calls.add("clicked"); }
        public void onAdOpened() { calls.add("opened"); }
        public void onAdClosed() { calls.add("closed"); }
    };

    @Before
    public void start() {
        // setup takes the activity through create, start and resume, so each banner gets a live
        // activity as its context.
        activity = Robolectric.buildActivity(Dropball2.class).setup().get();
    }

    List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).toList();
    }

    /**
     * A received banner that reports only a status and an error code; its message is always empty.
     */
    static ReceivedBannerInterface banner(BannerStatus status, ErrorCode code) {
        return new ReceivedBannerInterface() {
            public BannerStatus getStatus() { return status; }
            public ErrorCode getErrorCode() { return code; }
            public String getErrorMessage() { return ""; }
        };
    }

    @Test
    public void somaMapsEachReceivedBannerAndTheLandingPage() throws Exception {
        CustomAd ad = new CustomAd();
        ad.requestBannerAd(activity, listener, "", new AdSize(320, 50), null, null);
        // Idling runs whatever the request posted to the main looper; the test expects that answer
        // to be the leading "failed 3".
        shadowOf(Looper.getMainLooper()).idle();
        AdListenerInterface soma = ad.xBannerView.adListeners.get(0);
        soma.onReceiveAd(null, banner(BannerStatus.SUCCESS, null));
        soma.onReceiveAd(null, banner(BannerStatus.ERROR, ErrorCode.NO_CONNECTION_ERROR));
        soma.onReceiveAd(null, banner(BannerStatus.ERROR, null));
        ad.xBannerView.bannerStateListener.onWillOpenLandingPage(ad.xBannerView);
        ad.xBannerView.bannerStateListener.onWillCloseLandingPage(ad.xBannerView);
        // SUCCESS maps to loaded, NO_CONNECTION_ERROR to failed 2 and an ERROR with no code to
        // failed 1. Opening and then closing the landing page gives clicked, opened and closed.
        assertEquals(List.of("failed 3", "loaded", "failed 2", "failed 1", "clicked", "opened", "closed"), calls);
        // The listener is handed the container, not the banner view itself.
        assertSame(ad.adContainer, loaded);
        ad.onPause();
        ad.onResume();
        // The log holds the banner's setup line, then auto reload switched off by onPause and back
        // on by onResume.
        assertEquals(List.of("publisher 0 space 0 size 350x50", "auto reload false", "auto reload true"), logs("BannerView"));
        ad.onDestroy();
        // onDestroy must detach the banner view from its container.
        assertNull(ad.xBannerView.getParent());
    }

    @Test
    public void mobfoxPassesEachCallbackOn() {
        CustomAd_mobfox ad = new CustomAd_mobfox();
        ad.requestBannerAd(activity, listener, "", new AdSize(320, 50), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // By the time the looper is idle, the view has logged its height, then its width, then one
        // release.
        assertEquals(List.of("height 50", "width 320", "release"), logs("adsdk AdView"));
        AdListener mobfox = ad.xBannerView.adListener;
        mobfox.adLoadSucceeded(new Ad());
        mobfox.adShown(new Ad(), true);
        mobfox.adClicked();
        mobfox.adClosed(new Ad(), true);
        // Unlike CustomAd, opened comes before clicked here, because adShown maps to opened and
        // adClicked to clicked.
        assertEquals(List.of("failed 3", "loaded", "opened", "clicked", "closed"), calls);
        assertSame(ad.xBannerView, loaded);
        ad.onDestroy();
        // onDestroy adds two more releases after the one logged during the request.
        assertEquals(List.of("height 50", "width 320", "release", "release", "release"), logs("adsdk AdView"));
    }
}
