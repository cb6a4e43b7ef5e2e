/*
 * Sends a debug report to the gateway as a POST. The URL is built from the blocklist holder's
 * "apiUrl" and "dbgEndpoint" strings, each with a default. The result is turned into a
 * ConfigResult for the callback, and responses are never cached.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DebugRequest extends BaseConfigRequest<GatewayResponse> {

    public DebugRequest(@NonNull EnrichParams params, @Nullable Class<GatewayResponse> responseChecker, @Nullable RequestCallback<GatewayResponse> configListener) {
        super(params, responseChecker, configListener);
    }

    @Override
    public @NonNull HttpRequest<GatewayResponse> buildRequest() {
        ServiceRegistry registry = ServiceRegistry.INSTANCE;
        // "https:" and the two parts are joined as they are, with no separator added. A configured
        // apiUrl therefore needs the leading "//" and the trailing "/" that the default has.
        return new HttpRequest<>(HttpMethod.POST, "https:" + registry.getBlocklistHolder().getString("apiUrl", "//gw.ads-api.example/api/") + registry.getBlocklistHolder().getString("dbgEndpoint", "debug"), parentContainer.getHeaders(), new ResponseCallback<GatewayResponse>() {
            @Override
            public void onSuccess(@NonNull String requestId, @NonNull String url, @Nullable GatewayResponse response) {
                Logger2.log("On Success For Url: " + url + "\n" + "response:" + (response != null ? response.toString() : "null"), true);
                if (callback != null) {
                    callback.onResult(ConfigResult.SUCCESS, requestId, response);
                }
            }

            @Override
            public void onFailure(String url, int statusCode, @NonNull String error) {
                Logger2.log("onFailure For Url: " + url + "\t" + "code:" + statusCode + ",\n" + " message: " + error, true);
                if (callback != null) {
                    // On failure the callback gets neither a request id nor a response; the status
                    // code and error are only logged.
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

    @Override
    public boolean isCacheable() {
        return false;
    }
}
