package p.haeg.ads;

import android.os.Build;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bodies of the SDK's own requests.
 */
public class RequestData {

    /**
     * The init call: who the publisher is, which app and SDK version, on which device.
     */
    @NonNull
    public static JSONObject createInitData() {
        JSONObject data = new JSONObject();
        try {
            data.put("apiKey", AppInfo.INSTANCE.appKey());
            data.put("package", AppInfo.INSTANCE.packageName());
            data.put("sdkVersion", BuildConfig.VERSION_NAME);
            data.put("os", "android");
            // The API level number, such as 33, not the release name.
            data.put("osVersion", Build.VERSION.SDK_INT);
            data.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        } catch (JSONException e) {
            // A failed put keeps the fields added before it, and the object is still returned.
            Logger2.logException(e);
        }
        return data;
    }
}
