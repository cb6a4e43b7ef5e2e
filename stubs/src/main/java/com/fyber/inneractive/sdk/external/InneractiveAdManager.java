package com.fyber.inneractive.sdk.external;

/**
 * Stand-in for the Fyber SDK's ad manager (the host app brings the real one): its version.
 */
public class InneractiveAdManager {
    public static String getVersion() {
        return "8.2.6";
    }
}
