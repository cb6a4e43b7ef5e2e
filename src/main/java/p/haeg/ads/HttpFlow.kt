/*
 * Sends an HTTP request for a config endpoint as a cold flow that emits a single HttpResult and
 * then completes. Each pass counts an attempt and rebuilds the request. Failed responses and
 * exceptions loop again while endPoint.isRetryable returns true, so whether the loop ends depends
 * on that method.
 */
package p.haeg.ads

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

suspend fun httpFlow(endPoint: BaseConfigRequest<Any>): Flow<HttpResult> =
    flow {
        while (true) {
            // The count goes up before the request, so isRetryable sees a total that includes the
            // current attempt.
            endPoint.incrementAttempts()
            try {
                val httpRequest = endPoint.buildRequest()
                val response = HttpCall(httpRequest, endPoint.responseType).call()
                if (response?.isSuccess() == true) {
                    emit(HttpResult(response.body, httpRequest.url, response.statusCode, ""))
                    return@flow
                } else {
                    if (endPoint.isRetryable()) continue
                    // With no response at all, the result carries status code 10000 and a fixed
                    // message.
                    if (response == null) {
                        emit(
                            HttpResult(
                                null,
                                httpRequest.url,
                                10000,
                                "From some reason no Http Response"
                            )
                        )
                    } else {
                        // For an unsuccessful response the result body is null, and the response
                        // body becomes the error text, or an empty message when the body is null.
                        emit(
                            HttpResult(
                                null,
                                httpRequest.url,
                                response.statusCode,
                                response.body ?: ""
                            )
                        )
                    }
                    return@flow
                }
            } catch (e: Exception) {
                if (endPoint.isRetryable()) continue
                // Once retries are exhausted, the exception reaches the flow's collector.
                throw e
            }
        }
    }
