/*
 * Pairs an enricher key with the function that produces its value.
 */
package p.haeg.ads

data class DataEnricherParams(val type: EnricherKey, val function: () -> Any?)
