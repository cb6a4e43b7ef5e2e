/*
 * Holds an AppLovin banner so it can be inspected. The ad is kept only through a weak reference.
 * Creative and placement lookups go to an AppLovinBannerDataSource built from the adapter config
 * and the mediation SDK. attachView passes the rendered object on to that data source. release
 * clears the hierarchy listener and the reference, then releases the data source and the ad info.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AppLovinBannerHolder extends UnknownStatusSource {

    /**
     * Weak, so the holder does not keep a dismissed banner alive; the getters return null once the
     * ad is collected or released.
     */
    public final WeakReference<Object> adRef;
    public final AdInfo adInfo;
    public final AppLovinBannerDataSource dataSource;

    public AppLovinBannerHolder(Object adRef, AdInfo adInfo, AdConfigHolder adapter) {
        this.adRef = new WeakReference<>(adRef);
        this.adInfo = adInfo;
        this.dataSource = new AppLovinBannerDataSource(adapter, adInfo.getSdk());
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getAdView() {
        // Null whenever the ad object is not a ViewGroup or has already been collected.
        return adRef.get() instanceof ViewGroup ? (ViewGroup) adRef.get() : null;
    }

    public @Nullable AdDataSource getDataSource() {
        return this.dataSource;
    }

    @Override
    public void attachView(@Nullable Object adObject) {
        this.dataSource.setAdView(new WeakReference<>(adObject));
    }

    public void onResume() {
        this.dataSource.onResume();
    }

    @Override
    public void release() {
        if (adRef.get() != null) {
            if (adRef.get() instanceof ViewGroup) {
                ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            }
        }
        adRef.clear();

        dataSource.release();
        adInfo.release();
    }

    @Override
    public void setActivity(Activity activity) {

    }

    @Override
    public void stop() {

    }

    @Nullable
    @Override
    public String getAdLabel(@Nullable Object adObject) {
        // The argument is not used; the label comes from the data source's placement id.
        return dataSource.getPlacementId();
    }


    @Nullable
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return new AdSize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return dataSource.getCreativeId();
    }

    @Nullable
    public String getSubPlacementId() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

}
