package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Shared base for ad verifiers. Keeps only a weak reference to the ad and passes show, dispose and
 * state calls to the current verifier when one is set.
 */
public abstract class AdAdapterBase<T> implements AdVerifier {

    public WeakReference<T> adRef;
    public AdFormat adFormat;
    public AdAdapter verifier;
    public MediationEvent qualityChecker;
    public AdContext adConfig;
    public final EventBus eventDispatcher;

    public AdAdapterBase(@Nullable T ad, AdFormat adFormat, @NonNull AdContext adConfig) {
        this.adRef = new WeakReference<>(ad);
        this.adFormat = adFormat;
        this.adConfig = adConfig;
        // Each instance gets its own event bus on the app-wide coroutine scope.
        this.eventDispatcher = new EventBus(AppCoroutines.INSTANCE.getScope());
    }

    @Override
    public AdResult getAdResult() {
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public void show() {
        if (verifier != null) verifier.show();
    }

    @Override
    public void dispose() {
        if (verifier != null) verifier.dispose();
    }

    @Override
    public AdStateResult getAdState() {
        // Reports UNKNOWN while no verifier is attached.
        return verifier != null ? verifier.getAdState() : AdStateResult.UNKNOWN;
    }

    /**
     * Resets the quality checker but keeps its reference. Releases the verifier and clears it, so
     * calling this twice is harmless.
     */
    public void releaseAdapter() {
        if (qualityChecker != null)
            qualityChecker.reset();
        if (verifier != null) {
            verifier.release();
            verifier = null;
        }
    }

    @Override
    public void setAdContext(@Nullable Object adViewParent) {

    }

    @Override
    public void reset() {
        releaseAdapter();
        if (qualityChecker != null) {
            qualityChecker.reset();
        }
        // Drops the ad from the weak reference; adRef.get() returns null from then on.
        adRef.clear();
    }

    @Override
    public VerificationStatus verifyAd(
            @NonNull Object id,
            @Nullable String markup,
            @NonNull AdSdk sdk,
            @Nullable String auctionId,
            @Nullable String impressionId,
            @Nullable String cpm,
            @Nullable String bidId,
            @Nullable Map<String, Object> extraParams,
            @Nullable MediationEvent result
    ) {
        // Any previous verifier is released before a new checker replaces it.
        releaseAdapter();
        this.qualityChecker = result;
        // Registration happens only when a result is given and the registry has an adapter for
        // this SDK.
        if (result != null && AdapterRegistry.getInstance().isSupported(sdk)) {
            qualityChecker.register(id, adFormat, sdk.getId(), sdk.getName());
        }
        // Always returns DO_NOT_WAIT; callers get no verification result here.
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void verifyAdWithListener(
            @NonNull Object id,
            @Nullable String markup,
            @NonNull AdSdk sdk,
            @Nullable String auctionId,
            @Nullable String impressionId,
            @Nullable String cpm,
            @Nullable String bidId,
            @Nullable Map<String, Object> extraParams,
            @Nullable AdQualityListener result
    ) {
        // Does nothing unless verifyAd has stored a checker first.
        if (qualityChecker != null) {
            qualityChecker.verify(id, result);
        }
    }

    @Override
    public void registerAd(@NonNull Object nativeAd, @NonNull AdFormat adFormat) {
        eventDispatcher.publish(AdEvent.onAdClosed, nativeAd);
    }

    @Override
    public void unregisterAd(@NonNull Object nativeAd, @NonNull AdFormat adFormat) {
        eventDispatcher.publish(AdEvent.onAdClicked, nativeAd);
    }
}
