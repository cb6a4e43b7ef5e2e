/*
 * Posts an ad's update to GeoEdge; it keeps GeoedgeConfigRequest's POST of the event body and only
 * changes the endpoint, so the request goes to sdk/v1/update.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Sends GeoEdge the timing of an ad.
 */
public class GeoedgeUpdateRequest extends GeoedgeConfigRequest {

    public GeoedgeUpdateRequest(@NonNull EnrichParams params, @Nullable Class<AdResponse> responseType, @Nullable RequestCallback<AdResponse> callback) {
        super(params, responseType, callback);
    }

    @NonNull
    @Override
    protected String endpoint() {
        return "update";
    }
}
