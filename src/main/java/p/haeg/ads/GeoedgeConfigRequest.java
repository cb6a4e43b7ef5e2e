package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Sends a sampled error report to GeoEdge; the other GeoEdge requests post to their own endpoints
 * the same way.
 */
public class GeoedgeConfigRequest extends CallbackRequest<AdResponse> {

    public GeoedgeConfigRequest(@NonNull EnrichParams params, @Nullable Class<AdResponse> responseType, @Nullable RequestCallback<AdResponse> callback) {
        super(params, responseType, callback);
    }

    @NonNull
    @Override
    public HttpRequest<AdResponse> buildRequest() {
        // Subclasses change only endpoint(). The URL is the fixed base plus that endpoint, and
        // HttpRequest may still swap the host.
        return new HttpRequest<>(HttpMethod.POST, "https://rumcdn.geoedge.be/sdk/v1/" + endpoint(), body(), createResponseHandler());
    }

    /** The GeoEdge endpoint this request posts to. */
    @NonNull
    protected String endpoint() {
        return "config";
    }

    @NonNull
    protected JSONObject body() {
        // GeoedgeParamsRequest adds its flags to the object returned here.
        return parentContainer.getEventBody();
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
