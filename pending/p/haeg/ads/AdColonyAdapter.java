package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

/**
 * AdColony ad tracked through AdMetaStore; holds the ad and its container weakly so this adapter
 * doesn't keep them alive.
 */
public class AdColonyAdapter extends UnknownStatusSource {

    public final AdInfo adInfo;
    public final AdMetaStore adDetails;

    public WeakReference<Object> adRef = null;

    public WeakReference<ViewGroup> containerRef = null;

    public AdColonyAdapter(Object adObject, ViewGroup container, AdInfo adInfo) {
        this.adRef = new WeakReference<>(adObject);
        this.containerRef = new WeakReference<>(container);
        this.adInfo = adInfo;
        this.adDetails = new AdMetaStore(adInfo.getSdk());
    }

    @Override
    public void onActivity(Activity activity) {
    }

    @Override
    public void onAdEvent() {

    }

    @NonNull
    @Override
    public String getAdLabel(@Nullable Object adObject) {
        // A label from the ad info wins; the stored metadata label is used only when that one is
        // null or empty.
        return !TextUtils.isEmpty(adInfo.getLabel(getSdk(), getSdkType())) ? adInfo.getLabel(getSdk(), getSdkType()) : adDetails.getAdLabel();
    }

    @Nullable
    @Override
    public AdSdk getSdk() {
        return adInfo.getSdk();
    }

    @NonNull
    @Override
    public AdSdk getSdkType() {
        return AdSdk.ADCOLONY;
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Nullable
    @Override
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
    public ViewGroup getContainer() {
        // Takes the container from the ad info's object, not from containerRef.
        return (adInfo.getAdObject() instanceof ViewGroup) ? (ViewGroup) adInfo.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdMetadata getMetadata() {
        return adDetails;
    }

    @Override
    public void attachView(@Nullable Object adObject) {
        // Attaches the stored ad reference; the argument is ignored.
        adDetails.attach(adRef);
    }

    @Override
    public void stopTracking() {
        adDetails.stopTracking();
    }

    @Override
    public void release() {
        // Only the ad reference is cleared; containerRef stays set.
        adRef.clear();
        adInfo.release();
    }

}
