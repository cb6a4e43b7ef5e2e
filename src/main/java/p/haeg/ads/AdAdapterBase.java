/*
 * Common base for ad verifiers. It holds the ad through a weak reference and routes lifecycle
 * calls to a network handler and a quality checker, which subclasses or verifyAd set. verifyAd
 * first drops any earlier handler and checker, then stores the new checker and registers the ad
 * with it only when the registry supports the SDK. verifyAdWithListener uses that stored checker,
 * so it does nothing unless verifyAd ran first with a non-null checker. Display and close are
 * published on an event bus that each instance builds on the shared coroutine scope, and
 * subclasses supply the ad info and the resolved view.
 */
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

public abstract class AdAdapterBase implements AdVerifier {

    /**
     * Held weakly so the verifier does not keep the ad alive, so getAdObject returns null once the
     * ad is collected or reset clears the reference.
     */
    public WeakReference<Object> adRef;
    public AdFormat adFormat;
    /**
     * Every use checks for null, so before a subclass sets it show and dispose do nothing and
     * getAdState reports UNKNOWN.
     */
    public AdAdapter adNetworkHandler;
    public MediationEvent qualityChecker;
    public EventsBridge eventsBridge;
    /**
     * Each instance creates its own bus, and registerAd and unregisterAd publish on it.
     */
    public final EventBus eventBus;

    public AdAdapterBase(@Nullable Object ad, AdFormat adFormat, @NonNull EventsBridge eventsBridge) {
        this.adRef = new WeakReference<>(ad);
        this.adFormat = adFormat;
        this.eventsBridge = eventsBridge;
        this.eventBus = new EventBus(AppCoroutines.INSTANCE.getScope());
    }

    @Override
    public AdResult getAdResult() {
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Override
    public void show() {
        if (adNetworkHandler != null) adNetworkHandler.start();
    }

    @Override
    public void dispose() {
        if (adNetworkHandler != null) adNetworkHandler.onDestroy();
    }

    @Override
    public AdStateResult getAdState() {
        return adNetworkHandler != null ? adNetworkHandler.getStateResult() : AdStateResult.UNKNOWN;
    }

    public void releaseAdapter() {
        if (qualityChecker != null)
            qualityChecker.reset();
        if (adNetworkHandler != null) {
            adNetworkHandler.reset();
            // Dropping the handler after its reset turns show, dispose and getAdState into no-ops
            // until a new handler is set.
            adNetworkHandler = null;
        }
    }

    /**
     * The ad info a subclass builds for the ad it verifies, and the view its handler works on.
     */
    @NonNull
    public abstract AdInfo createAdInfo(@NonNull Object view, @Nullable String unitId, @Nullable Object excludedData);

    @NonNull
    public abstract Object resolveView(@NonNull Object view, @Nullable AdSdk forAdSdk);

    @Override
    public void setAdContext(@Nullable Object adViewParent) {

    }

    @Override
    public void reset() {
        releaseAdapter();
        // Cleared after the release, so getAdObject returns null from then on.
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
        // Releasing first means a repeated verifyAd discards the previous checker and handler
        // before taking the new one.
        releaseAdapter();
        // Stored even when the SDK is unsupported, so verifyAdWithListener still forwards to it
        // and only the registration is skipped.
        this.qualityChecker = result;
        if (result != null && AdapterRegistry.getInstance().isSupported(sdk)) {
            qualityChecker.register(id, adFormat, sdk.getId(), sdk.getName());
        }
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
        // Without a checker from an earlier verifyAd, the listener is never called.
        if (qualityChecker != null) {
            qualityChecker.verify(id, result);
        }
    }

    /**
     * The ad's handler hears a registered ad as displayed and an unregistered one as closed.
     */
    @Override
    public void registerAd(@NonNull Object nativeAd, @NonNull AdFormat adFormat) {
        eventBus.publish(AdEvent.onAdDisplayed, nativeAd);
    }

    @Override
    public void unregisterAd(@NonNull Object nativeAd, @NonNull AdFormat adFormat) {
        eventBus.publish(AdEvent.onAdClosed, nativeAd);
    }
}
