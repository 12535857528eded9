/*
 * Stand-in for the Google Mobile Ads banner view; no ad service is reached. It logs what it is
 * asked and measures itself 50dp high, as a banner does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "loadAd " + request);
    }

    public void pause() {
        Log.d("AdView", "pause");
    }

    public void destroy() {
        Log.d("AdView", "destroy");
    }
}
