package com.mbridge.msdk.out;

/**
 * Stand-in for Mintegral's reward of a closed ad (the host app brings the real SDK): whether the
 * user earned it.
 */
public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }
}
