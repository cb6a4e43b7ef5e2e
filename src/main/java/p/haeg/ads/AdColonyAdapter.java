/*
 * Wraps one AdColony ad for tracking, holding the ad object and its container by weak reference.
 * Most queries go to an AdMetaStore built for the mediating SDK that adInfo names. setActivity and
 * startTracking do nothing. attachView hands the stored ad reference to the store, and stop halts
 * the store's tracking. release clears the ad reference and releases adInfo, so getAdObject
 * returns null afterwards.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

public class AdColonyAdapter extends UnknownStatusSource {

    public final AdInfo adInfo;
    public final AdMetaStore adDetails;

    /**
     * Weak, so the wrapper does not keep the ad alive; get() can return null once the ad is
     * collected or after release.
     */
    public WeakReference<Object> adRef = null;

    public WeakReference<ViewGroup> containerRef = null;

    public AdColonyAdapter(Object adObject, ViewGroup container, AdInfo adInfo) {
        this.adRef = new WeakReference<>(adObject);
        this.containerRef = new WeakReference<>(container);
        this.adInfo = adInfo;
        this.adDetails = new AdMetaStore(adInfo.getSdk());
    }

    @Override
    public void setActivity(Activity activity) {
    }

    @Override
    public void startTracking() {

    }

    @NonNull
    @Override
    public String getAdLabel(@Nullable Object adObject) {
        // resolveAdUnitId runs twice, once for the test and once for the value. A null or empty
        // result falls back to the label kept in adDetails.
        return !TextUtils.isEmpty(adInfo.resolveAdUnitId(getMediationSdk(), getAdSdk())) ? adInfo.resolveAdUnitId(getMediationSdk(), getAdSdk()) : adDetails.getAdLabel();
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Nullable
    public String getAdSlot() {
        return adDetails.getAdSlot();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adDetails.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return adDetails.getAdSize();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adDetails.getCreativeId();
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }


    @Nullable
    @Override
    public ViewGroup getAdView() {
        // Reads adInfo's ad object, not adRef, and returns null unless that object is a ViewGroup.
        return (adInfo.getAdObject() instanceof ViewGroup) ? (ViewGroup) adInfo.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdDataSource getAdSourceInfo() {
        return adDetails;
    }

    @Override
    public void attachView(@Nullable Object adObject) {
        // The adObject argument is ignored; the reference captured at construction is the one
        // attached.
        adDetails.attach(adRef);
    }

    @Override
    public void stop() {
        adDetails.stopTracking();
    }

    @Override
    public void release() {
        adRef.clear();
        adInfo.release();
    }

}
