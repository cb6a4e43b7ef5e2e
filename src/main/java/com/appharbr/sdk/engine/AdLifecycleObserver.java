package com.appharbr.sdk.engine;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * The publisher's observer of one of its ads: registered through
 * {@link AppHarbr#registerAdLifecycleObserver}, it hears when the SDK hides or destroys that ad.
 */
public interface AdLifecycleObserver {

    /** The ad this observer follows. */
    @Nullable
    WeakReference<Object> getAdReference();

    /**
     * Called when the SDK destroys the followed ad.
     */
    void onAdDestroyed();

    /**
     * Called when the SDK hides the followed ad.
     */
    void onAdHidden();
}
