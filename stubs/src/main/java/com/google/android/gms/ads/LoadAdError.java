package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' load error (the host app brings the real SDK).
 */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
