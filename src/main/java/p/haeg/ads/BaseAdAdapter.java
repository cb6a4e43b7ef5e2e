package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;

/**
 * Wraps a network's ad for the publisher: puts its own listener in place of the app's (forwarding
 * every callback to it), and on load creates the handler of the network that served the ad.
 */
public abstract class BaseAdAdapter<T> {

    @NonNull
    public final EventsBridge context;
    @Nullable
    public final AHListener listener;
    @NonNull
    public final WeakReference<T> adRef;
    @NonNull
    public final AdFormat format;
    @NonNull
    public final EventBus eventBus;
    @Nullable
    public AdAdapter adAdapter;

    public BaseAdAdapter(@NonNull EventsBridge context, @Nullable AHListener listener, @NonNull T ad, @NonNull AdFormat format) {
        this.context = context;
        this.listener = listener;
        // Held weakly so this wrapper never keeps the publisher's ad alive.
        this.adRef = new WeakReference<>(ad);
        this.format = format;
        // Taken from the bridge once, at construction.
        this.eventBus = context.getEventBus();
    }

    /**
     * Saves the app's listener, then puts ours in its place.
     */
    public void initialize() {
        // The app's listener must be saved before ours replaces it. Otherwise it is lost and
        // callbacks cannot be forwarded to it.
        saveOriginalListener();
        attachListener();
    }

    public abstract void saveOriginalListener();

    public abstract void attachListener();

    @NonNull
    public abstract AdInfo createAdInfo(T ad, @Nullable String placementId, @Nullable Object extra);

    /** Our listener, as the network's SDK takes it. */
    @Nullable
    public abstract Object getAdCallback();

    /**
     * A banner loaded: find the network that served it and create its handler. A full-screen
     * wrapper does this in its own load callback.
     */
    public void onBannerLoaded(@Nullable Object banner) {
    }

    /**
     * The ad loaded and its handler is made: put our callbacks on what the load brought (the
     * full-screen callback of a full-screen ad). Nothing to do for an ad whose listener is swapped
     * at the start.
     */
    public void onReady() {
    }

    /**
     * Drops the handler of the previous ad, before a new ad's handler is made or once a
     * full-screen ad is dismissed.
     */
    public void refreshState() {
        if (adAdapter != null) {
            // Reset before dropping, so the handler lets go of its ad. A second call finds null
            // and does nothing.
            adAdapter.reset();
            adAdapter = null;
        }
    }

    public void handleAdClosed() {
        if (adAdapter != null) {
            // With no handler yet, a close is ignored.
            adAdapter.onAdClosed();
        }
    }

    /**
     * Lets the ad go: its handler is reset and the ad is no longer held.
     */
    public void release() {
        if (adAdapter != null) {
            adAdapter.reset();
            adAdapter = null;
        }
        // Cleared after the handler's reset, so the reset still runs while the ad is held.
        adRef.clear();
    }
}
