package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.lang.ref.WeakReference;

/**
 * Reads a Mintegral banner's data: the campaign its view loaded (found within the depth that the
 * banner config's "tag" gives), and from it the banner's ids and markup.
 */
public class BannerAdLoader implements AdDataSource<CampaignEx> {

    @Nullable
    public final EventsBridge listener;
    /** The network that mediated the banner, whose depth override the config may give. */
    @Nullable
    public final AdSdk mediationSdk;
    @NonNull
    public final AdFormat adFormat;
    @NonNull
    public final AdSdkListenerKey key;
    @Nullable
    public WeakReference<CampaignEx> campaignRef;

    public BannerAdLoader(@Nullable EventsBridge listener, @Nullable AdSdk mediationSdk, @NonNull AdFormat adFormat, @NonNull AdSdkListenerKey key) {
        this.listener = listener;
        this.mediationSdk = mediationSdk;
        this.adFormat = adFormat;
        this.key = key;
    }

    /** Finds the banner's campaign; a banner without one leaves its ids unknown. */
    public void load(@NonNull WeakReference<Object> adRef) {
        // Only a BannerAdInfo config gives a depth; any other config leaves it null.
        Object config = AdapterRegistry.getInstance().getAdapter(AdSdk.MINTEGRAL, adFormat);
        // With no mediator, Mintegral's own depth applies.
        Integer md = config instanceof BannerAdInfo ? ((BannerAdInfo) config).getJsonConfig().getActualMd(mediationSdk != null ? mediationSdk : AdSdk.MINTEGRAL, adFormat) : null;
        CampaignEx campaign = AdViewFactory.findObject(key, CampaignEx.class, adRef.get(), md);
        // Held weakly: once the campaign is collected, every getter returns null.
        campaignRef = campaign != null ? new WeakReference<>(campaign) : null;
    }

    @Nullable
    @Override
    public CampaignEx getData() {
        return campaignRef != null ? campaignRef.get() : null;
    }

    @Nullable
    public String getAdMarkup() {
        // Null when no campaign was found or it has been collected.
        return getData() != null ? getData().getBannerHtml() : null;
    }

    @Nullable
    public String getAdUnitId() {
        return getData() != null ? getData().getCampaignUnitId() : null;
    }

    @Nullable
    public String getPlacement() {
        return getData() != null ? getData().getPlacementId() : null;
    }

    @Nullable
    public String getAdId() {
        return getData() != null ? getData().getId() : null;
    }

    /** Nothing runs in the background: the campaign is read at load. */
    public void stop() {
    }

    public void release() {
        // Every getter returns null until the next load.
        campaignRef = null;
    }
}
