/*
 * Bases a config request on a response handler that forwards network outcomes to the callback.
 * Success passes SUCCESS with the raw text and the parsed response, and failure passes
 * FAILURE_AND_STOP with nulls. Missing params default to EnrichParams(false).
 */
package p.haeg.ads

internal abstract class CallbackRequest<T: Any> @JvmOverloads constructor(
    params: EnrichParams? = null,
    clazz: Class<T>? = null,
    callback: RequestCallback<T>? = null
) : BaseConfigRequest<T>(params ?: EnrichParams(false),clazz, callback) {

    // Falls back to a listener that ignores every result
    var listener: RequestCallback<T>? = this.callback ?: RequestCallback<T> { _, _, _ -> }
        set(value) {
            // The property initializer skips this setter, so a request built without a callback
            // keeps callback null and its responses reach no one until listener is assigned.
            field = value
            callback = value
        }

    fun getDefaultCallback() = callback

    fun createResponseHandler() : ResponseCallback<T> {
        return object : ResponseCallback<T> {
            override fun onSuccess(
                rawResponse: String,
                url: String,
                response: T?
            ) {
                Logger2.debug("On Success For Url: $url response:$response")
                // The callback is read when each response arrives, so a listener set after the
                // handler was created still receives it.
                getDefaultCallback()?.onResult(ConfigResult.SUCCESS, rawResponse, response)
            }

            override fun onFailure(
                url: String,
                code: Int,
                message: String
            ) {
                Logger2.debug("onFailure For Url: $url\tcode:$code,\n message: $message")
                getDefaultCallback()?.onResult(ConfigResult.FAILURE_AND_STOP, null, null)
            }
        }
    }
}
