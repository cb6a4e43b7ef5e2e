package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for AppLovin's banner view (the host app brings the real SDK): a plain view that holds
 * the ad's views.
 */
public class AppLovinAdView extends FrameLayout {
    public AppLovinAdView(Context context) {
        super(context);
    }
}
