package com.inmobi.sdk;

/**
 * Stand-in for the InMobi SDK's entry class (the host app brings the real one): its version.
 */
public class InMobiSdk {
    public static String getVersion() {
        // A fixed string here.
        return "10.7.1";
    }
}
