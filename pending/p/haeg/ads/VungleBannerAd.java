package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Vungle banner data; the ad object is held weakly, so the getters may see null once it has been
 * collected.
 */
public class VungleBannerAd extends BaseAdData {

    public final WeakReference<Object> adRef;
    public final AdInfo adData;
    public final VungleBannerTracker helper;

    public VungleBannerAd(Object adObject, AdInfo adData, VungleConfig config) {
        this.adRef = new WeakReference<>(adObject);
        this.adData = adData;
        // Reads the placement id while construction runs, since the tracker needs it at creation;
        // adData must already be set.
        this.helper = new VungleBannerTracker(config, adData.getAdSdk(), readPlacementId());
    }

    @Override
    @NonNull
    public String resolveMarkup(@Nullable Object object) {
        // Markup supplied with the ad info wins; otherwise the content is pulled from the live ad
        // object, which may be gone.
        if (!TextUtils.isEmpty(adData.getMarkup(getNetworkSdk(), getSdkType()))) {
            return adData.getMarkup(getNetworkSdk(), getSdkType());
        } else {
            return helper.extractContent(adRef.get());
        }
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return helper.getCreativeId(adRef);
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return helper.getAdUnitId(adRef);
    }

    @NonNull
    @Override
    public AdSdk getSdkType() {
        return AdSdk.VUNGLE;
    }

    @Nullable
    @Override
    public AdSdk getNetworkSdk() {
        return adData.getAdSdk();
    }

    @NonNull
    @Override
    public AdSize getAdFormat() {
        return new AdSize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getInstanceId() {
        return helper.getInstanceId(adRef);
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Nullable
    @Override
    public ViewGroup getAdContainer() {
        return adData.getAdView() instanceof ViewGroup ? (ViewGroup) adData.getAdView() : null;
    }

    @Nullable
    @Override
    public AdDataSource getStatusTracker() {
        return helper;
    }

    @Override
    public void startLoad(@Nullable Object adView) {
        // Resets before starting so that state from an earlier load does not carry into the new
        // one.
        helper.reset();
        helper.start(adRef);
    }

    @Override
    public void onDetach() {
        helper.detach();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void destroy() {
        // Clears the reference first so that later getters see no ad object.
        adRef.clear();
        helper.reset();
        adData.release();
    }

    @Nullable
    @Override
    public String getAdNetworkName() {
        return adData.getNetworkName();
    }

    @Nullable
    public final String readPlacementId() {
        // The key name is looked up from the extras rather than used as given, then its value is
        // read back; that value may be null.
        String key = MaxAdHelper.instance.findPlacementKey(adData.getExtras(), "placementID");
        return adData.getExtra(key);
    }
}
