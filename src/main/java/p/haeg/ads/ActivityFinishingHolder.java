package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

/**
 * Base of the full-screen holders whose ad is held as their view and whose ids (the creative id
 * as a mediation platform gave it) come from what the host told; stopping the ad finishes the
 * activity that shows it.
 */
public abstract class ActivityFinishingHolder extends AdViewHolder {

    @NonNull
    public final AdInfo adInfo;

    protected ActivityFinishingHolder(@Nullable Object ad, @NonNull AdInfo adInfo) {
        this.adInfo = adInfo;
        // Held weakly as the view: getAdObject returns null once the ad is collected.
        setViewRef(new WeakReference<>(ad));
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return getView();
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adInfo.getMediationCid();
    }

    /** Closes the ad: its activity is finished. */
    @Override
    public void stop() {
        Activity activity = getActivity();
        if (activity != null) {
            // finish is posted to the main thread; with no known activity, stop does nothing.
            ClassUtils.runOnMainThread(activity::finish);
        }
    }

    @Override
    public void release() {
        // The view is dropped first, then what the host told of the ad.
        super.release();
        adInfo.release();
    }
}
