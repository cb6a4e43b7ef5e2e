package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Downloads the publisher's blocklist, for the app key that the configuration holds when the
 * request is built (the service may be created before the SDK starts).
 */
public class BlocklistRequest extends CallbackRequest<Object> {

    public BlocklistRequest(@NonNull String appKey, @NonNull RequestOptions options, @Nullable Class<Object> responseType, @Nullable RequestCallback<Object> callback) {
        // Only options.useBase64 reaches the params.
        super(new EnrichParams(options.useBase64), responseType, callback);
    }

    @NonNull
    @Override
    public HttpRequest<Object> buildRequest() {
        // Each call builds a new GET request with the app key current at that moment.
        return new HttpRequest<>(HttpMethod.GET, "https://rumcdn.geoedge.be/sdk/v1/" + AppInfo.INSTANCE.appKey() + "/blocklist.json", createResponseHandler());
    }

    @Nullable
    @Override
    public Class<Object> getResponseType() {
        return null;
    }
}
