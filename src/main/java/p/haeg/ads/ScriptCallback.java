package p.haeg.ads;

import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives a script's result from the WebView, which comes JSON-encoded, and hands it on as plain
 * text: a string result without its quotes, anything else as its JSON, null for null.
 */
public class ScriptCallback implements ValueCallback<String> {

    @NonNull
    private final Callback<String> callback;

    public ScriptCallback(@NonNull Callback<String> callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(@Nullable String value) {
        String result = value;
        if (value != null && value.startsWith("\"")) {
            try {
                // Wrapping the value in brackets lets the JSON parser undo its quotes and escapes.
                result = new JSONArray("[" + value + "]").getString(0);
            } catch (JSONException e) {
                // If parsing fails, the raw quoted text is passed on.
                Logger2.logException(e);
            }
        }
        // A null value and the text "null" both reach the callback as null.
        callback.onResult(result == null || "null".equals(result) ? null : result);
    }
}
