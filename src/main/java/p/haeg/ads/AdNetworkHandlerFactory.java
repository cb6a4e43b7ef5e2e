package p.haeg.ads;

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
        String name = mediatorName == null ? "" : mediatorName.toLowerCase(Locale.ROOT);
        for (AdSdk sdk : AdSdk.values()) {
            if (sdk != AdSdk.NONE && sdk != host && sdk != AdSdk.GAM && name.contains(sdk.getLowerCaseName())) {
                return sdk;
            }
        }
        if (name.isEmpty() || name.contains(host.getLowerCaseName()) || name.contains("google")) {
            return host == AdSdk.ADMOB ? AdSdk.GAM : host;
        }
        return null;
    }

    /**
     * The handler of each network's ad, by network and ad format: one row per pair.
     */
    private static final Map<String, Function<AdWrapper, AdAdapter>> HANDLERS = new HashMap<>();

    static {
        HANDLERS.put(key(AdSdk.GAM, AdFormat.BANNER), GamBannerAdapter::new);
        // Google Mobile Ads serves AdMob and Ad Manager interstitials alike.
        HANDLERS.put(key(AdSdk.GAM, AdFormat.INTERSTITIAL), AdMobInterstitialAd::new);
        HANDLERS.put(key(AdSdk.ADMOB, AdFormat.INTERSTITIAL), AdMobInterstitialAd::new);
        HANDLERS.put(key(AdSdk.ADMOB, AdFormat.BANNER), GamBannerAdapter::new);
        HANDLERS.put(key(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL), FacebookInterstitialWrapper::new);
        HANDLERS.put(key(AdSdk.FACEBOOK, AdFormat.REWARDED), FacebookRewardedAdHandler::new);
        HANDLERS.put(key(AdSdk.ADMOB, AdFormat.REWARDED), AdMobRewardedWrapper::new);
        HANDLERS.put(key(AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL), AdMobRewardedInterstitialAdapter::new);
        HANDLERS.put(key(AdSdk.CHARTBOOST, AdFormat.BANNER), ChartboostBannerAdapter::new);
        // A Chartboost full-screen ad plays a VAST document or is rendered from its JSON: its
        // handler follows what the ad holds.
        HANDLERS.put(key(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL), wrapper -> ChartboostSdkHandle.attach(wrapper, AdFormat.INTERSTITIAL).isVast()
                ? new ChartboostVastView(wrapper) : new ChartboostInterstitialWrapper(wrapper));
        HANDLERS.put(key(AdSdk.CHARTBOOST, AdFormat.REWARDED), wrapper -> ChartboostSdkHandle.attach(wrapper, AdFormat.REWARDED).isVast()
                ? new ChartboostRewardedAdapter(wrapper) : new ChartboostRewardedAdapter2(wrapper));
        HANDLERS.put(key(AdSdk.UNITY, AdFormat.BANNER), UnityBannerAd::new);
        HANDLERS.put(key(AdSdk.UNITY, AdFormat.INTERSTITIAL), UnityInterstitialAdapter::new);
        HANDLERS.put(key(AdSdk.UNITY, AdFormat.REWARDED), UnityRewardedAd::new);
        HANDLERS.put(key(AdSdk.ADCOLONY, AdFormat.BANNER), AdColonyBannerAdapter::new);
        HANDLERS.put(key(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL), AdColonyInterstitialAd2::new);
        HANDLERS.put(key(AdSdk.MESON, AdFormat.BANNER), MesonBannerAdapter::new);
    }

    /**
     * The handler of an ad of sdk in format, or null when no network was named or the SDK has
     * none for that format.
     */
    @Nullable
    public static AdAdapter createAdAdapter(@Nullable AdSdk sdk, @NonNull AdFormat format, @NonNull AdWrapper wrapper) {
        Function<AdWrapper, AdAdapter> handler = sdk == null ? null : HANDLERS.get(key(sdk, format));
        return handler == null ? null : handler.apply(wrapper);
    }

    @NonNull
    private static String key(@NonNull AdSdk sdk, @NonNull AdFormat format) {
        return sdk.name() + "/" + format.name();
    }
}
