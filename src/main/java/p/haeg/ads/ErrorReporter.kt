package p.haeg.ads

/**
 * Reports errors that the SDK catches: logs them.
 */
object ErrorReporter {

    fun report(throwable: Throwable, tag: String, errorType: ErrorType, category: String, extra: Any?) {
        // Logging only, for example "[Tag/category] SDK_EXCEPTION: java.io.IOException (extra)".
        // The part in brackets is left out when extra is null.
        Logger2.logError("[$tag/$category] ${errorType.name}: $throwable${extra?.let { " ($it)" } ?: ""}")
    }
}
