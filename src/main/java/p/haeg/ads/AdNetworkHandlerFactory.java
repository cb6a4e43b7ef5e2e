package p.haeg.ads;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Names the network that served an ad, from the class name of the mediation adapter that loaded
 * it, and creates that network's handler for the ad.
 */
public class AdNetworkHandlerFactory {

    /**
     * The network whose name the adapter class name carries; an ad the host's own SDK served (no
     * other network named) is the host's. For Google Mobile Ads, which serves AdMob and Ad Manager
     * alike, that network is GAM. Null when nothing matches.
     */
    @Nullable
    public static AdSdk getAdSdk(@NonNull AdSdk host, boolean isNative, @Nullable String mediatorName, @NonNull AdFormat format) {
        // A null adapter name becomes empty, which the last check gives to the host.
        String name = mediatorName == null ? "" : mediatorName.toLowerCase(Locale.ROOT);
        // The class's own name, not its package: a MAX adapter's package names AppLovin whatever it
        // serves, and its Google adapter serves Google Mobile Ads.
        String className = name.substring(name.lastIndexOf('.') + 1);
        // Example: "com.applovin.mediation.adapters.GoogleMediationAdapter" gives
        // "googlemediationadapter", so GAM, before any other name is tried.
        if (className.contains("google")) {
            return AdSdk.GAM;
        }
        for (AdSdk sdk : AdSdk.values()) {
            // The first match in AdSdk's order wins; the host and GAM are left to the checks
            // after.
            if (sdk != AdSdk.NONE && sdk != host && sdk != AdSdk.GAM && className.contains(sdk.getLowerCaseName())) {
                return sdk;
            }
        }
        // Here the whole name counts, package included: the host's own adapter, or none, means the
        // host served it.
        if (name.isEmpty() || name.contains(host.getLowerCaseName()) || name.contains("google")) {
            // AdMob's ads come through Google Mobile Ads, so they count as GAM.
            return host == AdSdk.ADMOB ? AdSdk.GAM : host;
        }
        return null;
    }

    /**
     * The handler of each network's ad, by network and ad format: one row per pair.
     */
    private static final Map<String, Function<AdAdapterParams, AdAdapter>> HANDLERS = new HashMap<>();

    static {
        // Filled once during class init and only read afterwards, so lookups need no lock.
        HANDLERS.put(key(AdSdk.GAM, AdFormat.BANNER), GamBannerAdapter::new);
        // Google Mobile Ads serves AdMob and Ad Manager interstitials alike.
        HANDLERS.put(key(AdSdk.GAM, AdFormat.INTERSTITIAL), AdMobInterstitialAd::new);
        HANDLERS.put(key(AdSdk.ADMOB, AdFormat.INTERSTITIAL), AdMobInterstitialAd::new);
        HANDLERS.put(key(AdSdk.ADMOB, AdFormat.BANNER), GamBannerAdapter::new);
        HANDLERS.put(key(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL), FacebookInterstitialWrapper::new);
        HANDLERS.put(key(AdSdk.FACEBOOK, AdFormat.REWARDED), FacebookRewardedAdHandler::new);
        HANDLERS.put(key(AdSdk.ADMOB, AdFormat.REWARDED), AdMobRewardedWrapper::new);
        HANDLERS.put(key(AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL), AdMobRewardedInterstitialAdapter::new);
        // FyberRewardedAdFactory picks the VAST or the MRAID handler from the ad's spot.
        HANDLERS.put(key(AdSdk.FYBER, AdFormat.REWARDED), params -> new FyberRewardedAdFactory().createAdapter(params));
        HANDLERS.put(key(AdSdk.GAM, AdFormat.REWARDED), GamRewardedAd::new);
        HANDLERS.put(key(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL), GamRewardedInterstitialAdapter::new);
        HANDLERS.put(key(AdSdk.CHARTBOOST, AdFormat.BANNER), ChartboostBannerAdapter::new);
        // A Chartboost full-screen ad plays a VAST document or is rendered from its JSON: its
        // handler follows what the ad holds.
        HANDLERS.put(key(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL), params -> ChartboostSdkHandle.attach(params, AdFormat.INTERSTITIAL).isVast()
                ? new ChartboostVastView(params) : new ChartboostInterstitialWrapper(params));
        HANDLERS.put(key(AdSdk.CHARTBOOST, AdFormat.REWARDED), params -> ChartboostSdkHandle.attach(params, AdFormat.REWARDED).isVast()
                ? new ChartboostRewardedAdapter(params) : new ChartboostRewardedJsonAdapter(params));
        HANDLERS.put(key(AdSdk.APPLOVIN, AdFormat.BANNER), AppLovinBannerWrapper::new);
        HANDLERS.put(key(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL), AppLovinInterstitialAdapter::new);
        // A rewarded ad that a mediation platform verifies is its MRAID page, reported as
        // validated on display; otherwise the ad's JSON and its WebView are followed.
        HANDLERS.put(key(AdSdk.APPLOVIN, AdFormat.REWARDED), params -> params.getMediationEvent() != null
                ? new AppLovinRewardedAd(params) : new AppLovinRewardedAdapter(params));
        // Each holder is made per ad with the network's registered config; the cast relies on what
        // the registry holds for that pair.
        HANDLERS.put(key(AdSdk.INMOBI, AdFormat.INTERSTITIAL), params -> new HolderAdHandler(params, AdSdk.INMOBI, AdFormat.INTERSTITIAL,
                (ad, info) -> new InMobiInterstitialAdapter(ad, info, (InterstitialAdConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.INTERSTITIAL))));
        HANDLERS.put(key(AdSdk.INMOBI, AdFormat.BANNER), params -> new HolderAdHandler(params, AdSdk.INMOBI, AdFormat.BANNER,
                (ad, info) -> new InMobiBannerWrapper(ad, info, (BannerAdInfo) AdapterRegistry.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.BANNER))));
        HANDLERS.put(key(AdSdk.IRONSOURCE, AdFormat.BANNER), params -> new HolderAdHandler(params, AdSdk.IRONSOURCE, AdFormat.BANNER,
                (ad, info) -> new BannerWrapper(ad, info, (IronSourceInterstitialConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.BANNER))));
        HANDLERS.put(key(AdSdk.IRONSOURCE, AdFormat.REWARDED), IronSourceRewardedAdapter::new);
        HANDLERS.put(key(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL), params -> new HolderAdHandler(params, AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL,
                (ad, info) -> new IronSourceInterstitialAd(ad, info, (IronSourceInterstitialConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL))));
        HANDLERS.put(key(AdSdk.VUNGLE, AdFormat.BANNER), VungleBannerAdapter::new);
        HANDLERS.put(key(AdSdk.VUNGLE, AdFormat.INTERSTITIAL), VungleInterstitialAd2::new);
        HANDLERS.put(key(AdSdk.VUNGLE, AdFormat.REWARDED), VungleRewardedAdapter::new);
        HANDLERS.put(key(AdSdk.UNITY, AdFormat.BANNER), UnityBannerAd::new);
        HANDLERS.put(key(AdSdk.UNITY, AdFormat.INTERSTITIAL), UnityInterstitialAdapter::new);
        HANDLERS.put(key(AdSdk.UNITY, AdFormat.REWARDED), UnityRewardedAd::new);
        HANDLERS.put(key(AdSdk.ADCOLONY, AdFormat.BANNER), AdColonyBannerAdapter::new);
        HANDLERS.put(key(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL), AdColonyInterstitialAd2::new);
        HANDLERS.put(key(AdSdk.MESON, AdFormat.BANNER), MesonBannerAdapter::new);
        HANDLERS.put(key(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL), MintegralInterstitialWrapper::new);
        HANDLERS.put(key(AdSdk.MINTEGRAL, AdFormat.REWARDED), MintegralRewardedAd::new);
        // A Mintegral banner's holder reads the campaign its view loaded.
        HANDLERS.put(key(AdSdk.MINTEGRAL, AdFormat.BANNER), params -> new HolderAdHandler(params, AdSdk.MINTEGRAL, AdFormat.BANNER, (ad, info) -> {
            // load runs at once, so the holder has the campaign before its first use.
            MintegralBannerWrapper holder = new MintegralBannerWrapper(ad, info, params.getEventsBridge());
            holder.load(ad);
            return holder;
        }));
    }

    /**
     * The handler of an ad of sdk in format, or null when no network was named or the SDK has
     * none for that format.
     */
    @Nullable
    public static AdAdapter create(@Nullable AdSdk sdk, @NonNull AdFormat format, @NonNull AdAdapterParams params) {
        // A null network or a pair with no row gives null, never an exception.
        Function<AdAdapterParams, AdAdapter> handler = sdk == null ? null : HANDLERS.get(key(sdk, format));
        return handler == null ? null : handler.apply(params);
    }

    /**
     * The JSON converter and holder of a native ad that host served (mediated by the network its
     * adapter names): the ad's AppLovin data is read for the placement its credentials give; an
     * Ad Manager ad is a custom template, its data enriched before it is sent.
     */
    @NonNull
    public static NativeAdInfo create(@NonNull AdSdk host, @Nullable String adUnitId, @NonNull String adapterName, @NonNull AdInfo adInfo, @NonNull Object nativeAd) {
        // Ad Manager ads take the template branch; every other network, or none, takes AppLovin's
        // native path.
        AdSdk network = getAdSdk(host, true, adapterName, AdFormat.NATIVE);
        if (network == AdSdk.GAM) {
            // A custom-template ad: the converter builds no JSON of the host's ad, so the ad's JSON
            // is the template's, which the holder reads and the enricher gives its click URL.
            return new NativeAdInfo(new NativeAdJsonConverter(), new GamAdapter(network, adInfo, null), new GamNativeDataEnricher());
        }
        Bundle credentials = adInfo.getNetworkCredentials();
        // The credentials' key for the zone is looked up first; without credentials the placement
        // is null.
        String placementId = credentials != null ? credentials.getString(MaxAdHelper.INSTANCE.findPlacementKey(credentials, "zone_id")) : null;
        NativeAdConfig config = (NativeAdConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.NATIVE);
        // With no network named, the host counts as the one that served the ad.
        return new NativeAdInfo(new NativeAdSerializer(), new MaxNativeAdHolder(adInfo, network != null ? network : host,
                new AdDataLoader(config, host, AdFormat.NATIVE, placementId)));
    }

    /**
     * The JSON converter and holder of a native ad, by the network that served it: one row per
     * network.
     */
    private static final Map<String, Function<AdInfo, NativeAdInfo>> NATIVE_HANDLERS = new HashMap<>();

    static {
        // A Mintegral campaign's JSON is read with the network's native config.
        NATIVE_HANDLERS.put(key(AdSdk.MINTEGRAL, AdFormat.NATIVE), info -> new NativeAdInfo(new JsonAdContentProvider(), new NativeAdWrapper(AdSdk.MINTEGRAL, info, null)));
    }

    /**
     * The converter and holder of a native ad that host's SDK loaded through the adapter named
     * mediatorName, or null when no network was named or it has none.
     */
    @Nullable
    public static NativeAdInfo create(@NonNull AdSdk host, boolean isNative, @Nullable String mediatorName, @NonNull AdInfo adInfo, @NonNull Object ad) {
        AdSdk sdk = getAdSdk(host, isNative, mediatorName, AdFormat.NATIVE);
        // Only networks with a row in NATIVE_HANDLERS get a holder; any other gives null.
        Function<AdInfo, NativeAdInfo> handler = sdk == null ? null : NATIVE_HANDLERS.get(key(sdk, AdFormat.NATIVE));
        return handler == null ? null : handler.apply(adInfo);
    }

    @NonNull
    private static String key(@NonNull AdSdk sdk, @NonNull AdFormat format) {
        // Example: GAM and BANNER give "GAM/BANNER", one key per pair.
        return sdk.name() + "/" + format.name();
    }
}
