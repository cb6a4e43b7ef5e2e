/*
 * Pairs an event with the callback to subscribe or unsubscribe for it.
 */
package p.haeg.ads

data class EventBusParams<T>(
    val event: AdEvent,
    val callback: (T) -> Unit,
)
