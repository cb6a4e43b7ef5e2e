/*
 * Supplies JSON for an ad only from a data source. toJson returns null, and extractJson returns
 * the source's data when that data is a JSONObject and null otherwise. Neither method reads the ad
 * instance argument.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonAdContentProvider implements JsonSerializer {
    @Override
    @Nullable
    public JSONObject toJson(@NonNull Object adNetworkAdInstance) throws JSONException {
        return null;
    }

    @Override
    @Nullable
    public JSONObject extractJson(@NonNull Object adNetworkAdInstance, @Nullable AdDataSource<?> adDataSource) {
        if (adDataSource != null && adDataSource.getData() instanceof JSONObject) {
            return (JSONObject) adDataSource.getData();
        } else {
            return null;
        }
    }
}
