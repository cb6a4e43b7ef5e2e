package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

/**
 * Base of the holders that keep a network's ad weakly beside what the host told of it (its
 * AdInfo): the ad is also the view that shows it, the ids come from the AdInfo.
 */
public abstract class AdInfoHolder extends UnknownStatusSource {

    @NonNull
    public final WeakReference<Object> adObjectRef;
    /**
     * Shared with whoever made the holder; release clears it for them too.
     */
    public final AdInfo adInfo;

    protected AdInfoHolder(@Nullable Object ad, AdInfo adInfo) {
        this.adObjectRef = new WeakReference<>(ad);
        this.adInfo = adInfo;
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adObjectRef.get();
    }

    @Nullable
    @Override
    public Object getAdView() {
        return adObjectRef.get();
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

    @Override
    public void release() {
        // The ad goes first, then the AdInfo, which also drops its own reference to the ad.
        adObjectRef.clear();
        adInfo.release();
    }
}
