package com.appharbr.sdk.adapter;

/**
 * Whether a mediation platform should wait for the verification of an ad before showing it.
 */
public enum VerificationStatus {
    /**
     * The only value: the platform may show the ad without waiting.
     */
    DO_NOT_WAIT
}
