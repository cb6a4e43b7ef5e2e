package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Fyber's config of a full-screen format (its section of the "fyber" config): how deep the ad's
 * spot, unit controller, markup and WebView lie ("wv").
 */
public class FyberAdapter extends AdConfigProvider {

    public FyberAdapter(@Nullable JSONObject config, @NonNull String section) {
        super(config, section);
    }
}
