/*
 * Finds the Chartboost impression activity behind a shown ad, hands it to the metadata container
 * and publishes the display event on the bus.
 */
package p.haeg.ads

import com.chartboost.sdk.view.CBImpressionActivity

object ChartboostActivityExtractor {

    @JvmStatic
    fun extractChartboostActivity(
        view: Any,
        activityReflectionId: AdSdkListenerKey,
        md: Int,
        metaDataBridge: AdViewContainer,
        eventBus: EventBus,
    ) {
        // Returns at once when the Chartboost SDK class can't be loaded, so the lookup below runs
        // only when CBImpressionActivity is available.
        if (!ClassUtils.isClassAvailable("com.chartboost.sdk.view.CBImpressionActivity")) return

        Logger2.debug("Staring ChartboostActivity extraction with MD[$md] ...", printState = true)
        // findView searches the view with the reflection key and md, then delivers whatever it
        // found, possibly null, to onActivityResolved.
        AdViewFactory.findView(
            activityReflectionId, CBImpressionActivity::class.java, view, md,
            Callback {
                onActivityResolved(eventBus, metaDataBridge, view, it)
            }
        )
    }

    private fun onActivityResolved(
        eventBus: EventBus,
        metaDataBridge: AdViewContainer,
        view: Any?,
        cbImpressionActivity: CBImpressionActivity?
    ) {
        if (cbImpressionActivity != null) metaDataBridge.setActivity(cbImpressionActivity) else Logger2.logError(
            "Can not get com.chartboost.sdk.view.CBImpressionActivity from $view", printState = true
        )
        // Published even when no activity was found, with null as the payload, so subscribers hear
        // of the display either way.
        eventBus.publish(AdEvent.onAdActivityDisplayed, cbImpressionActivity)
    }

}
