package com.appharbr.sdk.engine.adformat;

/**
 * The formats of ad the SDK verifies.
 */
public enum AdFormat {
    /**
     * The lower-case name forms the format part of depth-override keys, such as "banner".
     */
    BANNER,
    INTERSTITIAL,
    REWARDED,
    REWARDED_INTERSTITIAL,
    NATIVE
}
