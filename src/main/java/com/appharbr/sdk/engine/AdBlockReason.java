package com.appharbr.sdk.engine;

/**
 * Why the SDK blocked an ad.
 */
public enum AdBlockReason {
    /** The ad's page, tag or HTML names a domain of the blocklist. */
    BLOCKLISTED_DOMAIN,
    /** The ad's click-through leads to a domain of the blocklist's click domains. */
    BLOCKLISTED_CLICK_DOMAIN,
    /** A full-screen ad stayed open longer than the configured limit. */
    APP_EXPERIENCE_FORCE_CLOSE_AD
}
