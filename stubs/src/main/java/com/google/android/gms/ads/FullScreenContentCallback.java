package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' full-screen content callback (the host app brings the real SDK):
 * the callbacks a full-screen ad fires, each doing nothing unless overridden.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
