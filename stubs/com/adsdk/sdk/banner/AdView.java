/*
 * Stand-in for the com.adsdk.sdk banner view; no ad server is reached. A load answers as a
 * network with nothing to serve: noAdFound, on the main looper. It logs what it is asked.
 */
package com.adsdk.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.adsdk.sdk.AdListener;

public class AdView extends FrameLayout {
    public AdListener adListener;

    public AdView(Context context, String requestURL, String publisherId) {
        super(context);
    }

    public void setAdspaceHeight(int height) {
        Log.d("adsdk AdView", "height " + height);
    }

    public void setAdspaceWidth(int width) {
        Log.d("adsdk AdView", "width " + width);
    }

    public void setAdspaceStrict(boolean strict) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(() -> adListener.noAdFound());
    }

    public void release() {
        Log.d("adsdk AdView", "release");
    }
}
