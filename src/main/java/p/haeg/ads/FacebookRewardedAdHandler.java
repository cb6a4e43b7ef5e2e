package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.AudienceNetworkActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler of an Audience Network rewarded ad: on load its data (JSON) is taken and sent, with the
 * ad's ids, to GeoEdge; once shown, its AudienceNetworkActivity is followed (and closed when the ad
 * is stopped).
 */
public class FacebookRewardedAdHandler extends BaseBannerAdapter {

    public final FacebookRewardedData rewardedData = new FacebookRewardedData(AdSdk.FACEBOOK);

    public FacebookRewardedAdHandler(@NonNull AdAdapterParams params) {
        super(params, new AdEventSubscriptions(params.getEventBus(), params.getScope(), AdSdk.FACEBOOK, AdFormat.REWARDED,
                "com.facebook.ads.AudienceNetworkActivity", null), false);
        // The data type is REWARDED_AD_JSON: the ad's JSON is what gets sent, not HTML.
        attachAd(params.getAdView(), params.getMediatorExtraData(), AdHtmlType.REWARDED_AD_JSON, null);
    }

    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        adHolder = new FacebookInterstitialHandler(ad, adInfo);
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        super.onAdLoaded(ad);
        // A weak reference, so the rewarded data never keeps the ad alive.
        rewardedData.loadAdvertisement(new WeakReference<>(ad));
        dataExtractor.fillParams(null);
        // The cast needs getData to return a JSONObject or null; anything else throws
        // ClassCastException.
        dataExtractor.adData.setJsonData((JSONObject) rewardedData.getData());
        try {
            // GeoEdge gets its own copy: a finished request releases what it carried.
            dataExtractor.reportEvent(new EnrichParams(dataExtractor.adData, dataExtractor.adData.getRequestId()));
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    @Override
    public void onAdActivityShown(@Nullable Object ad) {
        // The top activity at show time. Only an AudienceNetworkActivity is kept for closing, but
        // the event carries whatever was found, null included.
        Activity activity = ReflectionUtils.getCurrentActivity();
        if (activity instanceof AudienceNetworkActivity) {
            adHolder.setActivity(activity);
        }
        getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, activity);
    }

    @Override
    public void reset() {
        // The rewarded data is released before the base reset.
        rewardedData.release();
        super.reset();
    }
}
