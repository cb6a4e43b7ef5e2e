package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Banner wrapper for AppLovin that registers the loaded WebView with the view factory.
 */
public class AppLovinBannerWrapper extends BannerAdWrapper {

    public AppLovinBannerAdapter adapter;

    public AppLovinBannerWrapper(@NonNull AdWrapper adWrapper) {
        super(
                adWrapper,
                new AdEventSubscriptions(
                        adWrapper.getEventBus(),
                        adWrapper.getScope(),
                        AdSdk.APPLOVIN,
                        AdFormat.BANNER,
                        null,
                        null
                ),
                adWrapper.getMediationEvent() != null
        );
        // The adapter must exist before init(), since views created from it take the adapter.
        initAdapter();
        init(
                adWrapper.getAdView(),
                adWrapper.getMediatorExtraData(),
                null,
                new BannerViewOptions()
        );
    }

    @Override
    public void createView(@NonNull Object adMobView, @NonNull AdInfo adInfo) {
        viewHolder = new AdViewHolder2(
                adMobView,
                adInfo,
                adapter);
    }

    @Override
    public void onLoaded(@NonNull Object adView) {
        super.onLoaded(adView);
        AdViewFactory.findView(
                AdSdkListenerKey.APPLOVIN_BANNER_WEBVIEW,
                WebView.class,
                adView,
                adapter.getSdkInfo().getActualMd(viewHolder.getAdInfo(), AdFormat.BANNER),
                ServiceRegistry::getBlocklistService);
    }

    @Override
    public void onRefresh() {
        // Fetches the adapter again on each refresh instead of keeping the first instance.
        initAdapter();
    }

    public final void initAdapter() {
        adapter = (AppLovinBannerAdapter) AdapterRegistry.getInstance()
                .getAdapter(AdSdk.APPLOVIN, AdFormat.BANNER);
    }

}
