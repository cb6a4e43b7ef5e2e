package p.haeg.ads

import android.util.Log

/**
 * The SDK's one logger. A message is written to logcat when its flag asks for it; throwables are
 * always written.
 */
object Logger2 {

    private const val TAG = "AdsSdk"

    @JvmStatic
    @JvmOverloads
    fun log(message: String?, isNeedSendLog: Boolean = true) {
        // A null message is written as "null"; nothing is written when the flag is false.
        if (isNeedSendLog) Log.d(TAG, message ?: "null")
    }

    @JvmStatic
    fun logException(throwable: Throwable) {
        // Always written at error level, with the stack trace.
        Log.e(TAG, throwable.toString(), throwable)
    }

    /** A throwable logged as the callers name it: [log], [logError] and [logException] write it alike. */
    @JvmStatic
    fun log(throwable: Throwable) = logException(throwable)

    @JvmStatic
    fun logError(throwable: Throwable) = logException(throwable)

    @JvmStatic
    @JvmOverloads
    fun logError(message: String, printState: Boolean = true) {
        // A false printState writes nothing.
        if (printState) Log.e(TAG, message)
    }

    @JvmStatic
    @JvmOverloads
    fun logWarning(message: String, printState: Boolean = true) {
        if (printState) Log.w(TAG, message)
    }

    @JvmStatic
    @JvmOverloads
    fun info(message: String, printState: Boolean = true) {
        if (printState) Log.i(TAG, message)
    }

    @JvmStatic
    @JvmOverloads
    fun debug(message: String, printState: Boolean = true) {
        if (printState) Log.d(TAG, message)
    }
}
