package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.function.BiFunction;

/**
 * The handler of an ad whose network's part is all in its holder (InMobi interstitials and
 * banners, IronSource interstitials and banners): the holder reads the loaded ad's ids and data,
 * and the ad's WebView is looked for in the ad, as deep as the network's config says ("wv"), once
 * it loads and again once it shows (a full-screen ad's also in the activity it shows in).
 */
public class HolderAdHandler extends BaseBannerAdapter {

    @NonNull
    public final BiFunction<Object, AdInfo, AdViewContainer> holderFactory;

    public HolderAdHandler(@NonNull AdAdapterParams params, @NonNull AdSdk sdk, @NonNull AdFormat format, @NonNull BiFunction<Object, AdInfo, AdViewContainer> holderFactory) {
        super(params, new AdEventSubscriptions(params.getEventBus(), params.getScope(), sdk, format, null, null), false);
        this.holderFactory = holderFactory;
        attachAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdView(Object adView, AdInfo adInfo) {
        // Every other method uses adHolder, so the factory must not return null.
        adHolder = holderFactory.apply(adView, adInfo);
    }

    @Override
    public void onAdLoaded(@Nullable Object view) {
        super.onAdLoaded(view);
        // The holder reads the view first; then the WebView is looked for in it.
        adHolder.attachView(view);
        findWebView(view);
    }

    @Override
    public void onAdDisplayed(@Nullable Object view) {
        super.onAdDisplayed(view);
        // The search runs again on display, this time in the displayed view.
        findWebView(view);
    }

    /**
     * A full-screen ad shows in its network's activity: the holder gets it, its WebView is looked
     * for there too, and its display starts the full-screen watchdog.
     */
    @Override
    public void onAdActivityShown(@Nullable Object view) {
        // Banners are skipped entirely: no activity on the holder, no search and no event.
        if (format == AdFormat.BANNER) {
            return;
        }
        Activity activity = ReflectionUtils.getCurrentActivity();
        adHolder.setActivity(activity);
        findWebView(activity);
        getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, activity);
    }

    public final void findWebView(@Nullable Object view) {
        // A missing registry entry makes the getGenericDetails call below throw
        // NullPointerException; an entry of another type throws ClassCastException.
        AdConfigProvider config = (AdConfigProvider) AdapterRegistry.getInstance().getAdapter(adHolder.getAdSdk(), format);
        // With no mediation SDK, the ad's own SDK picks the search-depth settings.
        AdSdk mediation = adHolder.getMediationSdk() != null ? adHolder.getMediationSdk() : adHolder.getAdSdk();
        AdViewFactory.findView(AdSdkListenerKey.UNCACHEABLE, WebView.class, view, config.getGenericDetails().getActualMd(mediation, format), stateTracker::onWebViewReady);
    }
}
