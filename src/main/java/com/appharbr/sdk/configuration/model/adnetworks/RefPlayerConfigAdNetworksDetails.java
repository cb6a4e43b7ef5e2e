package com.appharbr.sdk.configuration.model.adnetworks;

/**
 * Where and how long to look for an ad's audio track: first delay in milliseconds, timeout in
 * seconds, search depth and how often the delay doubles.
 */
public class RefPlayerConfigAdNetworksDetails extends RefBaseConfigAdNetworksDetails {

    /**
     * Defaults: 100 ms first delay, depth DEFAULT_MD, and the delay doubles.
     */
    private long audioTrackInitialDelay = 100;
    /**
     * In seconds, unlike the first delay in milliseconds: 5 means five seconds.
     */
    private long audioTrackTimeout = 5;
    private int audioTrackMD = DEFAULT_MD;
    private int audioTrackDelayMultiplayer = 2;

    public long getAudioTrackInitialDelay() {
        return audioTrackInitialDelay;
    }

    public long getAudioTrackTimeout() {
        return audioTrackTimeout;
    }

    public int getAudioTrackMD() {
        return audioTrackMD;
    }

    public int getAudioTrackDelayMultiplayer() {
        return audioTrackDelayMultiplayer;
    }
}
