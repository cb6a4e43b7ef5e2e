package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Locale;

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
        // The class's own name first: a MAX adapter's package names AppLovin whatever it serves.
        for (String part : new String[]{name.substring(name.lastIndexOf('.') + 1), name}) {
            for (AdSdk sdk : AdSdk.values()) {
                if (sdk != AdSdk.NONE && sdk != host && sdk != AdSdk.GAM && part.contains(sdk.getLowerCaseName())) {
                    return sdk;
                }
            }
        }
        if (name.isEmpty() || name.contains(host.getLowerCaseName()) || name.contains("google")) {
            return host == AdSdk.ADMOB ? AdSdk.GAM : host;
        }
        return null;
    }

    /**
     * The handler of an ad of sdk, or null when the SDK has none for it.
     */
    @Nullable
    public static AdAdapter createAdAdapter(@NonNull AdSdk sdk, @NonNull AdWrapper wrapper) {
        if (sdk == AdSdk.GAM) {
            return new GamBannerAdapter(wrapper);
        }
        if (sdk == AdSdk.APPLOVIN) {
            return new AppLovinBannerWrapper(wrapper);
        }
        return null;
    }
}
