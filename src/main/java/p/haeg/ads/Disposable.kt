/*
 * A single-method interface, so a lambda can serve as a disposal action.
 */
package p.haeg.ads

internal fun interface Disposable {
    fun dispose()
}
