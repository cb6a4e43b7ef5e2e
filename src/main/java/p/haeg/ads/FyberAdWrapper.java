package p.haeg.ads;

import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;

import java.lang.ref.WeakReference;

/**
 * What the SDK reads of a Fyber full-screen ad: its ad spot (the one the ad object holds, else the
 * spot manager's spot that names the placement, else the manager's newest spot), the spot's unit
 * controller, and the VAST document the controller plays (plain or HTML-escaped), if any. Each
 * search goes as deep as the format's config says and caches its path under its key of ids.
 */
public class FyberAdWrapper implements AdDataSource<String> {

    public static final String SPOT_MANAGER = "com.fyber.inneractive.sdk.external.InneractiveAdSpotManager";

    @Nullable
    public final FyberAdapter config;
    @NonNull
    public final AdSdk mediationSdk;
    @NonNull
    public final AdFormat format;
    @Nullable
    public final String placement;
    @NonNull
    public final FyberReflectionIds ids;
    @NonNull
    public WeakReference<Object> adReference = new WeakReference<>(null);
    @Nullable
    private InneractiveAdSpot adSpot;
    @Nullable
    private String vastTag;
    private boolean vastRead;

    public FyberAdWrapper(@Nullable FyberAdapter config, @NonNull AdSdk mediationSdk, @NonNull AdFormat format, @Nullable String placement, @NonNull FyberReflectionIds ids) {
        this.config = config;
        this.mediationSdk = mediationSdk;
        this.format = format;
        this.placement = placement;
        this.ids = ids;
    }

    /**
     * A new ad drops the cached spot and VAST result, so both are looked up afresh.
     */
    public void setAdReference(@NonNull WeakReference<Object> adReference) {
        this.adReference = adReference;
        adSpot = null;
        vastRead = false;
    }

    @NonNull
    public AdFormat getAdFormat() {
        return format;
    }

    public int getMd() {
        // 0 when there is no config.
        return config != null ? config.getGenericDetails().getActualMd(mediationSdk, format) : 0;
    }

    @Nullable
    public InneractiveAdSpot getAdSpot() {
        // Only a found spot is cached, so a miss searches again on the next call.
        if (adSpot == null) {
            adSpot = AdViewFactory.findObject(ids.getInneractiveAdSpotString(), InneractiveAdSpot.class, adReference.get(), getMd());
        }
        // This fallback runs only when the spot manager class loads. Each matching spot overwrites
        // the last, so the last match in search order wins. With no placement every spot matches.
        if (adSpot == null && ClassUtils.isClassAvailable(SPOT_MANAGER)) {
            for (InneractiveAdSpot spot : AdViewFactory.findObjects(InneractiveAdSpot.class, InneractiveAdSpotManager.get(), getMd())) {
                AdResponse<String> found = placement != null ? ObjectTextSearch.findFirstText(ids.getInneractiveAdSpotManager(), spot, placement, getMd()) : null;
                if (placement == null || found != null && placement.equals(found.getText())) {
                    adSpot = spot;
                }
            }
        }
        return adSpot;
    }

    @Nullable
    public InneractiveFullscreenUnitController getUnitController() {
        // Not cached: the controller is searched on every call.
        return AdViewFactory.findObject(ids.getInneractiveFullscreenUnitController(), InneractiveFullscreenUnitController.class, getAdSpot(), getMd());
    }

    /** The VAST document the ad plays, or null for an MRAID ad; read once per ad. */
    @Nullable
    public String getVastTag() {
        // A separate flag caches a null result too, so an MRAID ad is not searched again.
        if (!vastRead) {
            vastTag = readVastTag();
            vastRead = true;
        }
        return vastTag;
    }

    @Nullable
    private String readVastTag() {
        Object controller = getUnitController();
        if (controller == null) {
            return null;
        }
        AdResponse<String> vast = ObjectTextSearch.findFirstText(ids.getVastTag(), controller, "<VAST", getMd());
        // The plain form is tried first. The escaped form "&lt;VAST ..." is then decoded by
        // Html.fromHtml to "<VAST ...".
        if (contains(vast, "<VAST")) {
            return vast.getText();
        }
        AdResponse<String> escaped = ObjectTextSearch.findFirstText(ids.getVastEscapedTag(), controller, "&lt;VAST", getMd());
        return contains(escaped, "&lt;VAST") ? Html.fromHtml(escaped.getText(), Html.FROM_HTML_MODE_LEGACY).toString() : null;
    }

    /** A text found under a cached path is any text there: it counts when it holds the query. */
    private static boolean contains(@Nullable AdResponse<String> found, @NonNull String query) {
        return found != null && found.getText() != null && found.getText().contains(query);
    }

    public boolean isVastAd() {
        return getVastTag() != null;
    }

    @Nullable
    @Override
    public String getData() {
        return getVastTag();
    }
}
