/*
 * Builds and caches each network's config object per ad format and answers SDK-wide settings. The
 * constructor fills a table from "SDK/FORMAT" keys to builders; getAdapter looks up the builder,
 * reads the network's section and rebuilds the config when none is cached or the section object is
 * not the one it was built from. The settings getters read the config service or config holder on
 * every call, without caching.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * Serves each network's config object for a format, built from that network's section of the
 * stored SDK config ("adSdks", else "mediations"), and the SDK-wide settings the ad handlers read.
 * A config is built again once the stored SDK config has changed; without a section, the config
 * class builds its defaults.
 */
public class AdapterRegistry {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed registry.
     */
    private static volatile AdapterRegistry instance;

    /**
     * Keyed by key(), e.g. "ADMOB/INTERSTITIAL"; a pair without an entry makes getAdapter return
     * null.
     */
    private final Map<String, Function<JSONObject, Object>> builders = new HashMap<>();
    /**
     * The section each cached config was built from, compared by reference; a null is stored too,
     * so a config built without a section is reused while the section stays absent.
     */
    private final Map<String, JSONObject> builtFrom = new HashMap<>();
    private final Map<String, Object> configs = new HashMap<>();

    private AdapterRegistry() {
        builders.put(key(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL), InterstitialConfig::new);
        builders.put(key(AdSdk.GAM, AdFormat.NATIVE), NativeAdConfig::new);
        builders.put(key(AdSdk.FACEBOOK, AdFormat.NATIVE), NativeAdConfig::new);
        builders.put(key(AdSdk.GAM, AdFormat.BANNER), GamBannerConfig::new);
        // Lambdas pass a fixed format name to a shared config class; method references call its
        // one-argument constructor with the section.
        builders.put(key(AdSdk.ADMOB, AdFormat.INTERSTITIAL), json -> new AdMobConfig(json, "interstitial"));
        builders.put(key(AdSdk.ADMOB, AdFormat.REWARDED), AdMobRewardedConfig::new);
        builders.put(key(AdSdk.FACEBOOK, AdFormat.REWARDED), AdMobRewardedConfig::new);
        builders.put(key(AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL), GamRewardedInterstitialConfig::new);
        builders.put(key(AdSdk.GAM, AdFormat.REWARDED), AdMobRewardedConfig::new);
        builders.put(key(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL), GamRewardedInterstitialConfig::new);
        builders.put(key(AdSdk.CHARTBOOST, AdFormat.BANNER), AdConfigHolder::new);
        builders.put(key(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL), json -> new ChartboostAdapter(json, "interstitial"));
        builders.put(key(AdSdk.CHARTBOOST, AdFormat.REWARDED), json -> new ChartboostAdapter(json, "rewarded"));
        builders.put(key(AdSdk.FACEBOOK, AdFormat.BANNER), AdConfigHolder::new);
        builders.put(key(AdSdk.VUNGLE, AdFormat.BANNER), AdConfigHolder::new);
        builders.put(key(AdSdk.VUNGLE, AdFormat.INTERSTITIAL), json -> new AdMobConfig(json, "interstitial"));
        builders.put(key(AdSdk.VUNGLE, AdFormat.REWARDED), RewardedConfig::new);
        builders.put(key(AdSdk.APPLOVIN, AdFormat.BANNER), AdConfigHolder::new);
        builders.put(key(AdSdk.APPLOVIN, AdFormat.REWARDED), AppLovinConfig::new);
        builders.put(key(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL), json -> new AppLovinConfig(json, "interstitial"));
        builders.put(key(AdSdk.APPLOVIN, AdFormat.NATIVE), NativeAdConfig::new);
        builders.put(key(AdSdk.FYBER, AdFormat.BANNER), AdConfigHolder::new);
        builders.put(key(AdSdk.FYBER, AdFormat.INTERSTITIAL), json -> new FyberAdapter(json, "interstitial"));
        builders.put(key(AdSdk.FYBER, AdFormat.REWARDED), FyberRewardedConfig::new);
        builders.put(key(AdSdk.INMOBI, AdFormat.INTERSTITIAL), InterstitialAdConfig::new);
        builders.put(key(AdSdk.INMOBI, AdFormat.BANNER), BannerAdInfo::new);
        builders.put(key(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL), json -> new IronSourceInterstitialConfig(json, "interstitial"));
        builders.put(key(AdSdk.IRONSOURCE, AdFormat.REWARDED), json -> new IronSourceInterstitialConfig(json, "rewarded"));
        builders.put(key(AdSdk.IRONSOURCE, AdFormat.BANNER), json -> new IronSourceInterstitialConfig(json, "banner"));
        builders.put(key(AdSdk.UNITY, AdFormat.BANNER), UnityBannerConfig::new);
        builders.put(key(AdSdk.UNITY, AdFormat.INTERSTITIAL), UnityAdapter::new);
        builders.put(key(AdSdk.UNITY, AdFormat.REWARDED), UnityRewardedConfig::new);
        builders.put(key(AdSdk.ADCOLONY, AdFormat.BANNER), AdColonyBannerHelper::new);
        builders.put(key(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL), AdColonyConfig::new);
        builders.put(key(AdSdk.MESON, AdFormat.BANNER), MesonSdkAdapter::new);
        builders.put(key(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL), InterstitialConfig::new);
        builders.put(key(AdSdk.MINTEGRAL, AdFormat.REWARDED), RewardedConfig::new);
        builders.put(key(AdSdk.MINTEGRAL, AdFormat.NATIVE), NativeAdConfig::new);
        builders.put(key(AdSdk.MINTEGRAL, AdFormat.BANNER), BannerAdInfo::new);
    }

    public static AdapterRegistry getInstance() {
        if (instance == null) {
            synchronized (AdapterRegistry.class) {
                if (instance == null) {
                    instance = new AdapterRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * The config object of sdk for format, or null when the SDK has none for that pair.
     */
    @Nullable
    public synchronized Object getAdapter(@NonNull AdSdk sdk, @NonNull AdFormat format) {
        // Synchronized, so two threads asking for the same pair build at most one config at a time
        // and share the cached one.
        String key = key(sdk, format);
        Function<JSONObject, Object> builder = builders.get(key);
        if (builder == null) {
            return null;
        }
        JSONObject section = getSection(sdk);
        // Identity, not content, decides: a section equal in content but a different object still
        // causes a rebuild.
        if (!configs.containsKey(key) || builtFrom.get(key) != section) {
            configs.put(key, builder.apply(section));
            builtFrom.put(key, section);
        }
        return configs.get(key);
    }

    /**
     * Whether the stored SDK config has a section for sdk.
     */
    public boolean isSupported(@NonNull AdSdk sdk) {
        // True for a network with a section under either "adSdks" or "mediations", whether or not
        // any builder is registered for it.
        return getSection(sdk) != null;
    }

    public boolean isForceCloseEnabled() {
        return ServiceRegistry.INSTANCE.getConfigService().isForceCloseFullscreen();
    }

    public long getFullScreenTimeout() {
        return ServiceRegistry.INSTANCE.getConfigService().getForceCloseMaxTime();
    }

    public int getMaxAdsPerCreative() {
        return ServiceRegistry.INSTANCE.getConfigService().getAbnormalAdsMaxCount();
    }

    /**
     * How long the abnormal-ad count of a creative holds ("f"."ana"."ri", a day by default).
     */
    public long getResetIntervalMs() {
        JSONObject abnormalAds = ServiceRegistry.INSTANCE.getConfigHolder().getJsonObject("f").optJSONObject("ana");
        // A missing "ana" object or "ri" key both give 86,400,000 ms (24 × 60 × 60 × 1000).
        return abnormalAds != null ? abnormalAds.optLong("ri", 24 * 60 * 60 * 1000L) : 24 * 60 * 60 * 1000L;
    }

    /**
     * Whether the SDK config lets ads be muted ("f"."mute"."e").
     */
    public boolean isMuteAdsEnabled() {
        JSONObject mute = ServiceRegistry.INSTANCE.getConfigHolder().getJsonObject("f").optJSONObject("mute");
        // A missing "mute" object or "e" key leaves muting off.
        return mute != null && mute.optBoolean("e", false);
    }

    /**
     * How many poll durations a poller keeps for its start delay ("pss", 10 by default).
     */
    public int maxStatsSize() {
        return ServiceRegistry.INSTANCE.getConfigHolder().getInt("pss", 10);
    }

    /**
     * The sizes of the ad formats, from the SDK config's "sizes" ({"banner": {"w": 320, "h": 50}}).
     */
    @NonNull
    public SizeConfig getSizeConfig() {
        return new SizeConfig(ServiceRegistry.INSTANCE.getConfigHolder().getJsonObject("sizes"));
    }

    /**
     * Width and height of each format, 0 where the config gives none.
     */
    public static class SizeConfig {
        @NonNull
        private final JSONObject sizes;

        SizeConfig(@NonNull JSONObject sizes) {
            this.sizes = sizes;
        }

        public int getWidth(@NonNull AdFormat format) {
            return size(format, "w");
        }

        public int getHeight(@NonNull AdFormat format) {
            return size(format, "h");
        }

        private int size(@NonNull AdFormat format, @NonNull String dimension) {
            // Looks up the enum name lower-cased with Locale.ROOT, so REWARDED_INTERSTITIAL reads
            // "rewarded_interstitial"; a missing format or dimension gives 0.
            JSONObject size = sizes.optJSONObject(format.name().toLowerCase(java.util.Locale.ROOT));
            return size != null ? size.optInt(dimension, 0) : 0;
        }
    }

    @Nullable
    private JSONObject getSection(@NonNull AdSdk sdk) {
        SdkConfigStore store = ServiceRegistry.INSTANCE.getConfigService();
        JSONObject section = store.getAdSdkConfig(sdk);
        // "adSdks" takes precedence; "mediations" is consulted only when it gives null, and null
        // from both reaches the builder.
        return section != null ? section : store.getMediationConfig(sdk);
    }

    @NonNull
    private static String key(@NonNull AdSdk sdk, @NonNull AdFormat format) {
        // Enum names cannot contain "/", so distinct pairs always give distinct keys, e.g.
        // "GAM/BANNER".
        return sdk.name() + "/" + format.name();
    }
}
