/*
 * Bundles what an ad adapter works with for one loaded ad. It holds the ad only weakly, so the ad
 * can be collected, and gives it a coroutine scope that destroy cancels along with the rest of the
 * cleanup.
 */
package p.haeg.ads

import android.view.ViewGroup
import com.appharbr.sdk.engine.listeners.AHListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class AdAdapterParams(
    val eventsBridge: EventsBridge,
    val mediatorExtraData: AdInfo,
    loadedAd: Any?,
    val eventBus: EventBus,
    val publisherListener: AHListener? = null,
    val mediationEvent: MediationEvent? = null,
    val container: ViewGroup? = null,
    var metaDataExtractor: AdDataSource<*>? = null,
) {

    private var adViewRef: WeakReference<Any?> = WeakReference(loadedAd)
    /**
     * Adding a new SupervisorJob replaces the parent's job, so cancelling this scope leaves
     * AppCoroutines.scope running, and one failed child does not cancel the others.
     */
    val scope = CoroutineScope(AppCoroutines.scope.coroutineContext + SupervisorJob())

    fun getAdView(): Any? = adViewRef.get()

    fun setAdView(adView: Any) {
        adViewRef = WeakReference(adView)
    }

    fun destroy() {
        mediatorExtraData.reset()
        adViewRef.clear()
        mediationEvent?.release()
        metaDataExtractor = null
        scope.cancel()
    }
}
