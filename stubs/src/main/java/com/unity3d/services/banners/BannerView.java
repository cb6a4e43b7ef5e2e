package com.unity3d.services.banners;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity Ads' banner view (the host app brings the real SDK): a plain view that holds
 * the ad's WebView.
 */
public class BannerView extends FrameLayout {
    public BannerView(Context context) {
        super(context);
    }
}
