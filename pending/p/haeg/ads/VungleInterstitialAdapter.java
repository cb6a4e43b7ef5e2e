package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.ui.VungleActivity;

import org.json.JSONObject;

public class VungleInterstitialAdapter extends BaseRewardedAdapter {

	public VungleConfig2 adapter;

	public VungleInterstitialAdapter(@NonNull AdAdapterParams params) {
		// The activity class name is passed so events can be matched to the Vungle full-screen
		// activity.
		super(params, new AdEventSubscriptions(params.getScope(), params.getEventBus(), AdSdk.VUNGLE, AdFormat.INTERSTITIAL, "com.vungle.warren.ui.VungleActivity", null));
		refreshAdapter();
		init(params.getAdView(), params.getConfig(), null);
	}

	@Override
	public void setAdData(Object networkObject, AdInfo adInfo) {
		this.vungleAd = new VungleAd(networkObject, adInfo, (VungleHandler) adController.getHandler());
	}

	@Nullable
	@Override
	public Object getAdInstance(@Nullable Object adObject, @Nullable String sdkVersion) {
		return null;
	}

	@Nullable
	@Override
	public Object onAdDisplayed(@Nullable Object adObject) {
		// This guard avoids a NoClassDefFoundError when the Vungle SDK is not on the classpath.
		if (!ClassUtils.isClassAvailable("com.vungle.warren.ui.VungleActivity")) return null;
		if (adObject instanceof VungleActivity) {
			VungleActivity activity = (VungleActivity) adObject;
			vungleAd.setActivity(activity);
			loadWebView(activity);
			return adObject;
		}
		try {
			// When the current activity is not a VungleActivity, the cast throws and null is
			// returned.
			VungleActivity activity = (VungleActivity) ReflectionUtils.getCurrentActivity();
			if (activity == null) return null;
			vungleAd.setActivity(activity);
			loadWebView(activity);
			return activity;
		} catch (ClassCastException e) {
			return null;
		}
	}

	@Nullable
	@Override
	public JSONObject getJsonData(@NonNull Object ad) {
		if (vungleAd.getAdData() != null) {
			Object jsonData = vungleAd.getAdData().getJsonData();
			if (jsonData instanceof JSONObject) return (JSONObject) jsonData;
		}
		return null;
	}

	@Override
	public void reset() {
		refreshAdapter();
	}

	public final void refreshAdapter() {
		adapter = (VungleConfig2) AdapterRegistry.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
	}


	public final void loadWebView(Activity activity) {
		var key = AdSdkListenerKey.VUNGLE_INTERSTITIAL_WEBVIEW;
		// The md value is read from the adapter that refreshAdapter last fetched from the
		// registry.
		Integer desiredMd = adapter.getConfig().getMd();
		var callback = (Callback<WebView>) (webView) -> {
			if (webView != null) {
				PollStatus.trackWebView(webView);
			}
		};
		AdViewFactory.findView(key, android.webkit.WebView.class, activity, desiredMd, callback);
	}
}
