/*
 * Tracks a Unity interstitial ad. On load it hands the Unity web view to the state tracker. On
 * display it finds the current activity, announces it on the event bus, and hooks it so the
 * activity is finished when shouldCloseAd condemns the ad. The Unity adapter is fetched again on
 * construction and on pause.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.unity3d.services.core.webview.WebView;
import com.unity3d.services.core.webview.WebViewApp;

public class UnityInterstitialAdapter extends BaseBannerAdapter {

	public UnityAdapter sdkAdapter;

	public UnityInterstitialAdapter(@NonNull AdAdapterParams params) {
		super(params, new AdEventSubscriptions(params.getEventBus(), params.getScope(), AdSdk.UNITY, AdFormat.INTERSTITIAL, null, null), false);
		// The adapter must be fetched before attachAd, since later callbacks read sdkAdapter.
		refreshAdapter();
		attachAd(params.getAdView(), params.getMediatorExtraData(), null, null);
	}

	@Override
	public void bindAdView(Object networkObject, AdInfo adInfo) {
		this.adHolder = new UnityAdWrapper(networkObject, adInfo);
	}

	@Override
	public void onAdLoaded(Object networkObject) {
		super.onAdLoaded(networkObject);
		// The web view comes from Unity's current WebViewApp, not from the ad object.
		WebView webView = WebViewApp.getCurrentApp().getWebView();
		stateTracker.onWebViewReady(webView);
	}

	@Override
	public void onAdDisplayed(Object networkObject) {
		super.onAdDisplayed(networkObject);
		Activity newActivity;
		newActivity = ReflectionUtils.getCurrentActivity();
		// The event is published even when no activity was found, and then it carries null.
		getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, newActivity);
		if (newActivity != null) {
			this.adHolder.setActivity(newActivity);
			var sdk = adHolder.getMediationSdk();
			// The hook depth comes from the adapter's config for the ad's mediation SDK in
			// interstitial format.
			var desiredMd = sdkAdapter.getSdkConfig().getActualMd(sdk, AdFormat.INTERSTITIAL);
			Activity finalNewActivity = newActivity;
			NativeHook.attach(newActivity, desiredMd, (invocationMethod) -> {
				// close the ad activity once the hook reports and the verdict condemns the ad
				if (shouldCloseAd(invocationMethod)) {
					// finish is posted to the main thread because the hook callback may run on
					// another thread.
					ClassUtils.runOnMainThread(finalNewActivity::finish);
				}
			});
		}
	}

	@Override
	public void onPause() {
		// The adapter is fetched again before the holder is stopped.
		refreshAdapter();
		adHolder.stop();
	}

	public final void refreshAdapter() {
		sdkAdapter = (UnityAdapter) AdapterRegistry.getInstance().getAdapter(AdSdk.UNITY, AdFormat.INTERSTITIAL);
	}
}
