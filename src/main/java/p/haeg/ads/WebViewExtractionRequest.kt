package p.haeg.ads

import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * A request to find an ad's WebView: where to look (from, md levels deep, path cached under id),
 * who hears of the WebView, and the network class and function named in the report of a miss.
 * The search runs in launchContext, the extractor hears in dispatcher; both the main thread unless
 * given.
 */
class WebViewExtractionRequest @JvmOverloads constructor(
    val scope: CoroutineScope,
    val id: AdSdkListenerKey,
    val from: Any?,
    val md: Int,
    val extractor: Extractor,
    val adNetworkClass: Class<*>,
    val functionName: String,
    val launchContext: CoroutineContext = Dispatchers.Main,
    val dispatcher: CoroutineContext = Dispatchers.Main,
) {

    /**
     * A fun interface, so Java callers can pass a lambda or method reference. Its webView
     * parameter has a non-null Kotlin type.
     */
    fun interface Extractor {
        fun onWebViewExtracted(webView: WebView)
    }
}
