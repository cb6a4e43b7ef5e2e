/*
 * Runs one WebView lookup at a time for a WebViewExtractionRequest and holds at most one further
 * request behind it. startExtraction launches a coroutine in the request's scope that asks
 * AdViewFactory for a WebView. If one is found, the request's extractor receives it on the
 * request's dispatcher; otherwise the miss is reported together with how long the lookup took.
 * Either way the job field is cleared and the pending request, if any, is started next. A request
 * that arrives while a job runs replaces any earlier pending one, and cancelExtraction drops both
 * the job and the pending request.
 */
package p.haeg.ads

import android.app.Activity
import android.webkit.WebView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class QueuedWebViewExtractor {

    @Volatile
    private var extractionJob: Job? = null

    @Volatile
    private var pendingParams: WebViewExtractionRequest? = null

    fun startExtraction(params: WebViewExtractionRequest) {
        Logger2.info("Starting WebView Extraction for ${params.adNetworkClass.simpleName}::${params.functionName} ...", true)
        // While a job is set, a new request overwrites the pending slot instead of starting. For
        // example, requests B and then C arriving during A leave only C to run after A.
        extractionJob?.let {
            synchronized(it) {
                pendingParams = params
            }
            return
        }
        pendingParams = null
        extractionJob = params.scope.launch(params.launchContext) {
            val startTime = System.currentTimeMillis()
            val webView: WebView? = AdViewFactory.findObject(params.id, WebView::class.java, params.from, params.md)
            if (webView == null) {
                onExtractionComplete(params, startTime)
            } else {
                extractWebView(params, webView)
                // The job is cleared before the pending request is restarted, because
                // startExtraction would otherwise just queue that request again.
                extractionJob = null
                pendingParams?.let { startExtraction(it) }
            }
        }
    }

    fun cancelExtraction() {
        extractionJob?.cancel()
        extractionJob = null
        pendingParams = null
    }

    private suspend fun extractWebView(params: WebViewExtractionRequest, webView: WebView) =
        withContext(params.dispatcher) {
            Logger2.debug("WebView was Extraction for ${params.adNetworkClass.simpleName}::${params.functionName} -> $webView", true)
            params.extractor.onWebViewExtracted(webView)
        }

    private fun onExtractionComplete(params: WebViewExtractionRequest, startTime: Long) {
        extractionJob = null
        logMissingWebView(params.from, params.md, params.adNetworkClass, params.functionName, System.currentTimeMillis() - startTime)
        pendingParams?.let { startExtraction(it) }
    }

    private fun logMissingWebView(from: Any?, md: Int, adNetworkClass: Class<*>, functionName: String, duration: Long) {
        val fromName = if (from is Activity) "Activity" else "Ad object"
        val message = "Can not extract WebView with MD[$md] from $fromName for ${adNetworkClass.simpleName} in $functionName and it took ${duration}ms"
        AdRateReporter.reportWithDefault(ErrorType.WEBVIEW_MISSING, "WV", message)
        Logger2.logWarning(message, true)
    }
}
