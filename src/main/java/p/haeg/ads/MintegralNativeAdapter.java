/*
 * Adapts a Mintegral CampaignEx to the native ad pipeline. populateAdData asks the handler factory
 * for a Mintegral native handler and takes its JSON converter and holder. If none comes back, it
 * falls back to a JSON content provider and a generic NativeAdWrapper. createAdData then builds
 * enrich params from the campaign unit id and that holder's source info.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import org.json.JSONObject;

public class MintegralNativeAdapter extends BaseNativeSdkAdapter<CampaignEx> {

    public NativeAdConfig helper;

    public MintegralNativeAdapter(@NonNull CampaignEx adObject, @NonNull EventsBridge adContext, @Nullable AHListener listener) {
        super(adObject, AdFormat.NATIVE, adContext, listener, null);
        initHelper();

        // A JSON content provider stays in place for later reads of the campaign's JSON.
        jsonConverter = new JsonAdContentProvider();
    }

    @Override
    public EnrichParams createAdData(@NonNull CampaignEx adObject, @Nullable JSONObject extractAdJson) {
        // Reads adHolder, so populateAdData must have run first; the extracted JSON argument is
        // not used.
        return new EnrichParams(adObject.getCampaignUnitId(), adHolder.getAdSourceInfo());
    }

    @Override
    public void populateAdData(@NonNull CampaignEx adObject) {
        AdSdk sdk = AdSdk.MINTEGRAL;
        // Both branches wrap the same values: the Mintegral SDK, the campaign and its unit id.
        NativeAdInfo adInfo = AdNetworkHandlerFactory.create(sdk, false, "mintegral", new AdInfo(sdk, adObject, adObject.getCampaignUnitId()), adObject);
        if (adInfo != null) {
            jsonConverter = adInfo.getJsonConverter();
            adHolder = adInfo.getAdRef();
        } else {
            jsonConverter = new JsonAdContentProvider();
            adHolder = new NativeAdWrapper(sdk, new AdInfo(sdk, adObject, adObject.getCampaignUnitId()), eventsBridge);
        }
    }

    @Nullable
    @Override
    public Object getAdObject() {
        // Always null for this adapter.
        return null;
    }

    public final void initHelper() {
        // The registry result is cast directly, so another registered type throws
        // ClassCastException.
        helper = (NativeAdConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.NATIVE);
    }
}
