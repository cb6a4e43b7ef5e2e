/*
 * Treats a script result as empty when it is null, zero-length, or exactly the text null,
 * undefined or {}.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Tells whether a script gave anything.
 */
public class ScriptResultUtils {

    public static boolean isEmptyResult(@Nullable String result) {
        return TextUtils.isEmpty(result) || "null".equals(result) || "undefined".equals(result) || "{}".equals(result);
    }
}
