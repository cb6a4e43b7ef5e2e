/*
 * Builds the adapter for a Fyber rewarded ad. It wraps the ad in a FyberAdWrapper that carries the
 * registry's Fyber rewarded config, the mediation SDK, the placement and the rewarded reflection
 * keys. The wrapper is set as the metadata extractor on the params. Its isVastAd answer then picks
 * the VAST or the MRAID rewarded adapter.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberRewardedAdFactory implements AdFactory {


    /**
     * Fetched once, when the factory is created.
     */
    public final FyberRewardedConfig rewardedConfig = (FyberRewardedConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);

    @NonNull
    @Override
    public AdAdapter createAdapter(@NonNull AdAdapterParams adWrapper) {
        AdFormat requestedFormat = AdFormat.REWARDED;
        // FyberRewardedConfig extends FyberAdapter, so the rewarded config registered for Fyber
        // fits this cast.
        FyberAdapter fyberAdapter = (FyberAdapter) AdapterRegistry.getInstance().getAdapter(AdSdk.FYBER, requestedFormat);
        // The placement is read under the key that getPlacementKey picks for the mediation SDK.
        FyberAdWrapper data =
                new FyberAdWrapper(
                        fyberAdapter,
                        adWrapper.getMediatorExtraData().getSdk(),
                        requestedFormat,
                        adWrapper.getMediatorExtraData().getPlacement(getPlacementKey(adWrapper.getMediatorExtraData().getSdk())),
                        new FyberReflectionIds(
                                AdSdkListenerKey.FYBER_REWARDED_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                                AdSdkListenerKey.FYBER_REWARDED_CID,
                                AdSdkListenerKey.FYBER_REWARDED_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                                AdSdkListenerKey.FYBER_REWARDED_FULL_SCREEN_UNIT_CONTROLLER,
                                AdSdkListenerKey.FYBER_REWARDED_INNER_ACTIVE_AD_SPOT,
                                AdSdkListenerKey.FYBER_REWARDED_VAST_TAG,
                                AdSdkListenerKey.FYBER_REWARDED_VAST_ESCAPED_TAG,
                                AdSdkListenerKey.FYBER_REWARDED_HTML_VIEW_TAG
                        )
                );
        // The wrapper holds the ad view only weakly.
        data.setAdReference(new WeakReference<>(adWrapper.getAdView()));

        // The wrapper is set as the metadata extractor before either adapter is built.
        adWrapper.setMetaDataExtractor(data);
        if (data.isVastAd()) {
            Logger2.log("Fyber Rewarded Vast Ad Network", true);
            return new FyberRewardedVastAd(adWrapper);
        } else {
            Logger2.log("Fyber Rewarded Mraid Ad Network", true);
            return new FyberRewardedAd(adWrapper);
        }
    }

    public final String getPlacementKey(AdSdk mediationSdk) {
        // MAX uses "placement_id" and every other SDK uses "spotId". mediationSdk must not be
        // null, because a switch on a null enum throws NullPointerException.
        switch (mediationSdk) {
            case MAX:
                return "placement_id";
            default:
                return "spotId";
        }
    }
}
