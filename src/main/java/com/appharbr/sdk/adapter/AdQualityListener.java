package com.appharbr.sdk.adapter;

/**
 * A mediation platform's listener for the quality result of an ad it hands to the SDK.
 */
public interface AdQualityListener {
}
