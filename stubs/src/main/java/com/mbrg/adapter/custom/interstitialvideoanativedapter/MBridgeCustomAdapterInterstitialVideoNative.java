package com.mbrg.adapter.custom.interstitialvideoanativedapter;

/**
 * Stand-in for Mintegral's custom GMA adapter of an interstitial video (the host app brings the
 * real one): the object an Ad Manager interstitial that Mintegral served holds.
 */
public class MBridgeCustomAdapterInterstitialVideoNative {
}
