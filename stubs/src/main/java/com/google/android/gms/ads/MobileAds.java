package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads entry class (the host app brings the real SDK): its version,
 * and whether the app's ads play muted, kept as it was told.
 */
public class MobileAds {
    private static volatile boolean appMuted;

    public static VersionInfo getVersion() {
        // A fixed version here.
        return new VersionInfo(23, 0, 0);
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static boolean isAppMuted() {
        return appMuted;
    }
}
