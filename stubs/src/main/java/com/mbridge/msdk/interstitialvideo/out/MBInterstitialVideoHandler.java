package com.mbridge.msdk.interstitialvideo.out;

/**
 * Stand-in for Mintegral's interstitial video handler (the host app brings the real SDK): it keeps
 * the listener it is given, which whoever plays the network calls back.
 */
public class MBInterstitialVideoHandler {
    private InterstitialVideoListener interstitialVideoListener;

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        interstitialVideoListener = listener;
    }

    public InterstitialVideoListener getInterstitialVideoListener() {
        return interstitialVideoListener;
    }
}
