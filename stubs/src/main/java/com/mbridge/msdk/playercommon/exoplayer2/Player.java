package com.mbridge.msdk.playercommon.exoplayer2;

/**
 * Stand-in for the player interface of the ExoPlayer that Mintegral bundles (the host app brings
 * the real SDK): its ready state and its listeners of state changes.
 */
public interface Player {
    int STATE_READY = 3;

    void addListener(EventListener listener);

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}
