package com.appharbr.sdk.engine;

/**
 * How a mediation platform uses the SDK directly.
 */
public class DirectMediation {

    private final boolean mediationIntegrated;

    public DirectMediation(boolean mediationIntegrated) {
        this.mediationIntegrated = mediationIntegrated;
    }

    public boolean isMediationIntegrated() {
        return mediationIntegrated;
    }
}
