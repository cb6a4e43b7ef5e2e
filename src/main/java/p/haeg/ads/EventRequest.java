/*
 * Builds an event POST request. The URL is "https:" followed by the stored apiUrl and evEndpoint
 * values, each with a built-in default. The body is the parent container's event body. The outcome
 * goes to the optional callback, and the response is never cached.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EventRequest extends BaseConfigRequest<GatewayResponse> {

    public EventRequest(@NonNull EnrichParams enrichParams, @Nullable Class<GatewayResponse> type, @Nullable RequestCallback<GatewayResponse> callback) {
        super(enrichParams, type, callback);
    }

    @NonNull
    @Override
    public HttpRequest<GatewayResponse> buildRequest() {
        // The stored apiUrl carries no scheme and begins with "//", so prefixing "https:"
        // completes it. For example, with both defaults the path ends in "event".
        return new HttpRequest<>(
                HttpMethod.POST, "https:" + ServiceRegistry.INSTANCE.getBlocklistHolder().getString("apiUrl", "//gateway.example/api/") +
                ServiceRegistry.INSTANCE.getBlocklistHolder().getString("evEndpoint", "event"), parentContainer.getEventBody(),
                new ResponseCallback<GatewayResponse>() {
                    @Override
                    public void onSuccess(@NonNull String url, @NonNull String requestUrl, @Nullable GatewayResponse responseModel) {
                        Logger2.log("On Success For Url: " + requestUrl + "\nresponse:" + (responseModel != null ? responseModel : "null"), true);
                        // With no callback, success is only logged.
                        if (EventRequest.this.callback != null)
                            EventRequest.this.callback.onResult(ConfigResult.SUCCESS, url, responseModel);
                    }

                    @Override
                    public void onFailure(String url, int responseCode, @NonNull String callbackError) {
                        Logger2.log("onFailure For Url: " + url + "\tcode:" + responseCode + ",\n message: " + callbackError, true);
                        // Failure passes a null url and a null model. The response code and
                        // message are only logged.
                        if (EventRequest.this.callback != null)
                            EventRequest.this.callback.onResult(ConfigResult.FAILURE, null, null);
                    }
                });

    }

    @Nullable
    @Override
    public Class<GatewayResponse> getResponseType() {
        // Always GatewayResponse, whatever type was passed to the constructor.
        return GatewayResponse.class;
    }


    @Override
    public boolean isCacheable() {
        return false;
    }
}
