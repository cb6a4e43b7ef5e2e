package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Holds an IronSource interstitial: its ids, its creative id (read by CreativeIdLoader from the
 * bid's markup in the ad, for the ad's placement) and the activity it shows in, which stop()
 * closes.
 */
public class IronSourceInterstitialAd implements AdViewContainer {

    @NonNull
    public final WeakReference<Object> adRef;
    @NonNull
    public final AdInfo adInfo;
    @NonNull
    public final CreativeIdLoader loader;
    @Nullable
    public WeakReference<Activity> activityRef;

    public IronSourceInterstitialAd(@Nullable Object ad, @NonNull AdInfo adInfo, @NonNull IronSourceInterstitialConfig config) {
        // A null ad is allowed; getAdObject then returns null.
        this.adRef = new WeakReference<>(ad);
        this.adInfo = adInfo;
        // The loader is always built for INTERSTITIAL, with the SDK and ad unit id taken from
        // adInfo.
        this.loader = new CreativeIdLoader(config, adInfo.getSdk(), AdFormat.INTERSTITIAL, adInfo.getAdUnitId());
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // Always IronSource, whatever SDK adInfo names.
        return AdSdk.IRONSOURCE;
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getMediationSdk();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return loader.getCreativeId();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return new AdSize(AdFormat.INTERSTITIAL);
    }

    /** The markup is read from the ad itself, whatever view was found. */
    @Override
    public void attachView(@Nullable Object ad) {
        loader.loadCreativeId(adRef);
    }

    @Override
    public void reloadConfig() {
        loader.reload();
    }

    @Override
    public void setActivity(@Nullable Activity activity) {
        // A null activity clears the stored reference.
        activityRef = activity != null ? new WeakReference<>(activity) : null;
    }

    /** Closes the activity the ad shows in. */
    @Override
    public void stop() {
        ClassUtils.closeActivity(activityRef);
    }

    @Override
    public void release() {
        // After release, getAdObject returns null and stop passes on a null activity reference.
        adRef.clear();
        activityRef = null;
        loader.reset();
        adInfo.release();
    }
}
