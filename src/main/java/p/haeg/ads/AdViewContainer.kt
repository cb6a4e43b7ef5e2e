package p.haeg.ads

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk

/**
 * The one contract of an ad holder: what the SDK reads of a network's ad (its ids, tag, content
 * and views) and the hooks through which it follows the ad. A holder overrides what its network
 * gives; the rest answers "unknown".
 */
interface AdViewContainer {
    /**
     * view defaults to the ad object. viewGroup defaults to the ad view when that is a ViewGroup,
     * else null.
     */
    val view: Any? get() = getAdObject()
    val viewGroup: ViewGroup? get() = getAdView() as? ViewGroup
    val sourceType: AdSourceType get() = AdSourceType.UNKNOWN

    /** The network's ad object. */
    fun getAdObject(): Any? = null

    /** The view that shows the ad. */
    fun getAdView(): Any? = null

    /** The network's data about the ad, sent along with its reports. */
    fun getAdSourceInfo(): Any? = null

    /**
     * This is the only member without a default, so every holder must name its network.
     */
    fun getAdSdk(): AdSdk

    /** The network that mediated the ad, where one did. */
    fun getMediationSdk(): AdSdk? = null

    fun getAdUnitId(): String? = null

    fun getPlacementId(): String? = null

    fun getCreativeId(): String? = null

    /** The ad's tag (markup), where the network gives it. */
    fun getTag(): String? = null

    /** What the holder reads of the ad from one of its WebViews. */
    fun getAdLabel(webView: Any?): String? = null

    fun getAdSize(): AdSize? = null

    /** The kind of content the ad carries (a native ad with or without video, …), where known. */
    fun getAdType(): AdHtmlType? = null

    /** A new ad (or a refresh) arrived: drop what was read of the previous one. */
    fun attachView(ad: Any?) = Unit

    fun reloadConfig() = Unit

    fun setActivity(activity: Activity?) = Unit

    fun startTracking() = Unit

    /** Stops the network's ad. */
    fun stop() = Unit

    fun release() = Unit
}
