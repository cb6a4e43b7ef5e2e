package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Base of the holders of a full-screen ad: the view is the activity the ad shows in, which stop()
 * closes; a null activity detaches the ad from the one it showed in.
 */
public abstract class ActivityAdHolder extends AdInfoHolder {

    /**
     * Weak, so the holder never keeps a closed activity alive; get() returns null once it is
     * collected.
     */
    @Nullable
    public WeakReference<Activity> activityRef;

    protected ActivityAdHolder(@Nullable Object ad, AdInfo adInfo) {
        super(ad, adInfo);
    }

    @Nullable
    @Override
    public Object getAdView() {
        return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public void setActivity(@Nullable Activity activity) {
        activityRef = activity != null ? new WeakReference<>(activity) : null;
    }

    /** Closes the activity the ad shows in. */
    @Override
    public void stop() {
        ClassUtils.closeActivity(activityRef);
    }

    @Override
    public void release() {
        // Dropped before the base release, so getAdView returns null from here on.
        activityRef = null;
        super.release();
    }
}
