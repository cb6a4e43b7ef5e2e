package p.haeg.ads

import android.os.Bundle
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * What the host (or the mediation platform) tells of an ad: the network that handed it over, the
 * ad object, its ad unit, and what it knows beside (content, creative id, extra data).
 */
class AdInfo @JvmOverloads constructor(
    val sdk: AdSdk,
    adRef: Any? = null,
    var adUnitId: String? = null,
) {
    /**
     * Weak, so holding what the host told never keeps the ad alive.
     */
    private var adObjectRef = WeakReference(adRef)

    var adContent: String? = null
    var mediationCid: String? = null
    var creativeId: String? = null
    var placementId: String? = null
    var extraData: Map<out String, Any>? = null

    /** What the mediation platform called the serving network with. */
    var networkCredentials: Bundle? = null

    /** The network's own id of this ad's instance, where one was told. */
    var instanceId: String? = null

    fun getAdObject(): Any? = adObjectRef.get()

    /** The network that handed the ad to the SDK. */
    fun getMediationSdk(): AdSdk = sdk

    /** The ad's HTML, where the host gave it. */
    fun getHtmlContent(): String = adContent ?: ""

    /** The placement that the mediation platform's extra data holds under key, or null. */
    fun getPlacement(key: String): String? = extraData?.get(key)?.toString()

    /** The ad unit, as the host names it for an ad that network served. */
    fun resolveAdUnitId(host: AdSdk?, network: AdSdk?): String? = adUnitId

    /**
     * The placement under key in what the mediation platform told (its extra data, else the
     * network credentials), else the ad's own: the one told, else its ad unit (where the ad's own
     * network handed it over, the ad unit is its placement).
     */
    fun resolvePlacement(key: String): String? =
        getPlacement(key) ?: networkCredentials?.getString(key) ?: placementId ?: adUnitId

    /** Drops what was learnt of the last ad. */
    fun reset() {
        // The network, ad unit, placement, credentials and instance id stay; release also drops
        // the ad.
        adContent = null
        mediationCid = null
        creativeId = null
        extraData = null
    }

    fun release() {
        reset()
        adObjectRef.clear()
    }
}
