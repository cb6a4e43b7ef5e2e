/*
 * Builds a GET request for a config file whose path contains configId, and reports the outcome to
 * the callback held by the base request. On success, the callback gets SUCCESS with the alternate
 * URL and the parsed response. On failure it gets FAILURE, or FAILURE_AND_STOP for HTTP 403, with
 * a null URL and null data. Requests are marked cacheable.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RemoteConfigRequest extends BaseConfigRequest<Object> {

    @NonNull
    public String configId;

    public RemoteConfigRequest(@NonNull String configId, @NonNull EnrichParams enrichParams, @Nullable Class<Object> responseType, @Nullable RequestCallback<Object> callback) {
        super(enrichParams, responseType, callback);
        setConfigId(configId);
    }

    public void setConfigId(@NonNull String configId) {
        // A null or empty id is ignored and the field keeps its earlier value. When the
        // constructor passes an empty id, configId therefore stays null despite @NonNull.
        if (configId == null || TextUtils.isEmpty(configId)) return;
        this.configId = configId;
    }

    @Nullable
    @Override
    public Class<Object> getResponseType() {
        // Returns null even when a responseType was given to the constructor.
        return null;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    @NonNull
    public HttpRequest<Object> buildRequest() {
        ResponseCallback<Object> requestCallback = new ResponseCallback<Object>() {

            @Override
            public void onSuccess(@NonNull String altUrl, @NonNull String url, @Nullable Object parsedResponse) {
                Logger2.debug("On Success For Url: " + url + "\nresponse:" + (parsedResponse != null ? parsedResponse.toString() : "null"), true);
                if (callback != null) {
                    callback.onResult(ConfigResult.SUCCESS, altUrl, parsedResponse);
                }
            }

            @Override
            public void onFailure(String url, int httpCode, @NonNull String errorMessage) {
                Logger2.debug("onFailure For Url: " + url + "\tcode:" + httpCode + ",\n message: " + errorMessage, true);
                ConfigResult result = ConfigResult.FAILURE;
                // 403 is the only code that yields FAILURE_AND_STOP; every other code, 404 or 500
                // for example, gives plain FAILURE.
                if (httpCode == 403) {
                    result = ConfigResult.FAILURE_AND_STOP;
                    Logger2.logWarning("Warning: AdSentry SDK is Inactive OR Arrived at Impressions Quota");
                }
                if (callback != null) {
                    callback.onResult(result, null, null);
                }
            }
        };
        // The path ends with configId and then config.json; for example, an id of abc ends in
        // abc/config.json.
        return new HttpRequest<>(HttpMethod.GET, "https://rumcdn.vendor.example/" + configId + "/" + "config.json", requestCallback);
    }
}
