/*
 * Gathers the disposables for one ad's event handling and keeps their listeners registered on the
 * shared EventBus. The constructor adds a format tracker, a player mute controller and a full
 * screen monitor, each only when it yields a disposable, and then subscribes them. disposeAll
 * unsubscribes and disposes every entry and empties the list, so a later subscribeAll registers
 * nothing.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

internal class AdEventSubscriptions(
    val eventBus: EventBus,
    private val scope: CoroutineScope,
    adSdk: AdSdk,
    val adFormat: AdFormat,
    displayActivityClassName: String? = null,
    playerMuter: PlayerInfoRequester? = null,
) {
    private val disposables = mutableListOf<Disposable>()
    /**
     * True only when FullScreenAdMonitor.start returned a disposable during construction.
     */
    var isDisplayActive: Boolean = false
        private set

    init {
        AdFormatTracker(adFormat).createDisposable()?.let {
            disposables.add(it)
        }
        PlayerMuteController(
            scope = scope,
            eventBus = eventBus,
            playerMuter = playerMuter
        ).getIfMuterPresent()
            ?.let {
                disposables.add(it)
            }

        FullScreenAdMonitor(
            eventBus,
            adSdk,
            adFormat,
            displayActivityClassName
        ).start()
            ?.let {
                isDisplayActive = true
                disposables.add(it)
            }
        subscribeAll()
    }

    fun disposeAll() {
        disposables.forEach {
            // Listeners are taken off the bus before dispose runs, so no callback of a disposed
            // item stays registered.
            if (it is EventSubscription) {
                eventBus.unsubscribeAll(it.listeners.filterNotNull())
            }
            it.dispose()
        }
        disposables.clear()
    }

    fun subscribeAll() {
        disposables.forEach {
            // Only EventSubscription entries carry listeners; each is reset before its non-null
            // listeners are added. Calling this again without disposeAll adds the same callbacks a
            // second time, because EventBus keeps duplicates.
            if (it is EventSubscription) {
                it.reset()
                eventBus.subscribeAll(it.listeners.filterNotNull())
            }
        }
    }
}
