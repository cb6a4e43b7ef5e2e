package com.fyber.inneractive.sdk.external;

import android.view.View;

/**
 * Stand-in for the Fyber SDK's full-screen unit controller (the host app brings the real SDK): it
 * holds the ad's markup (an MRAID page or a VAST document) and the view that shows it.
 */
public class InneractiveFullscreenUnitController {
    private final String adMarkup;
    private final View adView;

    public InneractiveFullscreenUnitController(String adMarkup, View adView) {
        this.adMarkup = adMarkup;
        this.adView = adView;
    }
}
