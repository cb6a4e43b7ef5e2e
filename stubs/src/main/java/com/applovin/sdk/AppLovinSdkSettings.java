package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK's settings (the host app brings the real SDK): whether its ads play
 * muted, kept as it was told.
 */
public class AppLovinSdkSettings {
    private boolean muted;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }
}
