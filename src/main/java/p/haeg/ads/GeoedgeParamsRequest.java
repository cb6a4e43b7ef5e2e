package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends GeoEdge an ad's collected params (URL, tag, HTML, ids and one finding), saying whether the
 * ad is being blocked and whether this is only a sampled stat.
 */
public class GeoedgeParamsRequest extends GeoedgeConfigRequest {

    /**
     * These three flags are sent in the body as "inject", "stat" and "complete".
     */
    public final boolean shouldInject;
    public final boolean isStat;
    public final boolean isComplete;

    public GeoedgeParamsRequest(boolean shouldInject, boolean isStat, boolean isComplete, @NonNull EnrichParams params, @Nullable Class<AdResponse> responseType, @Nullable RequestCallback<AdResponse> callback) {
        super(params, responseType, callback);
        this.shouldInject = shouldInject;
        this.isStat = isStat;
        this.isComplete = isComplete;
    }

    @NonNull
    @Override
    protected String endpoint() {
        return "params";
    }

    @NonNull
    @Override
    protected JSONObject body() {
        // The flags go on top of the base event body; each put replaces any key of the same name.
        JSONObject body = super.body();
        try {
            body.put("inject", shouldInject).put("stat", isStat).put("complete", isComplete);
        } catch (JSONException e) {
            // On failure the body is still sent, with whichever flags were put before the error.
            Logger2.logException(e);
        }
        return body;
    }
}
