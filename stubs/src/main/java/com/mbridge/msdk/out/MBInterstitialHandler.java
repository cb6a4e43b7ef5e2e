package com.mbridge.msdk.out;

/**
 * Stand-in for Mintegral's interstitial handler (the host app brings the real SDK): it keeps the
 * listener it is given, which whoever plays the network calls back.
 */
public class MBInterstitialHandler {
    private InterstitialListener interstitialListener;

    public void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public InterstitialListener getInterstitialListener() {
        return interstitialListener;
    }
}
