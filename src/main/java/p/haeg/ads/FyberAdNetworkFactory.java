/*
 * Builds the monitoring adapter for a Fyber interstitial. It fetches the registered Fyber
 * interstitial config and wraps it in a FyberAdWrapper, together with the mediating SDK, the
 * placement read under that SDK's key and the interstitial reflection keys. That wrapper becomes
 * the params' metadata extractor and also picks the ad type: a VAST ad gets FyberRewardedVastAd,
 * and any other ad gets FyberRewardedAd.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberAdNetworkFactory implements AdFactory {

    /**
     * MAX stores the placement under "placement_id", while any other SDK, for example ADMOB, uses
     * "spotId".
     */
    public final String getPlacementKey(AdSdk adSdk) {
        switch (adSdk) {
            case MAX:
                return "placement_id";
            default:
                return "spotId";
        }
    }

    @NonNull
    @Override
    public AdAdapter createAdapter(@NonNull AdAdapterParams adWrapper) {
        // The format is fixed to INTERSTITIAL, whatever the params carry.
        AdFormat adFormat = AdFormat.INTERSTITIAL;
        FyberAdapter adapter = (FyberAdapter) AdapterRegistry.getInstance().getAdapter(AdSdk.FYBER, adFormat);
        FyberAdWrapper adWrapper1 = new FyberAdWrapper(adapter,
                adWrapper.getMediatorExtraData().getSdk(),
                adFormat,
                adWrapper.getMediatorExtraData().getPlacement(getPlacementKey(adWrapper.getMediatorExtraData().getSdk())),
                new FyberReflectionIds(
                        AdSdkListenerKey.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                        AdSdkListenerKey.FYBER_INTERSTITIAL_CID,
                        AdSdkListenerKey.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                        AdSdkListenerKey.FYBER_INTERSTITIAL_FULL_SCREEN_UNIT_CONTROLLER,
                        AdSdkListenerKey.FYBER_INTERSTITIAL_INNER_ACTIVE_AD_SPOT,
                        AdSdkListenerKey.FYBER_INTERSTITIAL_VAST_TAG,
                        AdSdkListenerKey.FYBER_INTERSTITIAL_VAST_ESCAPED_TAG,
                        AdSdkListenerKey.FYBER_INTERSTITIAL_HTML_VIEW_TAG
                ));
        FyberAdWrapper fyberExtractor = adWrapper1;
        // The ad view is held only weakly, so the wrapper does not keep it alive.
        adWrapper1.setAdReference(new WeakReference<Object>(adWrapper.getAdView()));
        // Set before either adapter is constructed, so whatever they read from the params'
        // extractor is this wrapper.
        adWrapper.setMetaDataExtractor(fyberExtractor);
        if (fyberExtractor.isVastAd()) {
            Logger2.log("Fyber Interstitial Vast Ad Network", true);
            return new FyberRewardedVastAd(adWrapper);
        } else {
            Logger2.log("Fyber Interstitial Mraid Ad Network", true);
            return new FyberRewardedAd(adWrapper);
        }
    }
}
