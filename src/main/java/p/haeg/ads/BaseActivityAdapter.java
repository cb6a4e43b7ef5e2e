/*
 * Base for ad units whose ad shows in an Activity. loadAd gets that Activity from the subclass's
 * getActivity and stores it as the request's ad view. It then asks the factory for a new AdAdapter
 * and at once reports that adapter as loaded and displayed. Stop, pause, destroy and reset each
 * forward to the current adapter and then drop it, so later calls find nothing until the next
 * load. Verification is reported as deferred to display, and the unit never makes callers wait.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

public abstract class BaseActivityAdapter extends BaseAdUnit {

    public final AdSdk adSdk;

    public final AdFormat adFormat;

    /**
     * The session made by the last loadAd; null before any load and after any lifecycle call.
     */
    public AdAdapter currentAd;

    public AdAdapterParams adRequest;

    public AdFactory adCreator;

    public BaseActivityAdapter(AdFormat adFormat, AdSdk adSdk, @NonNull AdFactory adCreator, @NonNull AdAdapterParams adRequest) {
        // The event subscriptions use the request's bus and scope, with the last two values left
        // null.
        super(adRequest.getScope(), new AdEventSubscriptions(adRequest.getEventBus(), adRequest.getScope(), adSdk, adFormat, null, null));
        this.adFormat = adFormat;
        this.adSdk = adSdk;
        this.adCreator = adCreator;
        this.adRequest = adRequest;
    }

    @Override
    public void verifyOnDisplay(@Nullable Object adObject) {
        // Reports the mediator's ad object as not verified with reason AD_VALIDATED_ON_DISPLAY;
        // the adObject argument is not used.
        adRequest.getEventsBridge().reportAdNotVerified(adRequest.getMediatorExtraData().getAdObject(), adFormat, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, adSdk, adRequest.getMediationEvent());
    }

    @Override
    public void onStop() {
        if (currentAd != null) {
            currentAd.onStop();
            currentAd = null;
        }
    }

    @Override
    public void onPause() {
        if (currentAd != null) {
            currentAd.onPause();
            // Pause ends the session just as stop and destroy do.
            currentAd = null;
        }
    }

    @Override
    public void onDestroy() {
        if (currentAd != null) {
            currentAd.onDestroy();
            currentAd = null;
        }
    }

    @Override
    public AdStateResult getStateResult() {
        if (currentAd != null) {
            return currentAd.getStateResult();
        } else {
            // With no session the state is UNKNOWN.
            return AdStateResult.UNKNOWN;
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (this.currentAd != null) {
            this.currentAd.reset();
            this.currentAd = null;
        }
        // With the factory cleared, every later loadAd returns early.
        this.adCreator = null;
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void loadAd(@Nullable Object adObject) {
        Activity activity = getActivity(adObject);
        // Without an Activity (or after reset) nothing is created and any existing session stays
        // in place.
        if (activity == null || adCreator == null) {
            return;
        }
        this.adRequest.setAdView(activity);
        // Replaces any earlier currentAd without calling its lifecycle methods.
        currentAd = this.adCreator.createAdapter(adRequest);
        currentAd.onAdLoaded(activity);
        currentAd.onAdDisplayed(activity);
    }

    @Nullable
    public abstract Activity getActivity(@Nullable Object adObject);
}
