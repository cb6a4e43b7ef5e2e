/*
 * Connects an AdColony banner to the shared banner pipeline. The constructor subscribes to
 * AdColony banner events, looks up the registered AdColony banner helper and attaches the given ad
 * view. Once the ad loads, its WebView is searched for with a depth taken from the helper's config
 * and handed to the state tracker. refresh re-reads the helper from the registry and releases the
 * current holder.
 */
package p.haeg.ads;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class AdColonyBannerAdapter extends BaseBannerAdapter {

    public AdColonyBannerHelper helper;
    public final ViewGroup container;

    public AdColonyBannerAdapter(@NonNull AdAdapterParams params) {
        super(params,
                new AdEventSubscriptions(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.ADCOLONY,
                        AdFormat.BANNER,null, null)
                , false);

        container = params.getContainer();
        initHelper();

        attachAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        adHolder = new AdColonyAdapter(ad, container, adInfo);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        AdSdkListenerKey adSdkListenerKey = AdSdkListenerKey.ADCOLONY_BANNER_WEBVIEW;
        // The depth is looked up by the holder's mediation SDK, so bindAdView must have set
        // adHolder before the load callback arrives.
        Integer actualMd = helper.getConfig().getActualMd(adHolder.getMediationSdk(), AdFormat.BANNER);
        Callback<WebView> callback = stateTracker::onWebViewReady;
        AdViewFactory.findView(adSdkListenerKey, WebView.class, ad, actualMd, callback);
    }

    @Override
    public void onAdDisplayed(Object shownActivity) {
        super.onAdDisplayed(shownActivity);
    }

    public void refresh() {
        initHelper();
        adHolder.release();
    }

    public final void initHelper() {
        // The registry result is cast directly, so a different registered type throws
        // ClassCastException here.
        helper = (AdColonyBannerHelper) AdapterRegistry.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.BANNER);
    }
}
