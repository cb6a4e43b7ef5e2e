package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for AdColony's banner view (the host app brings the real SDK): a plain view for a zone
 * that holds the ad's WebView.
 */
public class AdColonyAdView extends FrameLayout {

    private final String zoneId;

    public AdColonyAdView(Context context, String zoneId) {
        super(context);
        this.zoneId = zoneId;
    }

    public String getZoneId() {
        return zoneId;
    }
}
