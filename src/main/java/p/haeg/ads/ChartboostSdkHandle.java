package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK reads of a Chartboost full-screen ad: the ad object and what it was served with,
 * either a VAST document or the ad's JSON. That is the content a mediation platform handed over
 * with the ad, else the first text in the ad's objects that holds a VAST document, else the ad's
 * JSON found where the format's config ("tag") says.
 */
public class ChartboostSdkHandle implements AdDataSource<Object> {

    /**
     * Content that holds this text anywhere is taken as VAST; the match is case-sensitive.
     */
    public static final String VAST_MARK = "<VAST";

    @NonNull
    public final WeakReference<Object> adRef;
    @NonNull
    public final AdInfo adInfo;
    @NonNull
    public final ChartboostAdapter config;
    @NonNull
    public final AdFormat format;
    @Nullable
    private String vast;
    @Nullable
    private JSONObject json;
    private boolean read;

    public ChartboostSdkHandle(@Nullable Object ad, @NonNull AdInfo adInfo, @NonNull ChartboostAdapter config, @NonNull AdFormat format) {
        // Held weakly so the handle doesn't keep the ad alive; getAd returns null once it is
        // collected.
        this.adRef = new WeakReference<>(ad);
        this.adInfo = adInfo;
        this.config = config;
        this.format = format;
    }

    /**
     * Reads the ad of params in format and hands the handle to its handler through the params.
     */
    @NonNull
    public static ChartboostSdkHandle attach(@NonNull AdAdapterParams params, @NonNull AdFormat format) {
        // The registry's adapter for this format is cast without a check, so it must be a
        // ChartboostAdapter.
        ChartboostSdkHandle handle = new ChartboostSdkHandle(params.getAdView(), params.getMediatorExtraData(),
                (ChartboostAdapter) AdapterRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, format), format);
        params.setMetaDataExtractor(handle);
        return handle;
    }

    @Nullable
    public Object getAd() {
        return adRef.get();
    }

    /** Whether the ad plays a VAST document (else it is rendered from its JSON). */
    public boolean isVast() {
        read();
        return vast != null;
    }

    /** The VAST document the ad plays, or null. */
    @Nullable
    public String getVast() {
        read();
        return vast;
    }

    /** The ad's JSON, without the fields the config drops for privacy; null for a VAST ad. */
    @Nullable
    @Override
    public Object getData() {
        read();
        return json;
    }

    /**
     * Synchronized and guarded by read, so the lookup runs once even when getters race; its
     * result, null included, is kept.
     */
    private synchronized void read() {
        if (read) {
            return;
        }
        // Set before the work, so a failed parse is never retried and leaves both fields null.
        read = true;
        RefJsonConfigAdNetworksDetails tag = config.jsonDetails;
        String content = adInfo.getHtmlContent();
        // Content from the mediation platform wins; the object search runs only when none came and
        // the ad is still reachable.
        if (content.isEmpty() && adRef.get() != null) {
            AdResponse<String> found = ObjectTextSearch.findFirstText(AdSdkListenerKey.UNCACHEABLE, adRef.get(), VAST_MARK, false,
                    tag.getActualMd(adInfo.getMediationSdk(), format));
            if (found != null) {
                content = found.getText();
            }
        }
        // VAST content is kept whole and never parsed as JSON.
        if (content.contains(VAST_MARK)) {
            vast = content;
        } else if (!content.isEmpty()) {
            try {
                json = new JSONObject(content);
                if (tag.getKeys() != null) {
                    for (String key : tag.getKeys()) {
                        // The config's keys are removed before any getter can return the JSON.
                        json.remove(key);
                    }
                }
            } catch (JSONException e) {
                Logger2.logException(e);
            }
        } else if (tag.getMe() != null) {
            json = JsonBuilder.build(AdSdkListenerKey.UNCACHEABLE, adRef.get(), tag.getMe(), tag.getKeys(),
                    tag.getActualMd(adInfo.getMediationSdk(), format));
        }
    }
}
