package com.inmobi.ads;

/**
 * Stand-in for InMobi's request status (the host app brings the real SDK): why a load failed.
 */
public class InMobiAdRequestStatus {
    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
