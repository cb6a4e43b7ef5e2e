/*
 * Verifies an interstitial by putting its own listener on the network handler.
 * saveOriginalListener finds the app's listener inside the handler, and attachListener installs
 * interstitialListener in its place. Each callback first feeds the verification wrapper and then
 * forwards to the original listener. A load success builds a new wrapper from the current handler,
 * and later show, close and click events go to it when one exists. release puts the app's listener
 * back before the base release and then forgets it.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralInterstitialAdapter extends BaseAdAdapter<MBInterstitialHandler> {

    /**
     * Stays null when no listener is found, and callbacks then only feed the verifier.
     */
    public InterstitialListener originalListener = null;

    public final InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialLoadSuccess(MBridgeIds ids) {
            refreshState();
            // Each load success replaces the wrapper, so later show, close and click events reach
            // the one from the latest load.
            adAdapter = new MintegralInterstitialWrapper(new AdAdapterParams(
                    context,
                    createAdInfo(adRef.get(), null, null),
                    adRef.get(),
                    eventBus,
                    listener,
                    null,
                    null,
                    null
            ));

            // The wrapper learns of the load before the app's listener does.
            adAdapter.onAdLoaded(adRef.get());
            if (originalListener != null) {
                originalListener.onInterstitialLoadSuccess(ids);
            }
        }

        @Override
        public void onInterstitialLoadFail(MBridgeIds ids, String s) {
            // Failures skip the wrapper and are only forwarded.
            if (originalListener != null) {
                originalListener.onInterstitialLoadFail(ids, s);
            }
        }

        @Override
        public void onInterstitialShowSuccess(MBridgeIds ids) {
            // Guards against show events that arrive before any load success built a wrapper.
            if (adAdapter != null) {
                adAdapter.onAdDisplayed(ids);
            }
            if (originalListener != null) {
                originalListener.onInterstitialShowSuccess(ids);
            }
        }

        @Override
        public void onInterstitialShowFail(MBridgeIds ids, String s) {
            if (originalListener != null) {
                originalListener.onInterstitialShowFail(ids, s);
            }
        }

        @Override
        public void onInterstitialClosed(MBridgeIds ids) {
            if (adAdapter != null) adAdapter.onAdClosed();
            if (originalListener != null) {
                originalListener.onInterstitialClosed(ids);
            }
        }

        @Override
        public void onInterstitialAdClick(MBridgeIds ids) {
            if (adAdapter != null) {
                adAdapter.onAdClicked();
            }
            if (originalListener != null) {
                originalListener.onInterstitialAdClick(ids);
            }
        }
    };

    public MintegralInterstitialAdapter(@NonNull MBInterstitialHandler interstitialHandler, @NonNull EventsBridge adConfig, @Nullable AHListener listener) {
        super(adConfig, listener, interstitialHandler, AdFormat.INTERSTITIAL);
        initialize();
    }

    @Override
    public void release() {
        if (adRef != null && adRef.get() != null) {
            // Restores the app's listener, which may be null, so the handler stops calling this
            // adapter.
            adRef.get().setInterstitialListener(originalListener);
        }
        super.release();
        originalListener = null;
    }

    @Override
    public void saveOriginalListener() {
        // Searches the handler's fields to a depth of 3 for an InterstitialListener.
        originalListener = AdViewFactory.findObject(AdSdkListenerKey.MINTEGRAL_INTERSTITIAL_LISTENER_OBJECT, InterstitialListener.class, adRef.get(), 3);
    }

    @Nullable
    @Override
    public Object getAdCallback() {
        return null;
    }

    @Override
    public void attachListener() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setInterstitialListener(interstitialListener);
        }
    }

    @NonNull
    @Override
    public AdInfo createAdInfo(MBInterstitialHandler interstitialHandler, String placementId, Object extra) {
        AdInfo adInfo = new AdInfo(AdSdk.MINTEGRAL, interstitialHandler);
        // In the load-success path the placement id passed in is null.
        adInfo.setPlacementId(placementId);
        return adInfo;
    }
}
