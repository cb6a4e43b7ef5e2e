/*
 * Sends sampled error reports. Each error type is checked against a sampling rate from the "rates"
 * blocklist object. A sampled report gets its tag, type and payload set on the enrich params and
 * is sent as a config request. With a non-empty key, the value stored under that key moves to
 * key_last with a timestamp, either when sampling skips the report or after a successful send.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class AdRateReporter {


    public static void reportWithDefault(@NonNull ErrorType type, @NonNull String crid, @Nullable String payload) {
        reportRate(null, type, crid, payload, new EnrichParams("", null));
    }

    public static void reportWithData(@NonNull ErrorType type, @NonNull String crid, @Nullable String payload, @NonNull EnrichParams data) {
        reportRate(null, type, crid, payload, data);
    }

    /**
     * The given EnrichParams is changed in place: its tag, error type and payload are overwritten.
     */
    public static void reportRate(@Nullable String key, @NonNull ErrorType type, @NonNull String crid, @Nullable String payload, @NonNull EnrichParams adData) {
        if (!shouldSend(type)) {
            // Skipped reports still rotate the stored key; saveLastSent ignores the null key used
            // by the two shortcut methods.
            saveLastSent(key);
            return;
        }

        adData.setTag(crid);
        adData.setErrorType(type);
        if (!TextUtils.isEmpty(payload)) {
            adData.setPayload(payload);
        }
        RequestCallback<AdResponse> callback = (status, message, data) -> {
            if (status == ConfigResult.SUCCESS) {
                if (!TextUtils.isEmpty(key)) {
                    saveLastSent(key);
                }
            }
        };
        GeoedgeConfigRequest request = new GeoedgeConfigRequest(adData, AdResponse.class, callback);
        AdRequestManager.getInstance().startAd(request);
    }

    public static boolean shouldSend(@NonNull ErrorType type) {
        JSONObject rates = ServiceRegistry.INSTANCE.getBlocklistHolder().getJsonObject("rates");
        // An empty rates object sends every report.
        if (rates.length() < 1) {
            return true;
        }
        // Lookup order is the lowercased type name, then "default", then 1.0; for example, with
        // rates {"default":0.1} a type that has no entry of its own is sampled at 0.1.
        return ClassUtils.isSampled(rates.optDouble(type.name().toLowerCase(), rates.optDouble("default", 1d)));
    }

    public static void saveLastSent(@Nullable String key) {
        if (!TextUtils.isEmpty(key)) {
            Prefs.getInstance().putString(key + "_last", Prefs.getInstance().getString(key, ""));
            Prefs.getInstance().putLong(key + "_last_time", System.currentTimeMillis());
            Prefs.getInstance().remove(key);
        }
    }

}
