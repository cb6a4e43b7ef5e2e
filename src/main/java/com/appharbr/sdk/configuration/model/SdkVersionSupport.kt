package com.appharbr.sdk.configuration.model

import com.appharbr.sdk.engine.AdSdk
import p.haeg.ads.AdapterMismatchInfo
import p.haeg.ads.ClassUtils

/**
 * The range of an ad network's versions that one version of this SDK supports, and where the
 * installed version of that network stands against it.
 */
class SdkVersionSupport(
    val adSdk: AdSdk,
    val currentSdkVersion: String,
    val sdkVer: String,
    supportedAdVersion: String,
) {
    /**
     * Both bounds start at the single supported version given, so at first the range holds only
     * it.
     */
    var minVersion: String = supportedAdVersion
        private set
    var maxVersion: String = supportedAdVersion
        private set
    var adapterStatus: AdapterStatus = AdapterStatus.COMPLETE
        private set
    var adapterMismatchInfo: AdapterMismatchInfo? = null
        private set

    /**
     * Kotlin runs this after the property initializers above, so the first status already sees the
     * initial range.
     */
    init {
        updateStatus()
    }

    /** Widens the supported range by a further supported network version. */
    fun updateMinMaxVersions(sdkVer: String, adVer: String) {
        // An empty version is ignored and leaves the range and status as they were.
        if (adVer.isEmpty()) return
        val version = ClassUtils.parseVerToInt(adVer)
        // Bounds are compared as parsed ints, not as strings; the bound keeps the original text.
        if (version < ClassUtils.parseVerToInt(minVersion)) minVersion = adVer
        if (version > ClassUtils.parseVerToInt(maxVersion)) maxVersion = adVer
        updateStatus()
    }

    private fun updateStatus() {
        val current = ClassUtils.parseVerToInt(currentSdkVersion)
        // Both bounds are inclusive: a current version equal to min or max counts as supported.
        val supported = current >= ClassUtils.parseVerToInt(minVersion) && current <= ClassUtils.parseVerToInt(maxVersion)
        adapterStatus = if (supported) AdapterStatus.COMPLETE else AdapterStatus.VERSION_MISMATCH
        // Mismatch info is non-null only while the status is VERSION_MISMATCH.
        adapterMismatchInfo = if (supported) null else AdapterMismatchInfo(adSdk, currentSdkVersion, minVersion, maxVersion)
    }
}
