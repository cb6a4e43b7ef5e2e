package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for InMobi's banner (the host app brings the real SDK): a real view that holds the ad's
 * WebView, keeping the ad's response (JSON text).
 */
public class InMobiBanner extends FrameLayout {
    private final String adResponse;

    public InMobiBanner(Context context, String adResponse) {
        super(context);
        this.adResponse = adResponse;
    }
}
