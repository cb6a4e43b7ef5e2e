package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;

/**
 * The per-network handler of one ad: hears the ad's life from its wrapper and verifies it.
 */
public interface AdAdapter {

    /**
     * Load and display may come without a view, so each handler copes with null.
     */
    void onAdLoaded(@Nullable Object view);

    void onAdDisplayed(@Nullable Object view);

    void onAdClicked();

    void onAdClosed();

    void onAdBlocked(@NonNull AdBlockReason[] reasons);

    void start();

    void onStop();

    void reset();

    @Nullable
    AdSdk getSdk();

    @NonNull
    AdStateResult getStateResult();

    @NonNull
    VerificationStatus getVerificationStatus();

    /** The ad's screen was paused: a handler that reads its config per ad reads it again. */
    default void onPause() {
    }

    /**
     * Does nothing unless a handler overrides it.
     */
    default void onDestroy() {
    }

    /** A mediation platform shows the ad it handed over: the first call of a verifier. */
    default void verifyOnDisplay(@Nullable Object view) {
    }

    /** A mediation platform's ad is loaded: the verifier's follow-up call. */
    default void loadAd(@Nullable Object view) {
    }
}
