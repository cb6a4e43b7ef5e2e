package com.chartboost.sdk.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Chartboost's banner view (the host app brings the real SDK): a plain view that holds the ad's views.
 */
public class Banner extends FrameLayout {
    public Banner(Context context) {
        super(context);
    }
}
