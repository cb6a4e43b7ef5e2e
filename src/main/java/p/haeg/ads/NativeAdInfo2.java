/*
 * Config provider for the "native" section of the given JSON, which may be null.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class NativeAdInfo2 extends AdConfigProvider {

    public NativeAdInfo2(@Nullable JSONObject json) {
        super(json, "native");
    }
}
