/*
 * Tracks a banner ad. The constructor loads the UnityBannerConfig from the registry before
 * attachAd, and onRefresh loads it again. onAdLoaded first reports the load to the base. It then
 * searches the ad view for its WebView using a value from the config's WebView details, and the
 * view it finds goes to the inspector, the state tracker and the native hook.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class UnityBannerAd extends BaseBannerAdapter {

    public UnityBannerConfig adapter;

    public UnityBannerAd(@NonNull AdAdapterParams params) {
        super(params, new AdEventSubscriptions(params.getEventBus(), params.getScope(), AdSdk.UNITY, AdFormat.BANNER, null, null), false);
        loadAdapter();
        attachAd(params.getAdView(), params.getMediatorExtraData(), null, new MobileFileUrlEnricher());
    }

    @Override
    public void bindAdView(Object adView, AdInfo adInfo) {
        adHolder = new UnityBannerAdData(adView, adInfo, adapter);
    }

    @Override
    public void onAdLoaded(Object adView) {
        // The base hears of the load here, before the search. The hook later receives
        // super::onAdLoaded as its callback, so the base's onAdLoaded is passed along a second
        // time.
        super.onAdLoaded(adView);
        AdSdkListenerKey webViewHolderId = AdSdkListenerKey.UNITY_BANNER_WEBVIEW;
        Integer md = adapter.getWebViewDetails().getActualMd(adHolder.getMediationSdk(), AdFormat.BANNER);
        // Once the WebView is found it is inspected and verified, then the native hook attaches
        // with the ad view depth and reports its views to the base's onAdLoaded.
        Callback<WebView> callback = view -> {
            WebViewInspector.inspect(view);
            stateTracker.onWebViewReady(view);
            // The hook uses the value from the config's ad-view details, which is separate from
            // the WebView-details value used for the search.
            NativeHook.attach(adView, adapter.getAdViewDetails().getActualMd(adHolder.getMediationSdk(), AdFormat.BANNER), super::onAdLoaded);
        };
        AdViewFactory.findView(webViewHolderId, WebView.class, adView, md, callback);
    }

    public void onRefresh() {
        loadAdapter();
    }

    public final void loadAdapter(){
        adapter = (UnityBannerConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.UNITY,AdFormat.BANNER);
    }
}
