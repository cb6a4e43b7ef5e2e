package p.haeg.ads;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Banner adapter for AdColony that finds the ad WebView inside the ad.
 */
public class AdColonyBannerAdapter extends BaseBannerAdapter {

    public AdColonyBannerHelper helper;
    public final ViewGroup container;

    public AdColonyBannerAdapter(@NonNull AdAdapterParams params) {
        super(params,
                new AdEventSubscriptions(
                        params.getEventSource(),
                        params.getEventListener(),
                        AdSdk.ADCOLONY,
                        AdFormat.BANNER,null, null)
                , false);

        // The container must be set before setupAd, since createAdHandler passes it to the
        // wrapper.
        container = params.getContainer();
        initHelper();

        setupAd(params.getAdObject(), params.getMediation(), null, null);
    }

    @Override
    public void createAdHandler(Object ad, AdInfo adInfo) {
        adWrapper = new AdColonyAdapter(ad, container, adInfo);
    }

    @Override
    public void attachWebView(Object ad) {
        super.attachWebView(ad);
        AdSdkListenerKey adSdkListenerKey = AdSdkListenerKey.ADCOLONY_BANNER_WEBVIEW;
        // The search depth depends on the SDK instance of the current wrapper.
        Integer actualMd = helper.getConfig().getActualMd(adWrapper.getSdkInstance(), AdFormat.BANNER);
        Callback<WebView> callback = webViewHandler::onWebViewFound;
        AdViewFactory.findView(adSdkListenerKey, WebView.class, ad, actualMd, callback);
    }

    @Override
    public void onResume(Object shownActivity) {
        super.onResume(shownActivity);
    }

    @Override
    public void refresh() {
        // The helper is fetched again on refresh before the current wrapper is released.
        initHelper();
        adWrapper.release();
    }

    public final void initHelper() {
        helper = (AdColonyBannerHelper) AdapterRegistry.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.BANNER);
    }
}
