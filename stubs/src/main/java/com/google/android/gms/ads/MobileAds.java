package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads entry class (the host app brings the real SDK): its version.
 */
public class MobileAds {
    public static VersionInfo getVersion() {
        return new VersionInfo(23, 0, 0);
    }
}
