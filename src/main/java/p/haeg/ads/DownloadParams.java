package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Downloads the publisher's blocklist for an app key.
 */
public class DownloadParams extends CallbackRequest<Object> {

    @NonNull
    public final String appKey;

    public DownloadParams(@NonNull String appKey, @NonNull RequestOptions options, @Nullable Class<Object> responseType, @Nullable ResultCallback<Object> callback) {
        super(new EnrichParams(options.useBase64), responseType, callback);
        this.appKey = appKey;
    }

    @NonNull
    @Override
    public HttpRequest<Object> buildRequest() {
        return new HttpRequest<>(HttpMethod.GET, "https://rumcdn.geoedge.be/sdk/v1/" + appKey + "/blocklist.json", createResponseHandler());
    }

    @Nullable
    @Override
    public Class<Object> getResponseType() {
        return null;
    }
}
