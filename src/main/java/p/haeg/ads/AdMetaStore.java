package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyAdView;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * What is read of an AdColony banner: the zone of the AdColonyAdView found in the ad, which labels
 * the banner and stands for its slot and ad unit.
 */
public class AdMetaStore implements AdDataSource<String> {

    /** The network that mediated the ad. */
    @Nullable
    public final AdSdk mediationSdk;
    @Nullable
    private String zoneId;

    public AdMetaStore(@Nullable AdSdk mediationSdk) {
        this.mediationSdk = mediationSdk;
    }

    /** Reads the zone of the AdColony banner view within the ad, at the banner config's depth. */
    public void attach(@NonNull WeakReference<Object> adRef) {
        // AdColony may not be in the app: the check comes first, so AdColonyAdView is only touched
        // when its class exists.
        if (!ClassUtils.isClassAvailable("com.adcolony.sdk.AdColonyAdView")) {
            return;
        }
        // The registry's entry for an AdColony banner is its banner config, so the cast holds.
        AdColonyBannerHelper config = (AdColonyBannerHelper) AdapterRegistry.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.BANNER);
        AdColonyAdView view = AdViewFactory.findObject(AdSdkListenerKey.UNCACHEABLE, AdColonyAdView.class, adRef.get(),
                config.getConfig().getActualMd(mediationSdk != null ? mediationSdk : AdSdk.ADCOLONY, AdFormat.BANNER));
        // When no view is found, the zone stays as it was, null on a fresh store.
        if (view != null) {
            zoneId = view.getZoneId();
        }
    }

    @Nullable
    public String getAdLabel() {
        return zoneId;
    }

    @Nullable
    public String getAdSlot() {
        return zoneId;
    }

    @Nullable
    public String getAdUnitId() {
        return zoneId;
    }

    @NonNull
    public AdSize getAdSize() {
        // Always the standard banner size; no size is read from the ad.
        return new AdSize(AdFormat.BANNER);
    }

    /** AdColony's banner view names no creative. */
    @Nullable
    public String getCreativeId() {
        return null;
    }

    /** The zone is read once, in attach, and stays known for the block report. */
    public void stopTracking() {
    }

    @Nullable
    @Override
    public String getData() {
        return zoneId;
    }
}
