package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a network's ad object into the JSON that the SDK reports.
 */
public interface JsonSerializer {

    /**
     * May throw JSONException, and may return null for an ad it cannot turn into JSON.
     */
    @Nullable
    JSONObject toJson(@NonNull Object ad) throws JSONException;

    /**
     * The ad's JSON as the source read it, or null when there is none.
     */
    @Nullable
    JSONObject extractJson(@NonNull Object ad, @Nullable AdDataSource<?> source);
}
