/*
 * Represents a Meson ad for the monitoring layer without tracking anything. Start, attach, stop
 * and set-activity calls do nothing. Identity answers come from the AdInfo wrapper or are fixed to
 * Meson. Its only real work is release, which detaches a hierarchy listener from the ad view and
 * releases the wrapper.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

public class MesonAdObject extends UnknownStatusSource {


    /**
     * Held weakly, so this object doesn't keep the ad view alive.
     */
    public final WeakReference<Object> adViewRef;

    public final MesonSdkAdapter adListener;

    public final AdInfo adWrapper;


    public MesonAdObject(Object adViewRef, AdInfo adWrapper, MesonSdkAdapter adListener) {

        this.adViewRef = new WeakReference<>(adViewRef);
        this.adWrapper = adWrapper;
        this.adListener = adListener;
    }


    @Override
    public void startTracking() {
    }

    @Nullable
    @Override
    public Object getView() {
        return this.adViewRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getViewGroup() {
        // The view group comes from the wrapper's ad object, not from adViewRef.
        return adWrapper.getAdObject() instanceof ViewGroup ? (ViewGroup) adWrapper.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdDataSource getAdSourceInfo() {
        // No data source is given, so no extracted ad data is available for this network.
        return null;
    }

    @Override
    public void attachView(@Nullable Object adObject) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
        // Only a ViewGroup has its hierarchy-change listener removed and its reference cleared.
        // Any other view keeps its reference, and a null referent fails the check.
        if (adViewRef.get() != null && adViewRef.get() instanceof ViewGroup) {
            ((ViewGroup) adViewRef.get()).setOnHierarchyChangeListener(null);
            adViewRef.clear();
        }
        // The wrapper is released in every case, whatever the view is.
        adWrapper.release();
    }

    @Override
    public void setActivity(Activity activity) {
    }


    @Override
    @Nullable
    public String getAdLabel(@Nullable Object adViewReference) {
        // The label is the resolved ad unit id for the mediation and ad SDK pair. An empty or null
        // id gives null.
        return !TextUtils.isEmpty(adWrapper.resolveAdUnitId(getMediationSdk(), getAdSdk()))
                ? adWrapper.resolveAdUnitId(getMediationSdk(), getAdSdk())
                : null;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adWrapper.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MESON;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adWrapper.getSdk();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adWrapper.getPlacementId();
    }


    @Nullable
    @Override
    public AdSize getAdSize() {
        // No size is known for this ad, so null is returned.
        return null;
    }

    @Nullable
    @Override
    public String getTag() {
        return null;
    }

    @Nullable
    public String getRequestId() {
        return null;
    }
}
