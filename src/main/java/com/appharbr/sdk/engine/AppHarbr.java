package com.appharbr.sdk.engine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdapterMismatchListener;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.appharbr.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd;
import com.appharbr.sdk.engine.mediators.vungle.interstitial.VungleInterstitialAd;
import com.appharbr.sdk.engine.mediators.vungle.rewarded.VungleRewardedAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBInterstitialHandler;

import kotlinx.coroutines.Dispatchers;
import p.haeg.ads.AdLifecycleRegistry;
import p.haeg.ads.AdMobBannerAdapter;
import p.haeg.ads.AdMobInterstitialWrapper;
import p.haeg.ads.AdMuteHelper;
import p.haeg.ads.AdRequestManager;
import p.haeg.ads.AdVerifier;
import p.haeg.ads.AhCallback;
import p.haeg.ads.DirectBannerVerifier;
import p.haeg.ads.EnrichParams;
import p.haeg.ads.EventsBridge;
import p.haeg.ads.FyberBannerAd;
import p.haeg.ads.FyberInterstitialWrapper;
import p.haeg.ads.GamInterstitialWrapper;
import p.haeg.ads.GamRewardedInterstitialWrapper;
import p.haeg.ads.FacebookNativeAdapter;
import p.haeg.ads.FacebookNativeBannerAdapter;
import p.haeg.ads.FacebookRewardedAd;
import p.haeg.ads.GatewayResponse;
import p.haeg.ads.MaxBannerAdapter;
import p.haeg.ads.MaxNativeAdChecker;
import p.haeg.ads.InMobiInterstitialAdapter2;
import p.haeg.ads.InMobiNativeAdapter;
import p.haeg.ads.MintegralInterstitialAdapter;
import p.haeg.ads.MintegralInterstitialVideoAdapter;
import p.haeg.ads.MintegralNativeAdapter;
import p.haeg.ads.PollStatus;
import p.haeg.ads.Prefs;
import p.haeg.ads.RewardedAdVerifier;
import p.haeg.ads.SdkInitRequest;
import p.haeg.ads.SdkVersionRegistry;
import p.haeg.ads.ServiceRegistry;
import p.haeg.ads.VungleBannerAdWrapper;
import p.haeg.ads.VungleInterstitialAdWrapper;
import p.haeg.ads.VungleRewardedAdWrapper;

/**
 * The SDK's public facade: the start, and what the rest of the SDK reads of it.
 */
public final class AppHarbr {

    /**
     * The statics are volatile so a reading thread sees the latest write; only initialize is
     * synchronized.
     */
    @Nullable
    private static volatile Context context;
    @Nullable
    private static volatile AHSdkConfiguration configuration;
    /**
     * Set before polling starts, so it reads true even while no config has arrived.
     */
    private static volatile boolean initialized;
    /**
     * Null until a mediation platform asks for a verifier.
     */
    @Nullable
    private static volatile DirectMediation directMediation;
    /**
     * Kept so that a listener set before the configs arrive is handed over again once they do.
     */
    @Nullable
    private static volatile AdapterMismatchListener mismatchListener;

    private AppHarbr() {
    }

    /**
     * Starts the SDK: keeps the context and configuration, loads the stored configs and starts
     * fetching and polling them; the callback hears each round's result on the main thread. Once
     * the first round is in, the init call goes to the gateway and the installed ad networks'
     * versions are checked.
     */
    public static synchronized void initialize(@NonNull Context context, @NonNull AHSdkConfiguration configuration, @NonNull AhCallback callback) {
        // The application context outlives every activity, so holding it statically keeps no
        // activity alive.
        AppHarbr.context = context.getApplicationContext();
        AppHarbr.configuration = configuration;
        // Context and configuration are set before polling starts, so the callback below always
        // finds them.
        Prefs.init(AppHarbr.context);
        initialized = true;
        // Work runs on the IO dispatcher and results come on Main, so the callback may touch the
        // UI.
        ServiceRegistry.INSTANCE.start(Dispatchers.getIO(), Dispatchers.getMain(), status -> {
            // onConfigsIn runs for each SUCCESS status and before the app's callback; every status
            // still reaches the app.
            if (status == PollStatus.SUCCESS) {
                onConfigsIn();
            }
            callback.onPollResult(status);
        });
    }

    private static void onConfigsIn() {
        AdRequestManager.getInstance().startAd(new SdkInitRequest(new EnrichParams(false), GatewayResponse.class, null));
        AdMuteHelper.INSTANCE.muteAdSdks();
        // Read once into a local so the null check and the use see the same value of the volatile
        // field.
        AHSdkConfiguration config = configuration;
        // When no configuration is set, the debug flag passed is false.
        SdkVersionRegistry.INSTANCE.refresh(ServiceRegistry.INSTANCE.getConfigHolder().getJsonObject("adSupport"),
                config != null && config.getSdkDebug().isDebug());
        // A listener stored earlier is passed on again after the refresh, so it is not lost to the
        // refresh.
        AdapterMismatchListener listener = mismatchListener;
        if (listener != null) {
            SdkVersionRegistry.INSTANCE.setMismatchListener(listener);
        }
    }

    /**
     * The listener hears, once the SDK config is in, which installed ad networks have versions the
     * SDK doesn't support.
     */
    public static void setAdapterMismatchListener(@NonNull AdapterMismatchListener listener) {
        // Stored as well as passed on, so that onConfigsIn can hand it over again after a refresh.
        mismatchListener = listener;
        SdkVersionRegistry.INSTANCE.setMismatchListener(listener);
    }

    /**
     * Verifies the ads of a publisher's Google Mobile Ads banner; the listener hears of each ad the
     * SDK blocks. Releasing the returned adapter gives the banner its own listener back.
     */
    @NonNull
    public static AdMobBannerAdapter addBannerView(@NonNull AdView adView, @Nullable AHListener listener) {
        // Each adapter gets its own new EventsBridge; none is shared between ads. Overloads here
        // are chosen by the ad's static type.
        return new AdMobBannerAdapter(new EventsBridge(), listener, adView);
    }

    /**
     * A mediation platform that loads ads itself hands each one to a verifier: it builds the public
     * ones, and takes its banner's and rewarded ad's verifier here (null for another format).
     * Taking one marks the SDK as used by an integrated mediation platform.
     */
    @Nullable
    public static AdVerifier getDirectMediationVerifier(@NonNull AdFormat adFormat, @Nullable Object ad) {
        // Replaced on every call, even for a format that gets no verifier, so useAsDirectMediation
        // is non-null from then on.
        directMediation = new DirectMediation(true);
        switch (adFormat) {
            case BANNER:
                return new DirectBannerVerifier(ad, new EventsBridge());
            case REWARDED:
                return new RewardedAdVerifier(ad, new EventsBridge());
            // Interstitial, rewarded interstitial and native get null, and the caller must handle
            // that.
            default:
                return null;
        }
    }

    /**
     * Verifies a publisher's loaded Audience Network native ad: its content (as JSON) and ids go to
     * the gateway's report and to GeoEdge.
     */
    @NonNull
    public static FacebookNativeAdapter addNativeAd(@NonNull NativeAd nativeAd, @Nullable AHListener listener) {
        return new FacebookNativeAdapter(nativeAd, new EventsBridge(), listener);
    }

    /**
     * Verifies a publisher's loaded Audience Network native banner ad, as addNativeAd does.
     */
    @NonNull
    public static FacebookNativeBannerAdapter addNativeBannerAd(@NonNull NativeBannerAd nativeBannerAd, @Nullable AHListener listener) {
        return new FacebookNativeBannerAdapter(nativeBannerAd, new EventsBridge(), listener);
    }

    /**
     * Verifies a publisher's Audience Network rewarded video ad: the app loads the ad with the
     * returned wrapper's listener (getAdCallback()), which passes every event on to appListener.
     */
    @NonNull
    public static FacebookRewardedAd addRewardedVideoAd(@NonNull RewardedVideoAd ad, @NonNull S2SRewardedVideoAdListener appListener, @Nullable AHListener listener) {
        return new FacebookRewardedAd(new EventsBridge(), listener, ad, appListener);
    }

    /**
     * Verifies a publisher's Mintegral interstitial: its handler gets the wrapper's listener, which
     * passes every event on to the app's; releasing the wrapper gives the handler the app's back.
     */
    @NonNull
    public static MintegralInterstitialAdapter addInterstitial(@NonNull MBInterstitialHandler handler, @Nullable AHListener listener) {
        return new MintegralInterstitialAdapter(handler, new EventsBridge(), listener);
    }

    /**
     * Verifies a publisher's Mintegral interstitial video, as addInterstitial does.
     */
    @NonNull
    public static MintegralInterstitialVideoAdapter addInterstitialVideo(@NonNull MBInterstitialVideoHandler handler, @Nullable AHListener listener) {
        return new MintegralInterstitialVideoAdapter(handler, new EventsBridge(), listener);
    }

    /**
     * Verifies a publisher's loaded Mintegral native campaign, as addNativeAd does.
     */
    @NonNull
    public static MintegralNativeAdapter addNativeAd(@NonNull CampaignEx campaign, @Nullable AHListener listener) {
        return new MintegralNativeAdapter(campaign, new EventsBridge(), listener);
    }

    /**
     * The observer hears once that the SDK hid the ad it refers to (a blocked banner's page is
     * blanked) or destroyed it (the full-screen watchdog closed it).
     */
    public static void registerAdLifecycleObserver(@NonNull AdLifecycleObserver observer) {
        AdLifecycleRegistry.INSTANCE.register(observer);
    }

    public static void unregisterAdLifecycleObserver(@NonNull AdLifecycleObserver observer) {
        AdLifecycleRegistry.INSTANCE.unregister(observer);
    }

    /**
     * Verifies a publisher's Google Mobile Ads interstitial; the listener hears of each ad the SDK
     * blocks. The network reports the load through the returned wrapper's callback
     * (getAdCallback()), which passes it on to loadCallback; releasing the wrapper gives the ad its
     * own full-screen callback back.
     */
    @NonNull
    public static AdMobInterstitialWrapper addInterstitial(@NonNull InterstitialAd ad, @NonNull InterstitialAdLoadCallback loadCallback, @Nullable AHListener listener) {
        return new AdMobInterstitialWrapper(new EventsBridge(), listener, ad, loadCallback);
    }

    /**
     * Verifies a publisher's Vungle banner while it plays: the app passes the returned callback to
     * Vungle's play call, and it passes every event on to playCallback; the listener hears of each
     * ad the SDK blocks.
     */
    @NonNull
    public static PlayAdCallback addBannerView(@NonNull VungleBanner banner, @NonNull PlayAdCallback playCallback, @Nullable AHListener listener) {
        // Only the cast callback goes back to the app; the wrapper itself is never returned.
        return (PlayAdCallback) new VungleBannerAdWrapper(new EventsBridge(), listener, banner, playCallback).getAdCallback();
    }

    /**
     * Verifies a publisher's Vungle interstitial while it plays, as addBannerView does for a
     * Vungle banner.
     */
    @NonNull
    public static PlayAdCallback addInterstitial(@NonNull VungleInterstitialAd ad, @NonNull PlayAdCallback playCallback, @Nullable AHListener listener) {
        return (PlayAdCallback) new VungleInterstitialAdWrapper(new EventsBridge(), listener, ad, playCallback).getAdCallback();
    }

    /**
     * Verifies a publisher's Vungle rewarded ad while it plays, as addBannerView does for a Vungle
     * banner.
     */
    @NonNull
    public static PlayAdCallback addRewardedAd(@NonNull VungleRewardedAd ad, @NonNull PlayAdCallback playCallback, @Nullable AHListener listener) {
        // Note the argument order: playCallback comes before the ad here, unlike the other two
        // Vungle wrappers.
        return (PlayAdCallback) new VungleRewardedAdWrapper(new EventsBridge(), listener, playCallback, ad).getAdCallback();
    }

    /**
     * Verifies a publisher's InMobi interstitial: its listener goes on hearing every event through
     * the returned wrapper, and the listener given here hears of each ad the SDK blocks. Releasing
     * the wrapper gives the ad its own listener back.
     */
    @NonNull
    public static InMobiInterstitialAdapter2 addInterstitial(@NonNull InMobiInterstitial ad, @Nullable AHListener listener) {
        return new InMobiInterstitialAdapter2(new EventsBridge(), listener, ad);
    }

    /**
     * Verifies a publisher's loaded InMobi native ad: its content (as JSON) and ids go to the
     * gateway's report and to GeoEdge.
     */
    @NonNull
    public static InMobiNativeAdapter addNativeAd(@NonNull InMobiNative nativeAd, @Nullable AHListener listener) {
        return new InMobiNativeAdapter(nativeAd, new EventsBridge(), listener);
    }

    /**
     * Verifies a publisher's Ad Manager interstitial as addInterstitial does a Google Mobile Ads
     * one: the network reports the load through the returned wrapper's callback (getAdCallback()),
     * which puts the loaded ad in the holder and passes the load on to loadCallback; releasing the
     * wrapper gives the ad its own full-screen callback back.
     */
    @NonNull
    public static GamInterstitialWrapper addInterstitial(@NonNull AHGamInterstitialAd ad, @NonNull AdManagerInterstitialAdLoadCallback loadCallback, @Nullable AHListener listener) {
        return new GamInterstitialWrapper(new EventsBridge(), listener, ad, loadCallback);
    }

    /**
     * The same for a publisher's Ad Manager rewarded interstitial.
     */
    @NonNull
    public static GamRewardedInterstitialWrapper addRewardedInterstitial(@NonNull AHGAMRewardedInterstitialAd ad, @NonNull RewardedInterstitialAdLoadCallback loadCallback, @Nullable AHListener listener) {
        return new GamRewardedInterstitialWrapper(new EventsBridge(), listener, ad, loadCallback);
    }

    /**
     * Verifies the ads of a publisher's AppLovin MAX banner, as addBannerView does for a GMA one.
     */
    @NonNull
    public static MaxBannerAdapter addBannerView(@NonNull MaxAdView adView, @Nullable AHListener listener) {
        return new MaxBannerAdapter(new EventsBridge(), listener, adView);
    }

    /**
     * Verifies a publisher's loaded AppLovin MAX native ad: its content (as JSON), its AppLovin
     * data and ids go to the gateway's report and to GeoEdge.
     */
    @NonNull
    public static MaxNativeAdChecker addNativeAd(@NonNull MaxAd nativeAd, @Nullable AHListener listener) {
        return new MaxNativeAdChecker(nativeAd, new EventsBridge(), listener);
    }

    /**
     * Verifies a publisher's Fyber banner; the listener hears of each ad the SDK blocks. The
     * publisher gives the network the returned wrapper's listener (getAdCallback()), which passes
     * every event on to bannerListener.
     */
    @NonNull
    public static FyberBannerAd addBannerView(@NonNull FyberBannerWrapper banner, @NonNull BannerListener bannerListener, @Nullable AHListener listener) {
        return new FyberBannerAd(new EventsBridge(), listener, banner, bannerListener);
    }

    /**
     * Verifies a publisher's Fyber interstitial; the listener hears of each ad the SDK blocks. The
     * publisher gives the network the returned wrapper's listener (getAdCallback()), which passes
     * every event on to interstitialListener.
     */
    @NonNull
    public static FyberInterstitialWrapper addInterstitial(@NonNull FyberInterstitialAd ad, @NonNull InterstitialListener interstitialListener, @Nullable AHListener listener) {
        return new FyberInterstitialWrapper(new EventsBridge(), listener, ad, interstitialListener);
    }

    @Nullable
    public static DirectMediation useAsDirectMediation() {
        return directMediation;
    }

    @Nullable
    public static Context getContext() {
        return context;
    }

    /**
     * True from initialize onward, even before any config has arrived.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    @Nullable
    public static AHSdkConfiguration getAHSdkConfiguration() {
        return configuration;
    }
}
