package com.ironsource.mediationsdk.utils;

/**
 * Stand-in for the IronSource SDK's utilities (the host app brings the real SDK): its version.
 */
public class IronSourceUtils {
    public static String getSDKVersion() {
        // A fixed string here.
        return "8.0.0";
    }
}
