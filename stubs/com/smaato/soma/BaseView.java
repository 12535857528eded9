/* Stand-in for the SOMA base view that banner state callbacks name. */
package com.smaato.soma;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BaseView extends RelativeLayout {
    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
