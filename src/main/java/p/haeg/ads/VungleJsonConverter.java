package p.haeg.ads;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.vungle.warren.model.Advertisement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Vungle Advertisement into JSON: its fields under their own names.
 */
public class VungleJsonConverter {

    /**
     * One shared Gson; a Gson instance may be used from several threads.
     */
    private static final Gson gson = new Gson();

    /**
     * Null when the advertisement can't be written out.
     */
    @Nullable
    public static JSONObject toJson(@Nullable Advertisement advertisement) {
        if (advertisement == null) {
            return null;
        }
        try {
            // Gson can throw at runtime on fields it cannot serialize, and JSONObject throws if
            // the text is not an object. Both cases give null.
            return new JSONObject(gson.toJson(advertisement));
        } catch (JSONException | RuntimeException e) {
            Logger2.logException(e);
            return null;
        }
    }
}
