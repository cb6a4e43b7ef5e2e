/*
 * Wraps an InMobiInterstitial so verification sees its events while the app's own listener still
 * receives them. saveOriginalListener finds the listener already on the ad and keeps it as
 * proxyListener, and attachListener puts adListener on the ad. On a successful load, adListener
 * builds AdInfo, picks a network handler from the bid's buyer name, and then passes load, display,
 * dismiss and click events to that handler. Every callback ends by forwarding to proxyListener
 * when one was found. release puts proxyListener back on the ad before the base release.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InMobiInterstitialAdapter2 extends BaseAdAdapter<InMobiInterstitial> {

    /**
     * Null when no listener was found; every forward checks it first.
     */
    public InterstitialAdEventListener proxyListener = null;

    public InMobiInterstitialAdapter2(@NonNull EventsBridge eventsBridge, @Nullable AHListener publisherListener, @NonNull InMobiInterstitial interstitial) {
        super(eventsBridge, publisherListener, interstitial, AdFormat.INTERSTITIAL);
        initialize();
    }

    @Override
    public void release() {
        // The listener is restored before super.release, and the field is cleared only afterwards.
        if (adRef.get() != null) {
            adRef.get().setListener(proxyListener);
        }
        super.release();
        proxyListener = null;
    }

    @Override
    public void saveOriginalListener() {
        // The search starts from the ad object, and the final argument is passed through
        // unchanged. A null result leaves forwarding off.
        proxyListener = AdViewFactory.findObject(AdSdkListenerKey.INMOBI_REWARDED_LISTENER, InterstitialAdEventListener.class, adRef.get(), 3);
    }

    @Override
    @Nullable
    public Object getAdCallback() {
        // No callback object is exposed; events arrive only through the listener set on the ad.
        return null;
    }

    @Override
    public void attachListener() {
        if (adRef.get() != null) {
            adRef.get().setListener(adListener);
        }
    }

    /**
     * Only load success, display, dismiss and click do their own work, and they forward after it.
     * Every other callback only forwards.
     */
    public final InterstitialAdEventListener adListener = new InterstitialAdEventListener() {
        @Override
        public void onAdFetchSuccessful(@NonNull InMobiInterstitial interstitial, @NonNull AdMetaInfo adMetaInfo) {
            if (proxyListener != null) {
                proxyListener.onAdFetchSuccessful(interstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiInterstitial interstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (proxyListener != null) {
                proxyListener.onAdLoadFailed(interstitial, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiInterstitial interstitial, @NonNull AdMetaInfo adMetaInfo) {
            // State is refreshed before a new handler replaces adAdapter.
            refreshState();

            // The default is the SDK's own name, which also applies when the bid info has no
            // buyerName. For example, bid info with buyerName "X" makes getAdSdk resolve the
            // handler's SDK from "X".
            String buyerName = AdSdk.INMOBI.getName();
            if (adMetaInfo.getBidInfo() != null) {
                buyerName = adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName());
            }
            // Placement and extra are passed as null; this class's createAdInfo ignores them
            // anyway.
            AdInfo adInfo = createAdInfo(adRef.get(), null, null);
            adInfo.setCreativeId(adMetaInfo.getCreativeID());

            adAdapter = AdNetworkHandlerFactory.create(AdNetworkHandlerFactory.getAdSdk(AdSdk.INMOBI,
                    false,
                    buyerName, format), format,
                    new AdAdapterParams(
                            context,
                            adInfo, adRef.get(),
                            eventBus,
                            listener,
                            null,
                            null,
                            null));
            // The factory can return null. In that case no handler gets events, but forwarding to
            // the app continues.
            if (adAdapter != null) {
                adAdapter.onAdLoaded(adRef.get());
            }
            if (proxyListener != null) {
                proxyListener.onAdLoadSucceeded(interstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiInterstitial interstitial, @NonNull AdMetaInfo adMetaInfo) {
            if (adAdapter != null) {
                adAdapter.onAdDisplayed(adRef.get());
            }
            if (proxyListener != null) {
                proxyListener.onAdDisplayed(interstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdDismissed(@NonNull InMobiInterstitial interstitial) {
            if (adAdapter != null) {
                // The handler is told the ad closed and then stopped, in that order.
                adAdapter.onAdClosed();
                adAdapter.onStop();
            }
            if (proxyListener != null) {
                proxyListener.onAdDismissed(interstitial);
            }
        }

        @Override
        public void onAdClicked(@NonNull InMobiInterstitial interstitial, Map<Object, Object> map) {
            if (adAdapter != null) {
                adAdapter.onAdClicked();
            }
            if (proxyListener != null) {
                proxyListener.onAdClicked(interstitial, map);
            }
        }

        @Override
        public void onAdWillDisplay(@NonNull InMobiInterstitial interstitial) {
            if (proxyListener != null) {
                proxyListener.onAdWillDisplay(interstitial);
            }
        }

        @Override
        public void onAdDisplayFailed(@NonNull InMobiInterstitial interstitial) {
            if (proxyListener != null) {
                proxyListener.onAdDisplayFailed(interstitial);
            }
        }

        @Override
        public void onUserLeftApplication(@NonNull InMobiInterstitial interstitial) {
            if (proxyListener != null) {
                proxyListener.onUserLeftApplication(interstitial);
            }
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiInterstitial interstitial, Map<Object, Object> map) {
            if (proxyListener != null) {
                proxyListener.onRewardsUnlocked(interstitial, map);
            }
        }
    };

    @NonNull
    @Override
    public AdInfo createAdInfo(InMobiInterstitial castedAdObject, String placementId, Object extra) {
        return new AdInfo(AdSdk.INMOBI, castedAdObject);
    }
}
