package com.appharbr.sdk.engine;

/**
 * Where the verification of an ad stands.
 */
public enum AdStateResult {
    /**
     * UNKNOWN holds no verdict; VERIFIED and BLOCKED are the two outcomes.
     */
    UNKNOWN,
    VERIFIED,
    BLOCKED
}
