package com.appharbr.sdk.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;

import java.util.Map;

import p.haeg.ads.AdapterMismatchInfo;

/**
 * Hears, once the SDK config is in, which installed ad networks have versions the SDK doesn't
 * support.
 */
public interface AdapterMismatchListener {
    /**
     * Keyed by network; each value describes that one network's version mismatch.
     */
    void onAdapterMismatchDone(@NonNull Map<AdSdk, AdapterMismatchInfo> mismatches);
}
