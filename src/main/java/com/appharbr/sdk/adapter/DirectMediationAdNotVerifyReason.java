package com.appharbr.sdk.adapter;

/**
 * Why a mediated ad was not verified.
 */
public enum DirectMediationAdNotVerifyReason {
    /**
     * The serving network has no verification here; the other reason means checking happens on
     * display.
     */
    AD_NETWORK_NOT_SUPPORTED,
    AD_VALIDATED_ON_DISPLAY
}
