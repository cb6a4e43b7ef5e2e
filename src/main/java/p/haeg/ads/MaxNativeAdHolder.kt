package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * The holder of a MAX native ad: its ids as MAX told them, the network that served it, and the
 * AppLovin ad data the loader reads from it (the data of the ad whose zone is its placement).
 */
internal class MaxNativeAdHolder(
    private val adInfo: AdInfo,
    private val network: AdSdk,
    private val loader: AdDataLoader,
) : AdViewContainer {

    override fun getAdObject(): Any? = adInfo.getAdObject()

    override fun getAdSdk(): AdSdk = network

    /**
     * The mediation SDK comes from adInfo, while getAdSdk gives the network that served the ad.
     */
    override fun getMediationSdk(): AdSdk = adInfo.sdk

    override fun getAdUnitId(): String? = adInfo.adUnitId

    override fun getCreativeId(): String? = adInfo.creativeId

    override fun getAdSourceInfo(): Any = loader

    /**
     * The loader gets the ad only weakly.
     */
    override fun attachView(ad: Any?) = loader.loadAdData(WeakReference(ad))

    override fun release() {
        // Loader data is cleared before adInfo is released.
        loader.clearData()
        adInfo.release()
    }
}
