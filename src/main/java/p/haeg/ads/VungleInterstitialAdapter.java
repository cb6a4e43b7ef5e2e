/*
 * Tracks a Vungle interstitial ad. When the ad activity appears, the activity is stored in the
 * holder, its WebView is looked up and handed to the state tracker, and the activity is published
 * on the event bus. The config used for that lookup comes from the adapter registry, fetched on
 * construction and again on pause.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.ui.VungleActivity;

import org.json.JSONObject;

public class VungleInterstitialAdapter extends BaseBannerAdapter {

	/**
	 * Fetched under the Vungle interstitial key and cast to AdMobConfig; its config supplies the
	 * depth for the WebView search.
	 */
	public AdMobConfig adapter;

	public VungleInterstitialAdapter(@NonNull AdAdapterParams params) {
		super(params, new AdEventSubscriptions(params.getEventBus(), params.getScope(), AdSdk.VUNGLE, AdFormat.INTERSTITIAL, "com.vungle.warren.ui.VungleActivity", null), false);
		refreshAdapter();
		attachAd(params.getAdView(), params.getMediatorExtraData(), null, null);
	}

	@Override
	public void bindAdView(Object networkObject, AdInfo adInfo) {
		// The wrapper is given the adapter config, so refreshAdapter must already have run.
		this.adHolder = new VungleRewardedWrapper(networkObject, adInfo, adapter);
	}

	@Nullable
	public Object getAdInstance(@Nullable Object adObject, @Nullable String sdkVersion) {
		// Always returns null, whatever the arguments.
		return null;
	}

	/**
	 * The ad is shown in a VungleActivity: the one handed over, else the current one. Its WebView is
	 * verified, and the activity is announced to the full-screen watchdog.
	 */
	@Override
	public void onAdActivityShown(@Nullable Object adObject) {
		// This check comes before any use of VungleActivity, so that class is only touched when it
		// can be loaded.
		if (!ClassUtils.isClassAvailable("com.vungle.warren.ui.VungleActivity")) return;
		if (adObject instanceof VungleActivity) {
			VungleActivity activity = (VungleActivity) adObject;
			adHolder.setActivity(activity);
			loadWebView(activity);
			getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, activity);
			return;
		}
		try {
			// When the current activity is not a VungleActivity, the cast throws and nothing is
			// followed.
			VungleActivity activity = (VungleActivity) ReflectionUtils.getCurrentActivity();
			if (activity == null) return;
			adHolder.setActivity(activity);
			loadWebView(activity);
			getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, activity);
		} catch (ClassCastException e) {
			return;
		}
	}

	@Nullable
	public JSONObject getJsonData(@NonNull Object ad) {
		// The ad argument is not used; the data comes from the holder's source info and is
		// returned only when it is a JSONObject.
		if (adHolder.getAdSourceInfo() != null) {
			Object jsonData = ((AdDataSource<?>) adHolder.getAdSourceInfo()).getData();
			if (jsonData instanceof JSONObject) return (JSONObject) jsonData;
		}
		return null;
	}

	@Override
	public void onPause() {
		// Only the config is fetched again; the holder is not stopped.
		refreshAdapter();
	}

	public final void refreshAdapter() {
		adapter = (AdMobConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
	}


	public final void loadWebView(Activity activity) {
		var key = AdSdkListenerKey.VUNGLE_INTERSTITIAL_WEBVIEW;
		// Throws if refreshAdapter found no adapter, since adapter would then be null.
		Integer desiredMd = adapter.getConfig().getMd();
		var callback = (Callback<WebView>) (webView) -> {
			if (webView != null) {
				stateTracker.onWebViewReady(webView);
			}
		};
		// The search runs under a fixed listener key, and the callback passes only a non-null
		// WebView on to the state tracker.
		AdViewFactory.findView(key, WebView.class, activity, desiredMd, callback);
	}
}
