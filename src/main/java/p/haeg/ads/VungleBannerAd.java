/*
 * Presents a banner ad object through the AdViewContainer interface. It holds the object weakly
 * and delegates most lookups to a VungleAdData helper, built at construction with the placement id
 * read from the AdInfo's network credentials. attachView clears the helper's advertisement and
 * loads it again from the weak reference, and stop releases the helper. release clears the
 * reference, the helper's advertisement and the AdInfo. setActivity and reloadConfig do nothing.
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

public class VungleBannerAd implements AdViewContainer {

    public final WeakReference<Object> adRef;
    public final AdInfo adData;
    public final VungleAdData helper;

    public VungleBannerAd(Object adObject, AdInfo adData, AdConfigHolder config) {
        this.adRef = new WeakReference<>(adObject);
        this.adData = adData;
        // readPlacementId reads adData, so it must run after adData is assigned, as it does here.
        this.helper = new VungleAdData(config, adData.getSdk(), AdFormat.BANNER, AdSdkListenerKey.VUNGLE_BANNER_OBJECT, readPlacementId());
    }

    @Override
    @NonNull
    public String getTag() {
        // HTML stored on the AdInfo takes priority. Only when that HTML is null or empty is the
        // helper asked for markup, and the helper receives null if the ad object has been
        // collected.
        if (!TextUtils.isEmpty(adData.getHtmlContent())) {
            return adData.getHtmlContent();
        } else {
            return helper.getAdMarkup(adRef.get());
        }
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return helper.getCreativeId(adRef.get());
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return helper.getAdMarketId(adRef.get());
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.VUNGLE;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adData.getSdk();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return new AdSize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return helper.getAdId(adRef.get());
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Override
    public void setActivity(Activity activity) {

    }

    @Nullable
    @Override
    public ViewGroup getAdView() {
        // The view comes from the AdInfo's ad object, not the weak reference, and it is null
        // unless that object is a ViewGroup.
        return adData.getAdObject() instanceof ViewGroup ? (ViewGroup) adData.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdDataSource getAdSourceInfo() {
        return helper;
    }

    @Override
    public void attachView(@Nullable Object adView) {
        // The adView argument is ignored; each attach clears the advertisement and reloads it from
        // the held reference.
        helper.clearAdvertisement();
        helper.loadAdvertisement(adRef);
    }

    @Override
    public void stop() {
        helper.release();
    }

    @Override
    public void reloadConfig() {

    }

    @Override
    public void release() {
        adRef.clear();
        helper.clearAdvertisement();
        adData.release();
    }

    @Nullable
    public String getAdNetworkName() {
        return adData.getSdk().getName();
    }

    @Nullable
    public final String readPlacementId() {
        String key = MaxAdHelper.INSTANCE.findPlacementKey(adData.getNetworkCredentials(), "placementID");
        return adData.resolvePlacement(key);
    }
}
