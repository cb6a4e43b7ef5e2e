/*
 * Older helpers that look for a WebView inside an ad object or activity and pass it to an
 * AdVerificationInfo. With the JvmName above, Java callers see these functions as static methods
 * of WebViewExtractor. extractWebView wraps extractWebViewWithCallback with a no-op callback. That
 * function records a start time and hands the search to AdViewFactory.findView. onExtractionResult
 * then signals success or failure and reports a missing WebView with how long the search took.
 */
@file:JvmName("WebViewExtractor")

package p.haeg.ads

import android.app.Activity
import android.webkit.WebView

@Deprecated(
    "Should be removed when new solution will be tested",
    ReplaceWith("WebViewExtractor.extract()")
)
fun extractWebView(
    reflectionId: AdSdkListenerKey,
    from: Any,
    md: Int,
    jsWrapperFlow: AdVerificationInfo,
    adNetworkClass: Class<*>,
    functionName: String,
) {
    extractWebViewWithCallback(
        reflectionId,
        from, md, jsWrapperFlow, adNetworkClass, functionName
    ) {}
}

@Deprecated(
    "Should be removed when new solution will be tested",
    ReplaceWith("WebViewExtractor.extract()")
)
fun extractWebViewWithCallback(
    reflectionId: AdSdkListenerKey,
    from: Any,
    md: Int,
    jsWrapperFlow: AdVerificationInfo,
    adNetworkClass: Class<*>,
    functionName: String,
    extractionResult: (Boolean) -> Unit,
) {
    val startTime = System.currentTimeMillis()
    // The elapsed time is measured from here until findView runs the callback.
    AdViewFactory.findView(reflectionId, WebView::class.java, from, md) { webView ->
        onExtractionResult(
            extractionResult,
            jsWrapperFlow,
            from,
            md,
            adNetworkClass,
            functionName,
            startTime,
            webView
        )
    }
}

@Deprecated(message = "Should be removed when new solution will be tested")
fun logMissingWebView(
    from: Any,
    md: Int,
    adNetworkClass: Class<*>,
    functionName: String,
    duration: Long,
) {
    // Only an Activity counts as "Activity"; any other object is labelled as the ad object.
    val source = if (from is Activity) "Activity" else "Ad object"
    val debugMessage =
        "Can not extract WebView with MD[${md}] from $source for ${adNetworkClass.simpleName} in $functionName and it took "

    // The same message goes to the rate reporter under the "WV" tag and to the local log.
    AdRateReporter.reportWithDefault(
        ErrorType.WEBVIEW_MISSING,
        "WV",
        "$debugMessage ${duration}ms"
    )
    Logger2.log(debugMessage + " ${duration}ms", true)
}

private fun onExtractionResult(
    extractionResult: (Boolean) -> Unit,
    jsWrapperFlow: AdVerificationInfo,
    from: Any,
    md: Int,
    adNetworkClass: Class<*>,
    functionName: String,
    startTime: Long,
    webView: WebView?,
) {
    val endTime = System.currentTimeMillis()
    if (webView != null) {
        // The callback is told about success before the WebView is passed to jsWrapperFlow.
        extractionResult(true)
        jsWrapperFlow.onWebViewReady(webView)
    } else {
        extractionResult(false)
        logMissingWebView(
            from,
            md,
            adNetworkClass,
            functionName,
            endTime - startTime
        )
    }
}
