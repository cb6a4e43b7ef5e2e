package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk

/**
 * An installed ad network whose version is outside the range this SDK supports.
 */
data class AdapterMismatchInfo(val adSdk: AdSdk, val installedVersion: String, val minVersion: String, val maxVersion: String)
