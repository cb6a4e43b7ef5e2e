package com.appharbr.sdk.engine.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * The publisher's listener: hears, on the main thread, that the SDK blocked one of its ads and why.
 */
public interface AHListener {
    /**
     * The ad and its unit id may be null when they are not known; reasons always has an array and
     * may name several causes.
     */
    void onAdBlocked(@Nullable Object ad, @Nullable String adUnitId, @NonNull AdFormat adFormat, @NonNull AdBlockReason[] reasons);
}
