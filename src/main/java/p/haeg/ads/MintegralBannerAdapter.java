package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Handler of a Mintegral banner (mediated, or handed to a verifier): its holder, BannerAdWrapper2,
 * reads the banner's campaign, and the banner's WebView, found within the banner config's depth, is
 * verified.
 */
public class MintegralBannerAdapter extends BannerAdWrapper {

    public AdConfigHolder config;

    public MintegralBannerAdapter(@NonNull AdWrapper wrapper) {
        super(wrapper, new AdEventSubscriptions(wrapper.getEventBus(), wrapper.getScope(), AdSdk.MINTEGRAL, AdFormat.BANNER, null, null), false);
        config = (AdConfigHolder) AdapterRegistry.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.BANNER);
        attachAd(wrapper.getAdView(), wrapper.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        BannerAdWrapper2 holder = new BannerAdWrapper2(ad, adInfo, adParams.getEventsBridge());
        holder.load(ad);
        adHolder = holder;
    }

    @Override
    public void onAdLoaded(@Nullable Object view) {
        super.onAdLoaded(view);
        AdViewFactory.findView(AdSdkListenerKey.UNCACHEABLE, WebView.class, view,
                config.getWvConfig().getActualMd(adHolder.getMediationSdk(), AdFormat.BANNER), stateTracker::addWebView);
    }
}
