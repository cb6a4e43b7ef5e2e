package com.appharbr.sdk.configuration.model.adnetworks;

/**
 * The timing of a poll for a part of the ad: first delay and timeout in milliseconds, and after
 * how many tries the delay doubles.
 */
public class RefDynamicPollerConfigAdNetworksDetails extends RefBaseConfigAdNetworksDetails {

    /**
     * Defaults: 100 ms first delay, 5000 ms timeout, and the delay doubles.
     */
    private long initialDelayMS = 100;
    private long timeoutMS = 5000;
    private int delayMultiplayer = 2;

    public long getInitialDelayMS() {
        return initialDelayMS;
    }

    public long getTimeoutMS() {
        return timeoutMS;
    }

    public int getDelayMultiplayer() {
        return delayMultiplayer;
    }
}
