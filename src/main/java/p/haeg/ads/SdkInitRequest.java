/*
 * Builds the POST request that initializes the SDK against the gateway, with replies parsed as
 * GatewayResponse, and marks it as not retryable. The URL is "https:" followed by the apiUrl and
 * initEndpoint values from the blocklist holder, or their defaults. The body comes from
 * RequestData.createInitData. Both outcomes are logged and passed to callback as a ConfigResult:
 * success carries the request id and response, and failure carries nulls.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SdkInitRequest extends BaseConfigRequest<GatewayResponse> {

    public SdkInitRequest(@NonNull EnrichParams enrichParams, @Nullable Class<GatewayResponse> responseType, @Nullable RequestCallback<GatewayResponse> listener) {
        super(enrichParams, responseType, listener);
    }

    @Override
    public boolean isRetryable() {
        return false;
    }

    @NonNull
    @Override
    public HttpRequest<GatewayResponse> buildRequest() {
        return new HttpRequest<>(HttpMethod.POST,
                "https:" + ServiceRegistry.INSTANCE.getBlocklistHolder().getString("apiUrl", "//gateway.example/api/") + ServiceRegistry.INSTANCE.getBlocklistHolder().getString("initEndpoint", "init"), RequestData.createInitData(),
                new ResponseCallback<GatewayResponse>() {
                    @Override
                    public void onSuccess(@NonNull String s, @NonNull String url, @Nullable GatewayResponse response) {
                        Logger2.log("On Success For Url: " + url + "\nresponse:" + (response != null ? response.toString() : "null"), true);
                        // callback is checked for null on both paths.
                        if (callback != null) {
                            callback.onResult(ConfigResult.SUCCESS, s, response);
                        }
                    }

                    @Override
                    public void onFailure(String url, int statusCode, @NonNull String errorResponse) {
                        Logger2.log("onFailure For Url: " + url + "\tcode:" + statusCode + ",\n" + " message: " + errorResponse, true);
                        if (callback != null) {
                            callback.onResult(ConfigResult.FAILURE, null, null);
                        }
                    }
                });
    }

    @Nullable
    @Override
    public Class<GatewayResponse> getResponseType() {
        return GatewayResponse.class;
    }


}
