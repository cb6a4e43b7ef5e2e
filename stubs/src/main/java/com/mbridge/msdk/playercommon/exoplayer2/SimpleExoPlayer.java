package com.mbridge.msdk.playercommon.exoplayer2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ExoPlayer that Mintegral bundles (the host app brings the real SDK): it keeps
 * its volume and playback state and tells its listeners of each state change; it plays while
 * ready.
 */
public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final long duration;
    private float volume = 1f;
    private int playbackState = 1;

    public SimpleExoPlayer(long duration) {
        this.duration = duration;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setPlaybackState(int state) {
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(true, state);
        }
    }

    /**
     * Ready alone counts as playing; real ExoPlayer also needs playWhenReady.
     */
    public boolean isPlaying() {
        return playbackState == STATE_READY;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public long getDuration() {
        return duration;
    }
}
