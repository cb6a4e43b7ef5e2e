package com.appharbr.sdk.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * What the publisher gives the SDK at its start: the api key, the debug flag, whether ads are
 * muted, and the full-screen watchdog (time limit in seconds, the formats it watches, the networks
 * it watches; no network named means all).
 */
public class AHSdkConfiguration {

    @NonNull
    private final String apiKey;
    /**
     * One instance for this object's life; setDebug flips its flag, so a reference taken earlier
     * sees the change.
     */
    @NonNull
    private final AHSdkDebug sdkDebug = new AHSdkDebug();
    private boolean muteAds;
    private long fullScreenTimeLimit;
    @NonNull
    private AdFormat[] fullScreenFormats = new AdFormat[0];
    @NonNull
    private AdSdk[] fullScreenSdks = new AdSdk[0];

    public AHSdkConfiguration(@NonNull String apiKey) {
        this.apiKey = apiKey;
    }

    @NonNull
    public String getApiKey() {
        return apiKey;
    }

    @NonNull
    public AHSdkDebug getSdkDebug() {
        return sdkDebug;
    }

    /**
     * Each setter returns this so that calls can be chained.
     */
    public AHSdkConfiguration setDebug(boolean debug) {
        sdkDebug.debug = debug;
        return this;
    }

    public boolean shouldMuteAds() {
        return muteAds;
    }

    public AHSdkConfiguration setMuteAds(boolean muteAds) {
        this.muteAds = muteAds;
        return this;
    }

    public AHSdkConfiguration setFullScreenWatch(long timeLimitSeconds, @NonNull AdFormat[] formats, @Nullable AdSdk... sdks) {
        this.fullScreenTimeLimit = timeLimitSeconds;
        // The array is kept as given, not copied; later changes to it show here.
        this.fullScreenFormats = formats;
        // A null varargs array becomes empty, which means every network is watched.
        this.fullScreenSdks = sdks == null ? new AdSdk[0] : sdks;
        return this;
    }

    /** The full-screen time limit, in seconds. */
    public long e() {
        return fullScreenTimeLimit;
    }

    /** The full-screen formats watched. */
    @NonNull
    public AdFormat[] a() {
        return fullScreenFormats;
    }

    /** The networks watched; empty means all. */
    @NonNull
    public AdSdk[] f() {
        return fullScreenSdks;
    }

    /**
     * The debug settings.
     */
    public static class AHSdkDebug {
        private boolean debug;

        public boolean isDebug() {
            return debug;
        }
    }
}
