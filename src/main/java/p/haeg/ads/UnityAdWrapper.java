package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Wrapper for Unity Ads interstitial objects.
 */
public class UnityAdWrapper extends AdViewHolder {

    public final AdInfo adHost;
    public final UnityAdHelper unityHelper;

    /**
     * Constructor for UnityAdWrapper.
     *
     * @param ad     The ad object.
     * @param adHost The ad host information.
     */
    public UnityAdWrapper(Object ad, AdInfo adHost) {
        setViewRef(new WeakReference<Object>(ad));

        this.adHost = adHost;
        this.unityHelper = new UnityAdHelper(adHost.getSdk());
    }


    /**
    * Resolves the ad unit ID.
    *
    * @return The ad unit ID.
    */
    @Override
    public @NonNull String getAdLabel(@Nullable Object ad) {
         // The host's ad unit is preferred; otherwise the helper is loaded with this ad and asked
         // for the name.
         if (!TextUtils.isEmpty(adHost.resolveAdUnitId(getMediationSdk(), getAdSdk()))) {
            return adHost.resolveAdUnitId(getMediationSdk(), getAdSdk());
        } else {
            unityHelper.load(new WeakReference<>(ad));
            return unityHelper.getAdUnitName();
        }
    }

    /**
     * Gets the ad ID.
     *
     * @return Always null.
     */
    @Override
    public @Nullable String getCreativeId() {
        return null;
    }

    /**
     * Gets the ad unit ID.
     *
     * @return The ad unit ID.
     */
    @Override
    public @Nullable String getAdUnitId() {
        return adHost.getAdUnitId();
    }

    /**
     * Gets the ad SDK.
     *
     * @return The ad SDK.
     */
    @Override
    public @NonNull
    AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    /**
     * Gets the host ad SDK.
     *
     * @return The host ad SDK.
     */
    @Override
    public @Nullable AdSdk getMediationSdk() {
        return adHost.getSdk();
    }

    /**
     * Gets the format information.
     *
     * @return The format information.
     */
    @Override
    public @NonNull
    AdSize getAdSize() {
        return new AdSize(AdFormat.INTERSTITIAL);
    }

    /**
     * Gets the placement, looked up from the ad object.
     *
     * @return The placement.
     */
    @Override
    public @Nullable
    String getPlacementId() {
        // The placement is looked up from the current ad object, which is null once the weak
        // reference has been cleared.
        return unityHelper.findPlacementId(getView());
    }


    /**
     * Gets the ad loader.
     *
     * @return The ad loader.
     */
    @Override
    public @Nullable AdDataSource getAdSourceInfo() {
        return unityHelper;
    }



    /**
     * Loads the ad.
     *
     * @param ad The ad object.
     */
    @Override
    public void attachView(@Nullable Object ad) {
        unityHelper.load(new WeakReference<>(ad));
    }

    /**
     * Stops the ad.
     */
    @Override
    public void stop() {
        // Stopping releases the helper and finishes the ad's activity, whereas release() resets
        // the helper.
        unityHelper.release();
        Activity activity = getActivity();
        if (activity != null) {
            ClassUtils.runOnMainThread(activity::finish);
        }
    }


    /**
     * Releases the ad wrapper.
     */
    @Override
    public void release() {
        super.release();
        // The superclass clears its state first, then the helper and the host are released.
        unityHelper.reset();
        adHost.release();
    }


    /**
     * Gets the host ad unit ID.
     *
     * @return The host ad unit ID.
     */
    public @Nullable String getHostAdUnit() {
        return adHost.getAdUnitId();
    }

}
