package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Tells GeoEdge of a new ad, with what is known of it when it loads.
 */
public class GeoedgeInitRequest extends GeoedgeConfigRequest {

    public GeoedgeInitRequest(@NonNull EnrichParams params, @Nullable Class<AdResponse> responseType, @Nullable RequestCallback<AdResponse> callback) {
        super(params, responseType, callback);
    }

    @NonNull
    @Override
    protected String endpoint() {
        // Only the endpoint differs; body, response type and caching come from
        // GeoedgeConfigRequest.
        return "init";
    }
}
