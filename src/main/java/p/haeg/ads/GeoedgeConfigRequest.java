package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Sends a sampled error report to GeoEdge.
 */
public class GeoedgeConfigRequest extends CallbackRequest<AdResponse> {

    public GeoedgeConfigRequest(@NonNull EnrichParams params, @Nullable Class<AdResponse> responseType, @Nullable ResultCallback<AdResponse> callback) {
        super(params, responseType, callback);
    }

    @NonNull
    @Override
    public HttpRequest<AdResponse> buildRequest() {
        return new HttpRequest<>(HttpMethod.POST, "https://rumcdn.geoedge.be/sdk/v1/config", parentContainer.getEventBody(), createResponseHandler());
    }

    @Nullable
    @Override
    public Class<AdResponse> getResponseType() {
        return adClass;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
