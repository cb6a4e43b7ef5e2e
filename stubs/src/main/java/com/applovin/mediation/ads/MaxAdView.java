package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Stand-in for AppLovin MAX's banner view (the host app brings the real SDK). It can't load an ad
 * here: whoever plays the network adds the ad's view and fires the listener, which the view keeps
 * in its implementation object as the real one does.
 */
public class MaxAdView extends FrameLayout {
    private final MaxAdViewImpl impl;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        impl = new MaxAdViewImpl(adUnitId);
    }

    public void setListener(MaxAdViewAdListener listener) {
        impl.setListener(listener);
    }

    public String getAdUnitId() {
        return impl.getAdUnitId();
    }
}
