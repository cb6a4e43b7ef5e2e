/*
 * Cacheable config request that fetches a remote script with a GET. Both outcomes are logged. On
 * success the request id and body are passed to the callback with SUCCESS. On failure the URL,
 * status code and message are logged, and the callback gets FAILURE with null id and body.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GeoedgeScriptLoader extends BaseConfigRequest<Object> {

    public GeoedgeScriptLoader(@Nullable EnrichParams params, @Nullable Class<Object> responseClass, @Nullable RequestCallback<Object> callback) {
        super(params, responseClass, callback);
    }

    @NonNull
    @Override
    public HttpRequest<Object> buildRequest() {
        return new HttpRequest<>(
                HttpMethod.GET,
                "https://rumcdn.geoedge.be/sdk/v1/sdk.min.js",
                new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(@NonNull String requestId, @NonNull String url, @Nullable Object responseBody) {
                        // The body is logged through toString, and a null body is logged as the
                        // text null.
                        Logger2.log("On Success For Url: " + url + "\n" +
                                "response:" + (responseBody != null ? responseBody.toString() : "null"), true);

                        // The callback is optional, so with none the outcome is only logged.
                        if (callback != null) {
                            callback.onResult(ConfigResult.SUCCESS, requestId, responseBody);
                        }
                    }

                    @Override
                    public void onFailure(String url, int statusCode, @NonNull String errorMessage) {
                        Logger2.log("onFailure For Url: " + url + "\t" +
                                "code:" + statusCode + ",\n " +
                                "message: " + errorMessage, true);

                        if (callback != null) {
                            // No request id is given on failure, so a failed result cannot be
                            // matched to a request by id.
                            callback.onResult(ConfigResult.FAILURE, null, null);
                        }
                    }
                }
        );
    }

    @Nullable
    @Override
    public Class<Object> getResponseType() {
        return null;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
