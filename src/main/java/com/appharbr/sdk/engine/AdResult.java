/*
 * Holds one ad's verification state, fixed once at construction and only read afterwards through
 * its getter, with no setter to change it.
 */
package com.appharbr.sdk.engine;

import androidx.annotation.NonNull;

/**
 * The outcome of an ad's verification.
 */
public class AdResult {

    @NonNull
    private final AdStateResult adStateResult;

    public AdResult(@NonNull AdStateResult adStateResult) {
        this.adStateResult = adStateResult;
    }

    @NonNull
    public AdStateResult getAdStateResult() {
        return adStateResult;
    }
}
