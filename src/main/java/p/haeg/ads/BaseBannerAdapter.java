/*
 * Verifies ads drawn in a WebView. The constructor subscribes to the full-screen overrun event and
 * builds a verification tracker and a WebView controller. attachAd lets the subclass bind its view
 * through bindAdView, then attachToView feeds the ad's HTML to the controller and attaches the
 * tracker to adHolder. When the tracker blocks an ad, webListener publishes onAdBlocked on the
 * event bus, reports to the events bridge and hides or destroys the ad through
 * AdLifecycleRegistry. start and onStop drive the tracker, and reset releases everything and drops
 * the subscription.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Set;

import kotlin.Unit;

public abstract class BaseBannerAdapter extends BaseAdUnit {

    /**
     * Nulled by reset; both block paths read it without a check, so they expect reset not to have
     * run yet.
     */
    public AdAdapterParams adParams;
    public final AdFormat format;
    /**
     * Owns the verdict that getStateResult and shouldCloseAd return, and receives webListener so
     * its blocks and clears reach the callbacks below.
     */
    public final AdVerificationInfo stateTracker;

    public WebViewAdController dataExtractor;

    /**
     * Created in registerLimitListener and removed and nulled in reset.
     */
    public EventBusParams<Long> exceededLimitListener;
    /**
     * The callbacks stateTracker calls when it blocks a WebView or lifts a block.
     */
    @NonNull
    public final WebViewBlockListener webListener = new WebViewBlockListener() {
        @Override
        public void onAdBlocked(@NonNull WeakReference<WebView> webView, @NonNull AdBlockReason[] reasons) {
            // The reasons go to bus subscribers first, then to the events bridge together with the
            // holder's SDK, creative id and unit id, the publisher listener and the mediation
            // event.
            getFeatures().getEventBus().publish(AdEvent.onAdBlocked, reasons);
            adParams.getEventsBridge().reportAdBlocked(adParams.getMediatorExtraData().getAdObject(), format, adHolder.getAdSdk(), adHolder.getCreativeId(), adHolder.getAdUnitId(), adParams.getPublisherListener(), adParams.getMediationEvent(), reasons);
            // A blocked banner's page is blank now, a blocked full-screen ad's activity is closed:
            // the publisher's observer of the ad hears it was hidden or destroyed.
            Object ad = adParams.getMediatorExtraData().getAdObject();
            // A null ad object skips both branches. Otherwise the three full-screen formats are
            // destroyed and every other format is only hidden.
            if (ad != null && (format == AdFormat.INTERSTITIAL || format == AdFormat.REWARDED || format == AdFormat.REWARDED_INTERSTITIAL)) {
                AdLifecycleRegistry.INSTANCE.destroyAd(ad);
            } else if (ad != null) {
                AdLifecycleRegistry.INSTANCE.hideAd(ad);
            }
        }

        @Override
        public void onBlockCleared() {
            // Lifting a block republishes the holder's source info as onDataExtracted.
            getFeatures().getEventBus().publish(AdEvent.onDataExtracted, adHolder.getAdSourceInfo());
        }
    };

    /**
     * getSdk and attachToView dereference this without a check, so it must be set before either
     * runs; reset nulls it.
     */
    public AdViewContainer adHolder;


    /** The full-screen ads' form: the WebView stays tracked once it is verified. */
    public BaseBannerAdapter(@NonNull AdAdapterParams adParams, @NonNull AdEventSubscriptions features) {
        this(adParams, features, false);
    }

    public BaseBannerAdapter(@NonNull AdAdapterParams adParams, @NonNull AdEventSubscriptions features, boolean shouldDetach) {
        // registerLimitListener runs before adParams is stored because it needs only getFeatures.
        // adParams is read later, when the overrun event fires.
        super(adParams.getScope(), features);
        registerLimitListener();
        this.adParams = adParams;
        this.format = features.getAdFormat();
        this.stateTracker = new AdVerificationInfo(webListener, this.format, adParams.getMediatorExtraData().getAdObject(), null, shouldDetach);
        // The third argument is true only when the params carry a mediation event.
        this.dataExtractor = new WebViewAdController(this.format, this.getFeatures().getEventBus(), adParams.getMediationEvent() != null, false);
    }

    /**
     * bindAdView runs first so the subclass can prepare its view before the HTML from adInfo is
     * attached.
     */
    public void attachAd(Object adView, @NonNull AdInfo adInfo, @Nullable AdHtmlType htmlType, DataEnricher enricher) {
        bindAdView(adView, adInfo);
        attachToView(adInfo.getHtmlContent(), htmlType, enricher);
    }

    public abstract void bindAdView(Object adView, AdInfo adInfo);

    public final void registerLimitListener() {
        // The bus delivers the payload untyped, so the lambda casts it to Long before handing it
        // on.
        this.exceededLimitListener = new EventBusParams<>(AdEvent.onFullScreenAdExceededLimitDuration, duration -> onExceededLimitDuration((Long) duration));

        this.getFeatures().getEventBus().subscribe(this.exceededLimitListener);
    }


    public final void attachToView(@NonNull String htmlContent, @Nullable AdHtmlType htmlType, DataEnricher enricher) {
        // The controller is initialised before the tracker attaches, because the tracker is given
        // the controller.
        dataExtractor.init(htmlContent, adHolder, htmlType, enricher);
        stateTracker.attach(adHolder, dataExtractor);
    }


    @Override
    public AdSdk getSdk() {
        return adHolder.getAdSdk();
    }

    @Override
    public AdStateResult getStateResult() {
        return stateTracker.getAdStateResult();
    }

    @Override
    public void reset() {
        if (stateTracker != null) {
            stateTracker.release();
        }
        if (dataExtractor != null) {
            dataExtractor.onDestroy();
            dataExtractor = null;
        }
        if (adHolder != null) {
            adHolder.release();
            adHolder = null;
        }
        if (adParams != null) {
            adParams.destroy();
            adParams = null;
        }
        // After this, overrun events no longer reach onExceededLimitDuration.
        getFeatures().getEventBus().unsubscribe(exceededLimitListener);
        exceededLimitListener = null;
        super.reset();
    }

    /**
     * The ad is on screen; a full-screen ad's activity is then shown, and its handler follows it
     * in onAdActivityShown.
     */
    @Override
    public void onAdDisplayed(@Nullable Object view) {
        super.onAdDisplayed(view);
        onAdActivityShown(view);
    }

    /**
     * A full-screen ad's activity is shown: its handler finds the activity and publishes
     * onAdActivityDisplayed, which starts the full-screen watchdog. Banners have none.
     */
    public void onAdActivityShown(@Nullable Object view) {
    }

    /**
     * A mediation platform's verifier hands the ad over as loaded, then as displayed.
     */
    @Override
    public void verifyOnDisplay(@Nullable Object view) {
        onAdLoaded(view);
    }

    @Override
    public void loadAd(@Nullable Object view) {
        // Forwards to onAdDisplayed, which also calls onAdActivityShown.
        onAdDisplayed(view);
    }

    @Override
    public void start() {
        stateTracker.start();
    }

    @Override
    public void onStop() {
        stateTracker.stop();
    }

    /**
     * Whether a full-screen ad's activity is to be finished once a scan of the activity reports
     * its views (scanResult): when the verdict condemned the ad.
     */
    public boolean shouldCloseAd(@Nullable Object scanResult) {
        // Only the tracker's verdict is consulted: the result is true only for BLOCKED.
        return stateTracker.getAdStateResult() == AdStateResult.BLOCKED;
    }

    public boolean isAllowed(@NonNull Set<String> allowedAdvertisers) {
        return stateTracker.isAllowed(allowedAdvertisers);
    }

    public boolean isAllowedOnWebView(@NonNull WeakReference<WebView> webView, @NonNull Set<String> allowedAdvertisers) {
        return stateTracker.isAllowedOnWebView(webView, allowedAdvertisers);

    }


    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }


    /**
     * Called from the bus lambda when a full-screen ad overruns its limit. It publishes and
     * reports APP_EXPERIENCE_FORCE_CLOSE_AD, stops the tracker, hands the tracker the duration,
     * then destroys the ad object. It returns Unit because it serves as a Kotlin lambda result.
     */
    public Unit onExceededLimitDuration(Long duration) {
        getFeatures().getEventBus().publish(AdEvent.onAdBlocked, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        // The holder may already be released, so its SDK, creative id and unit id are passed as
        // null when it is absent.
        adParams.getEventsBridge().reportAdBlocked(adParams.getMediatorExtraData().getAdObject(), format, adHolder != null ? adHolder.getAdSdk() : null, adHolder != null ? adHolder.getCreativeId() : null, adHolder != null ? adHolder.getAdUnitId() : null, adParams.getPublisherListener(), adParams.getMediationEvent(), new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        // The tracker is stopped before it records the overrun duration.
        stateTracker.stop();
        stateTracker.handleExceededDuration(duration);
        // The watchdog closed the ad.
        AdLifecycleRegistry.INSTANCE.destroyAd(adParams.getMediatorExtraData().getAdObject());
        return Unit.INSTANCE;
    }
}
