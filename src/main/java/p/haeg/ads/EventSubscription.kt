/*
 * Contract for a holder of event-bus listener params that can be reset.
 */
package p.haeg.ads

interface EventSubscription {
    val listeners: MutableList<EventBusParams<*>?>

    fun reset()

}
