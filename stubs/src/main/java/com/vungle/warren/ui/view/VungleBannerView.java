package com.vungle.warren.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Vungle's banner view (the host app brings the real SDK): a plain view that holds the ad's views.
 */
public class VungleBannerView extends FrameLayout {
    public VungleBannerView(Context context) {
        super(context);
    }
}
