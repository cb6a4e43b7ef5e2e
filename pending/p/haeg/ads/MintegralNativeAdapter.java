package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import org.json.JSONObject;

/**
 * Native adapter for Mintegral campaigns, filling the content provider and native info in loadAd.
 */
public class MintegralNativeAdapter extends BaseNativeSdkAdapter<CampaignEx> {

    public MintegralNativeHelper helper;

    public MintegralNativeAdapter(@NonNull CampaignEx adObject, @NonNull AdContext adContext, @Nullable AHListener listener) {
        super(adObject, AdFormat.NATIVE, adContext, listener, null);
        initHelper();

        // A JSON content provider is set up front so one exists before loadAd runs.
        contentProvider = new JsonAdContentProvider();
    }

    @Override
    public EnrichParams buildAdData(@NonNull CampaignEx adObject, @Nullable JSONObject extractAdJson) {
        return new EnrichParams(adObject.getCampaignUnitId(), adRef.getAdSourceInfo());
    }

    @Override
    public void loadAd(@NonNull CampaignEx adObject) {
        AdSdk sdk = AdSdk.MINTEGRAL;
        // When the factory yields no info, a direct MintegralNativeInfo with a JSON provider is
        // used instead, so adRef is always set.
        NativeAdInfo adInfo = AdNetworkHandlerFactory.create(sdk, false, "mintegral", new AdInfo(sdk, adObject, adObject.getCampaignUnitId()), adObject);
        if (adInfo != null) {
            contentProvider = adInfo.getContentProvider();
            adRef = adInfo.getNativeInfo();
        } else {
            contentProvider = new JsonAdContentProvider();
            adRef = new MintegralNativeInfo(adObject, new AdInfo(sdk, adObject, adObject.getCampaignUnitId()));
        }
    }

    @Nullable
    @Override
    public Object getNativeAd() {
        return null;
    }

    public final void initHelper() {
        helper = (MintegralNativeHelper) AdapterRegistry.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.NATIVE);
    }
}
