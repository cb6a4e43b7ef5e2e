package p.haeg.ads

import android.webkit.CookieManager
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * A singleton object that provides utility functions.
 */
object CommonUtils {

    /**
     * Checks if the given string is a valid Base64 encoded string.
     *
     * @param data The string to check.
     * @return True if the string is a valid Base64 encoded string, false otherwise.
     */
    fun isBase64(data: String?): Boolean {
        // The length check rejects most bad input before the regex runs; valid Base64 always has a
        // length that is a multiple of four, padding included.
        if (data == null || data.length % 4 != 0) return false
        // Padding may only appear in the last group, as one or two trailing equals signs, so
        // "QUJD" and "QUI=" pass while "Q=UI" fails.
        val pattern = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$"
        val regex = Regex(pattern)
        return regex.matches(data)
    }

    /**
     * A coroutine exception handler that logs the exception.
     */
    val exceptionHandler: CoroutineExceptionHandler = ExceptionHandlerElement(CoroutineExceptionHandler.Key)


    /**
     * A coroutine exception handler that logs the exception.
     */
    private class ExceptionHandlerElement(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger2.log("DefaultCoroutineExceptionHandler =>", true)
            Logger2.logException(exception)
        }
    }

    /**
     * Returns the standard deviation of [listOfNumbers]
     */
    fun standardDeviation(listOfNumbers: List<Long>): Long {
        if (listOfNumbers.isEmpty()) {
            return 0
        }
        // The sum is taken in Long before conversion, so a very large list of large values can
        // overflow before the mean is computed.
        val mean = listOfNumbers.sum().toDouble() / listOfNumbers.size
        // This is the population deviation, dividing by n rather than n-1, and it is truncated
        // toward zero; for 2, 4, 4, 4, 5, 5, 7, 9 the mean is 5 and the result is 2.
        return sqrt(listOfNumbers.asSequence().map { (it - mean) * (it - mean) }.average()).toLong()
    }

    /**
     * Check if CookieManager is available or throws exception.
     */
    fun isCookieManagerAvailable(): Boolean {
        // Success only means getInstance did not throw, for instance where no WebView provider is
        // installed.
        return runCatching { CookieManager.getInstance() }.isSuccess
    }

}
