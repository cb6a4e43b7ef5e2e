/*
 * Keeps a list of callbacks per AdEvent and runs each one on the given coroutine scope when its
 * event is published. subscribe, publish and unsubscribe are synchronized on the bus. publish
 * launches one coroutine per listener, so callbacks run asynchronously, and their order depends on
 * the scope's dispatcher.
 */
package p.haeg.ads

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class EventBus(
    private val scope: CoroutineScope
) {
    private val listeners = ConcurrentHashMap<AdEvent, MutableList<(Any?) -> Unit>>()

    @Synchronized
    fun <T : Any?> subscribe(
        event: AdEvent,
        callback: (T) -> Unit,
    ) {
        // The list is created on the first subscription to an event. Adding the same callback
        // twice keeps both entries, so it then runs twice per publish.
        listeners.getOrPut(event) { mutableListOf() }
            .add(callback as (Any?) -> Unit)
    }

    fun subscribeAll(data: List<EventBusParams<*>>) {
        data.forEach {
            subscribe(it.event, it.callback)
        }
    }

    fun subscribe(data: EventBusParams<*>?) {
        data?.let {
            subscribe(it.event, it.callback)
        }
    }

    @Synchronized
    fun publish(
        event: AdEvent,
        data: Any?,
    ) {
        listeners[event]?.forEach { listener ->
            scope.launch {
                // Skips the callback when the scope was cancelled before the coroutine started.
                ensureActive()
                listener.invoke(data)
            }
        }
    }

    @Synchronized
    fun <T> unsubscribe(
        event: AdEvent,
        callback: (T) -> Unit,
    ) {
        // remove drops only the first equal entry, so a callback added twice is still registered
        // once afterwards.
        listeners[event]?.remove(callback as (Any?) -> Unit)
    }

    fun unsubscribe(data: EventBusParams<*>?) {
        data?.let {
            unsubscribe(it.event, it.callback)
        }
    }

    fun unsubscribeAll(data: List<EventBusParams<*>>) {
        data.forEach {
            unsubscribe(it.event, it.callback)
        }
    }

    fun clearListeners() {
        listeners.clear()
    }
}
