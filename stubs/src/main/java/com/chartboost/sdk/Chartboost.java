package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK's entry class (the host app brings the real one): its version.
 */
public class Chartboost {
    public static String getSDKVersion() {
        return "9.6.0";
    }
}
