/*
 * Keeps the versions of the ad SDKs found on the classpath and checks them against a JSON table of
 * supported SDK versions. refresh clears all state, stores the JSON, records installed versions,
 * and then parses the table unless configuration is missing and direct mediation is off. Parsing
 * groups the entries per SDK, builds mismatch info for SDKs with no COMPLETE entry, and prints a
 * debug table. A mismatch listener is called at most once per parse and then dropped. Because
 * refresh starts with reset, a listener must be set after refresh to be called.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdapterMismatchListener
import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.configuration.model.SdkVersionSupport
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.applovin.sdk.AppLovinSdk
import com.chartboost.sdk.Chartboost
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.android.gms.ads.MobileAds
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.utils.IronSourceUtils
import java.util.TreeMap
import org.json.JSONObject

/**
 * Registry for SDK versions and compatibility support information.
 * This handles version detection for installed SDKs and processing of ad support JSON data.
 */
object SdkVersionRegistry {

    /**
     * Ordered by AdSdk's natural order; filled from the classpath scan or by setSdkVersion, and
     * emptied by reset.
     */
    val sdkVersions = TreeMap<AdSdk, String>()

    private var adSupportJson: JSONObject? = null
    private var mismatchListener: AdapterMismatchListener? = null

    /**
     * Refresh SDK versions and parse compatibility info from the provided JSON
     * @param nativeAdSupport JSONObject containing ad compatibility info
     */
    fun refresh(nativeAdSupport: JSONObject?, needToPrint: Boolean) {
        reset()
        this.adSupportJson = nativeAdSupport

        collectInstalledSdkVersions()

        if (isConfigMissing() && !isDirectMediation()) {
            return
        }

        parseAdSupport(nativeAdSupport, needToPrint)
    }

    fun getAppLovinVersion(): String {
        // If the AppLovin class is not on the classpath, a fixed fallback string is returned.
        return if (ClassUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")) AppLovinSdk.VERSION else "11.8.2"
    }

    fun isConfigMissing(): Boolean {
        if (AppHarbr.getAHSdkConfiguration() == null) {
            return true
        }
        // If getSdkDebug() returns null, the comparison null == false is false, so a present
        // configuration without debug details does not count as missing.
        return AppHarbr.getAHSdkConfiguration()?.getSdkDebug()?.isDebug() == false
    }

    fun setMismatchListener(adapterMismatchListener: AdapterMismatchListener) {
        mismatchListener = adapterMismatchListener
        // Parses again with the stored JSON so the new listener gets a result right away; if no
        // JSON is stored, parseAdSupport returns early and the listener stays set.
        parseAdSupport(adSupportJson, false)
    }

    fun getSdkVersion(adSdk: AdSdk): String {
        // Falls back to the version that AdSdk itself reports when no version was recorded.
        return sdkVersions[adSdk] ?: adSdk.getVersion()
    }

    fun setSdkVersion(adSdk: AdSdk, version: String) {
        sdkVersions[adSdk] = version
    }

    private fun isDirectMediation(): Boolean {
        return AppHarbr.useAsDirectMediation()?.isMediationIntegrated() ?: false
    }

    /**
     * Collect version information from installed SDKs
     */
    private fun collectInstalledSdkVersions() {
        // ADMOB and GAM share one probe class, as do APPLOVIN and MAX. UNITY has no entry here, so
        // this scan never records it.
        val adSdkClassMap = mapOf(
            AdSdk.ADCOLONY to "com.adcolony.sdk.AdColony",
            AdSdk.ADMOB to "com.google.android.gms.ads.MobileAds",
            AdSdk.APPLOVIN to "com.applovin.sdk.AppLovinSdk",
            AdSdk.CHARTBOOST to "com.chartboost.sdk.Chartboost",
            AdSdk.FACEBOOK to "com.facebook.ads.BuildConfig",
            AdSdk.FYBER to "com.fyber.inneractive.sdk.external.InneractiveAdManager",
            AdSdk.GAM to "com.google.android.gms.ads.MobileAds",
            AdSdk.INMOBI to "com.inmobi.sdk.InMobiSdk",
            AdSdk.IRONSOURCE to "com.ironsource.mediationsdk.utils.IronSourceUtils",
            AdSdk.MAX to "com.applovin.sdk.AppLovinSdk",
            AdSdk.MINTEGRAL to "com.mbridge.msdk.out.MBConfiguration",
            AdSdk.VUNGLE to "com.vungle.warren.BuildConfig",
            AdSdk.XMEDIATOR to "com.etermax.xmediator.core.BuildConfig"
        )

        adSdkClassMap.forEach { (sdk, className) ->
            if (ClassUtils.isClassAvailable(className)) {
                // getVersion is only called once the probe class exists, which keeps the direct
                // SDK calls inside it from running when that SDK is absent.
                sdkVersions[sdk] = getVersion(sdk)
            }
        }
    }


    /**
     * Resolve version information for each SDK
     */
    private fun getVersion(sdk: AdSdk): String {
        return when (sdk) {
            AdSdk.ADCOLONY -> "4.8.0"
            AdSdk.ADMOB -> getAdMobVersion()
            AdSdk.APPLOVIN -> AppLovinSdk.VERSION
            AdSdk.CHARTBOOST -> Chartboost.getSDKVersion()
            AdSdk.FACEBOOK -> "6.12.0"
            AdSdk.FYBER -> InneractiveAdManager.getVersion()
            AdSdk.GAM -> getAdMobVersion()
            AdSdk.INMOBI -> InMobiSdk.getVersion()
            AdSdk.IRONSOURCE -> IronSourceUtils.getSDKVersion()
            AdSdk.MAX -> AppLovinSdk.VERSION
            AdSdk.MINTEGRAL -> getMintegralVersion()
            AdSdk.UNITY -> "3.7.5"
            AdSdk.VUNGLE -> "6.12.1"
            AdSdk.XMEDIATOR -> "1.3.0"
            else -> ""
        }
    }

    private fun getAdMobVersion(): String {
        // Checks for VersionInfo before calling MobileAds.getVersion(); a fixed fallback is
        // returned when it is absent.
        return if (ClassUtils.isClassAvailable("com.google.android.gms.ads.VersionInfo")) MobileAds.getVersion().toString() else "22.0.0"
    }

    private fun getMintegralVersion(): String {
        val version = "MAL_16.3.51"
        return try {
            if (version.contains("_")) {
                // Keeps the part after the first underscore, so "MAL_16.3.51" gives "16.3.51".
                version.split("_")[1]
            } else {
                version
            }
        } catch (e: Exception) {
            "0"
        }
    }

    /**
     * Parse the ad support JSON to extract compatibility information
     * @param nativeAdSupport JSONObject containing ad compatibility info
     */
    private fun parseAdSupport(nativeAdSupport: JSONObject?, needToPrint: Boolean) {
        // A null or empty object skips parsing, mismatch building and listener notification alike.
        if (nativeAdSupport == null || nativeAdSupport.length() < 1) {
            return
        }

        val adapterCompatibleInfo = mutableMapOf<AdSdk, TreeMap<Int, SdkVersionSupport>>()
        val sdkNames = nativeAdSupport.keys()

        while (sdkNames.hasNext()) {
            val sdkName = sdkNames.next() as String
            // Keys that AdSdk.valueFrom maps to NONE are skipped.
            val adSdk = AdSdk.valueFrom(sdkName)

            // Skip SDKs that are not supported
            if (adSdk != AdSdk.NONE) {
                // Each SDK gets an empty map even if nothing is added to it later, for example
                // when the SDK is not installed.
                adapterCompatibleInfo[adSdk] = TreeMap()
                val adVersions = nativeAdSupport.optJSONArray(sdkName)

                // The first entry must be an object; its ad_ver becomes the supported ad version
                // stored on every entry created for this SDK.
                if (adVersions != null && adVersions.optJSONObject(0) != null) {
                    val supportedAdVersion = adVersions.optJSONObject(0).optString("ad_ver", "")

                    // Process each ad version entry
                    for (i in 0 until adVersions.length()) {
                        // Stops at the first element that is not an object, so later entries are
                        // ignored.
                        val adVersionObject = adVersions.optJSONObject(i) ?: break
                        val adVer = adVersionObject.optString("ad_ver", "")
                        val sdkVer = adVersionObject.optString("sdk_ver", "")

                        // Entries are keyed by the parsed integer SDK version, so lastEntry()
                        // later gives the highest one.
                        val sdkVerInt = ClassUtils.parseVerToInt(sdkVer)

                        // Add version if not already present
                        if (adapterCompatibleInfo[adSdk]?.containsKey(sdkVerInt) == false) {
                            // An entry is created only when a current version is recorded for this
                            // SDK; entries whose versions parse to the same integer share the
                            // first one created.
                            sdkVersions[adSdk]?.let { sdkVerCurrent ->
                                adapterCompatibleInfo[adSdk]?.let {
                                    it[sdkVerInt] =
                                        SdkVersionSupport(adSdk, sdkVerCurrent, sdkVer, supportedAdVersion)
                                }
                            }
                        }

                        // Update min/max supported versions
                        adapterCompatibleInfo[adSdk]?.get(sdkVerInt)?.updateMinMaxVersions(sdkVer, adVer)
                    }
                }
            }
        }

        val adapterMismatchInfoMap = buildMismatchInfo(adapterCompatibleInfo)
        MismatchReporter.printDebugTable(sdkVersions, adapterCompatibleInfo, adapterMismatchInfoMap, needToPrint)
    }

    private fun buildMismatchInfo(adapterCompatibleInfo: MutableMap<AdSdk, TreeMap<Int, SdkVersionSupport>>): MutableMap<AdSdk, AdapterMismatchInfo> {
        val adapterMismatchInfoMap = mutableMapOf<AdSdk, AdapterMismatchInfo>()

        for ((sdk, sdkVersionSupportsMap) in adapterCompatibleInfo) {
            // Only entries whose adapter status is COMPLETE pass this filter; any one of them
            // keeps the SDK out of the mismatch map.
            val filteredMap = sdkVersionSupportsMap.filterValues { it.adapterStatus == AdapterStatus.COMPLETE }

            val lastVal = sdkVersionSupportsMap.lastEntry()?.value
            val adapterMismatchInfo = lastVal?.adapterMismatchInfo

            // Example: with no COMPLETE entry and entries keyed 100 and 200, the SDK is reported
            // with the mismatch info from key 200, if that info is non-null.
            if (filteredMap.isEmpty() && adapterMismatchInfo != null) {
                adapterMismatchInfoMap[sdk] = adapterMismatchInfo
            }
        }
        mismatchListener?.onAdapterMismatchDone(adapterMismatchInfoMap)

        // Cleared after one notification, so a listener gets the result of a single parse only.
        mismatchListener = null
        return adapterMismatchInfoMap
    }

    fun reset() {
        mismatchListener = null
        adSupportJson = null
        sdkVersions.clear()
    }
}
