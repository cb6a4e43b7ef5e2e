package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad error (the host app brings the real SDK).
 */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

}
