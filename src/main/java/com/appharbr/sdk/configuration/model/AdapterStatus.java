package com.appharbr.sdk.configuration.model;

/**
 * Whether an installed ad network's version lies in the supported range.
 */
public enum AdapterStatus {
    /**
     * SdkVersionSupport sets COMPLETE when the installed version lies inside min and max.
     */
    COMPLETE,
    VERSION_MISMATCH
}
