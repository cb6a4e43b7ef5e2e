/*
 * Holds a GAM banner ad for the verification engine. It keeps a weak reference to the ad object,
 * the AdInfo that describes it, and a GamBannerConfig that supplies lookup settings. Two values
 * are computed lazily and cached in fields: the ad label, found by applying the configured regex
 * to what resolveCidData returns, and the creative id, read from a JSON that JsonBuilder builds
 * out of the ad object. attachView resets the label from the AdInfo and clears the creative cache.
 * release drops both caches, removes the hierarchy listener when the ad is a ViewGroup, and
 * releases the AdInfo.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * This class is responsible for holding the
 * properties of Banner Ads.
 */
public class GamBannerAd implements AdViewContainer {
    /**
     * Label cache for getAdLabel; attachView seeds it from the AdInfo and release sets it to null.
     */
    public String adUnitId;

    /**
     * Holds the JSON value found by getCreativeId; cleared by attachView and release so the next
     * call rebuilds it.
     */
    public String cachedValue;

    public final AdInfo adWrapper;

    /**
     * Weak, so this container does not keep the ad object alive; getAdObject and getCreativeId can
     * then see null.
     */
    public final WeakReference<Object> adObjectRef;

    public final GamBannerConfig unitIdProvider;

    public GamBannerAd(Object adObject, AdInfo adWrapper, GamBannerConfig unitIdProvider) {
        adObjectRef = new WeakReference<>(adObject);
        this.adWrapper = adWrapper;
        this.unitIdProvider = unitIdProvider;
        setup();
    }

    @Override
    public void attachView(@Nullable Object listener) {
        adUnitId = adWrapper.resolveAdUnitId(getMediationSdk(), getAdSdk());
        cachedValue = null;
    }

    @Override
    public void reloadConfig() {
    }

    @Override
    public void release() {
        // Only a ViewGroup has its hierarchy listener removed and its reference cleared; any other
        // ad object stays referenced.
        if (adObjectRef.get() != null) {
            if (adObjectRef.get() instanceof ViewGroup) {
                ((ViewGroup) adObjectRef.get()).setOnHierarchyChangeListener(null);
                adObjectRef.clear();
            }
        }
        adUnitId = null;
        cachedValue = null;
        adWrapper.release();
    }

    @Override
    public void setActivity(Activity activity) {
    }

    @Override
    public void stop() {

    }

    @Override
    public @NonNull
    String getAdLabel(@Nullable Object object) {
        // A non-empty cached or attached id is returned as is; otherwise the id is derived and
        // stored.
        if (!TextUtils.isEmpty(adUnitId)) {
            return adUnitId;
        }

        // Example: if the configured pattern matches "iu=/123/home" in the resolved text, the
        // label becomes "/123/home".
        var adUnitProcessed = unitIdProvider.resolveCidData(object, getMediationSdk(), AdFormat.BANNER);

        if (adUnitProcessed != null) {
            // A failed match stores null, so the next call tries again.
            adUnitId = extractValue(adUnitProcessed);
        }

        return adUnitId;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        // Read from the AdInfo, unlike getAdLabel, which may derive its value from the ad object.
        return adWrapper.getAdUnitId();
    }

    @Override
    public @NonNull
    AdSize getAdSize() {
        return new AdSize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // An empty string found earlier counts as no value, so the lookup runs again.
        if (!TextUtils.isEmpty(cachedValue))
            return cachedValue;

        // Every setting comes from the config's JSON section; getActualMd is given the mediation
        // SDK and the banner format.
        JSONObject js = JsonBuilder.build(
                AdSdkListenerKey.GAM_BANNER_JSON,
                adObjectRef.get(),
                unitIdProvider.getJsonConfig().getMe(),
                unitIdProvider.getJsonConfig().getKeys(),
                unitIdProvider.getJsonConfig().getActualMd(getMediationSdk(), AdFormat.BANNER)
        );

        if (js != null)
            cachedValue = js.optString(unitIdProvider.getJsonConfig().getValue(), null);
        else {
            return null;
        }
        return cachedValue;
    }

    @Nullable
    @Override
    public String getTag() {
        return null;
    }

    @Nullable
    @Override
    public ViewGroup getAdView() {
        // Reads the ad object from the AdInfo rather than the weak reference, and gives null when
        // it is not a ViewGroup.
        return adWrapper.getAdObject() instanceof ViewGroup ? (ViewGroup) adWrapper.getAdObject() : null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    @Nullable
    @Override
    public Object getAdSourceInfo() {
        return null;
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adObjectRef.get();
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adWrapper.getMediationSdk();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adWrapper.getPlacementId();
    }

    public final void setup() {

    }

    // Returns the part after '=' of the first match of the configured pattern.
    @Nullable
    public final String extractValue(@NonNull String adSdkValue) {
        // The pattern is compiled on each call from the current config.
        Pattern pattern = Pattern.compile(unitIdProvider.getJsonConfig().getReg());

        Matcher matcher = pattern.matcher(adSdkValue);

        if (matcher.find() && (matcher.group(0) != null))
            return matcher.group(0).split("=")[1];
        else return null;
    }
}
