/*
 * Takes over a Mintegral interstitial video handler's callbacks. saveOriginalListener captures the
 * listener the app set, and attachListener installs internalListener on the handler in its place.
 * Each callback is passed on to the saved listener. A successful load also builds a
 * MintegralInterstitialWrapper and marks it loaded, and show, close and click events go to that
 * wrapper once it exists. release puts the app's listener back on the handler before the base
 * release.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MintegralInterstitialVideoAdapter extends BaseAdAdapter<MBInterstitialVideoHandler> {

    /**
     * The app's own listener, or null if none was saved; each internal callback passes its event
     * on to it.
     */
    public InterstitialVideoListener externalListener = null;

    public MintegralInterstitialVideoAdapter(@NonNull MBInterstitialVideoHandler mbInterstitialVideoHandler, @NonNull EventsBridge adLoader, @Nullable AHListener pListener) {
        super(adLoader, pListener, mbInterstitialVideoHandler, AdFormat.INTERSTITIAL);
        initialize();
    }

    @Override
    public void release() {
        // Hand the original listener back to the handler
        if (adRef != null && adRef.get() != null) {
            // Runs before the base release and before externalListener is cleared, since both the
            // handler reference and the listener are read here.
            adRef.get().setInterstitialVideoListener(externalListener);
        }
        super.release();
        externalListener = null;
    }

    @Override
    public void saveOriginalListener() {
        // Looks up the listener the app had set on the handler
        externalListener = AdViewFactory.findObject(AdSdkListenerKey.MINTEGRAL_INTERSTITIAL_OLD_LISTENER_OBJECT, InterstitialVideoListener.class, adRef.get(), 3);
    }

    @Nullable
    @Override
    public Object getAdCallback() {
        return null;
    }

    @Override
    public void attachListener() {
        // Does nothing once the handler has been collected.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setInterstitialVideoListener(internalListener);
        }
    }

    /**
     * Put on the handler in place of the app's listener. Each callback does its tracking step
     * first and then passes the event to externalListener, if one was saved.
     */
    public final InterstitialVideoListener internalListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            // refreshState runs on each successful load, before adAdapter is replaced with a new
            // wrapper.
            refreshState();
            // The wrapper gets an AdInfo with a null ad unit id, and null for the last three
            // parameters.
            adAdapter = new MintegralInterstitialWrapper(
                    new AdAdapterParams(
                            context,
                            createAdInfo(adRef.get(), null, null),
                            adRef.get(),
                            eventBus,
                            listener,
                            null,
                            null,
                            null
                    )
            );
            // Marks the new wrapper loaded, with the handler itself as the ad object.
            adAdapter.onAdLoaded(adRef.get());
            if (externalListener != null) {
                externalListener.onLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            if (externalListener != null) {
                externalListener.onVideoLoadSuccess(mBridgeIds);
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
            if (externalListener != null) {
                externalListener.onVideoLoadFail(mBridgeIds, s);
            }
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            // Show, close and click reach the wrapper only after a successful load has made it.
            if (adAdapter != null) {
                adAdapter.onAdDisplayed(mBridgeIds);
            }
            if (externalListener != null) {
                externalListener.onAdShow(mBridgeIds);
            }
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            if (adAdapter != null) {
                adAdapter.onAdClosed();
            }
            if (externalListener != null) {
                externalListener.onAdClose(mBridgeIds, rewardInfo);
            }
        }

        // Failures, video progress and end-card events are only passed on; the wrapper does not
        // see them.
        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String s) {
            if (externalListener != null) {
                externalListener.onShowFail(mBridgeIds, s);
            }
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            if (adAdapter != null) {
                adAdapter.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onVideoAdClicked(mBridgeIds);
            }
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            if (externalListener != null) {
                externalListener.onVideoComplete(mBridgeIds);
            }
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            if (externalListener != null) {
                externalListener.onAdCloseWithIVReward(mBridgeIds, rewardInfo);
            }
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            if (externalListener != null) {
                externalListener.onEndcardShow(mBridgeIds);
            }
        }
    };

    @NonNull
    @Override
    public AdInfo createAdInfo(MBInterstitialVideoHandler adObject, String adUnitId, Object extraObject) {
        // extraObject is ignored, and the ad unit id may be null, as in onLoadSuccess.
        AdInfo adInfo = new AdInfo(AdSdk.MINTEGRAL, adObject);
        adInfo.setAdUnitId(adUnitId);
        return adInfo;
    }
}
