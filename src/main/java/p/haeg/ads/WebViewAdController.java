/*
 * Drives verification of an ad shown in a WebView. init stores the ad container and creates the
 * shared EnrichParams held in adData. loadUrl, loadScripts, injectScripts and attachWebView then
 * pull the page URL, tag and HTML through JavaScript calls and send them in requests. Script calls
 * run on the main thread and each continuation is posted as a WebTask to TaskExecutor, so steps
 * chain through callbacks rather than return values. Atomic flags allow one tag lookup and one
 * HTML lookup at a time, with waiting tasks queued and released together, and let stopAd act once.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAdController implements AdWebController {

    public final AdFormat adFormat;

    public AdWebListener listener;
    public AdViewContainer adHandler;
    public EventBus eventDispatcher;

    public EnrichParams adData;

    public AdHtmlType adType;
    /**
     * When true, loadUrl fetches HTML and tag first and runs loadAll only after the tag lookup;
     * secondaryFetch starts both lookups after loadAll when sampling is off.
     */
    public final boolean useSampling;
    public final boolean secondaryFetch;
    /**
     * Delay in milliseconds before showBanner makes a hidden banner visible again.
     */
    public final long timeoutMillis = 150;
    /**
     * Lets loadUrl run once until onDestroy clears it.
     */
    public final AtomicBoolean initCalled = new AtomicBoolean(false);
    public final AtomicBoolean resumed = new AtomicBoolean(false);
    /**
     * Once set, stopAd only posts its after-task; nothing in this class clears it.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Paired with htmlCallbacks: while true, new HTML lookups queue their task instead of calling
     * the page again.
     */
    public final AtomicBoolean loadingHtml = new AtomicBoolean(false);
    public final AtomicBoolean loadingTag = new AtomicBoolean(false);

    /**
     * Tasks waiting on the tag lookup in flight; they are posted together when the page answers.
     */
    public CallbackQueue<WebTask> tagCallbacks = new CallbackQueue<>();
    public CallbackQueue<WebTask> htmlCallbacks = new CallbackQueue<>();

    /**
     * Optional; when set, params pass through its enrich callback before they are sent.
     */
    public DataEnricher interceptor;

    public WebViewAdController(@NonNull AdFormat adFormat, @NonNull EventBus eventDispatcher, boolean useSampling, boolean secondaryFetch) {
        this.adFormat = adFormat;
        this.eventDispatcher = eventDispatcher;
        this.useSampling = useSampling;
        this.secondaryFetch = secondaryFetch;
    }

    public final void loadAll(@Nullable WeakReference<WebView> webViewRef) {
        // fillParams must come before the steps after it, because they publish or send adData.
        SessionState.instance.onAdLoaded();
        fillParams(webViewRef);
        notifyParamsReady(webViewRef);
        sendImpressionStat(webViewRef);
        fetchTiming(webViewRef);
    }

    public final void fillParams(@Nullable WeakReference<WebView> webViewRef) {
        if (webViewRef != null && webViewRef.get() != null) {
            // The label is taken only while the WebView is still alive.
            adData.setWebViewData(adHandler.getAdLabel(webViewRef.get()));
        }
        adData.setAdUnitId(adHandler.getAdUnitId());
        adData.setMediationSdk(adHandler.getMediationSdk());
        adData.setAdType(adType);
        adData.setAdFormat(adFormat);
        adData.setDisplayAdFormat(adFormat);
        adData.setCreativeId(adHandler.getCreativeId());
        adData.setAdSdk(adHandler.getAdSdk());
        adData.setAdSourceInfo(adHandler.getAdSourceInfo());
    }

    public final void notifyParamsReady(@Nullable WeakReference<WebView> webViewRef) {
        if (webViewRef == null || webViewRef.get() == null) return;
        TaskExecutor.getInstance().post(new WebTask(() -> {
            // The checks run again inside the task because the WebView may be collected, or
            // onDestroy may clear adHandler, before the task runs.
            if (webViewRef != null
                    && webViewRef.get() != null
                    && adHandler != null) {
                try {
                    eventDispatcher.publish(AdEvent.onParamsReady, adData);
                    // Each request gets its own copy: a finished request releases what it carried.
                    reportEvent(new EnrichParams(adData, adData.getRequestId()));
                } catch (JSONException e) {
                    Logger2.log(e);
                }
            }
        }));
    }

    public final void sendImpressionStat(@Nullable WeakReference<WebView> webViewRef) {
        if (webViewRef == null || webViewRef.get() == null) return;
        // With an empty item list, no injection and isStat true, loadScripts sends one stat report
        // and leaves the banner's visibility alone.
        Double impressionRate = ServiceRegistry.INSTANCE.getBlocklistHolder().getDouble("impSampleRate");
        if (ClassUtils.isSampled(impressionRate)) {
            loadScripts(webViewRef, new ArrayList<>(), false, true, null);
        }
    }

    public final void fetchTiming(@Nullable WeakReference<WebView> webViewRef) {
        if (webViewRef == null || webViewRef.get() == null) return;
        Double statRate = ServiceRegistry.INSTANCE.getBlocklistHolder().getDouble("statRate");
        if (!ClassUtils.isSampled(statRate)) return;
        // The page's window.getTiming() answer is parsed as JSON: "cr" defaults to 0.0 and "pt"
        // becomes the timing object. The SDK event is sent only after a successful parse, and
        // parse errors are dropped.
        ClassUtils.runOnMainThread(() -> webViewRef.get().evaluateJavascript("window.getTiming();", new ScriptCallback(data -> {
            if (data != null) {
                try {
                    JSONObject statObj = new JSONObject(data);
                    adData.setCr(statObj.optDouble("cr", 0.0));
                    adData.setTiming(statObj.optJSONObject("pt"));
                    sendSdkEvent(webViewRef);
                } catch (JSONException ignored) {

                }
            }
        })));
    }

    /**
     * The stat path sends at once, after enrichment if an interceptor exists. Other runs first
     * fetch the HTML and copy it into excpectedRc, which is the shared adData itself when called
     * from loadScripts. After sending, an injecting run stops the ad, passing the caller's task to
     * stopAd, and shows the banner again.
     */
    public final void fetchAndSend(@Nullable WeakReference<WebView> webViewRef, @NonNull List<ParamItem> paramItems, boolean shouldInject, boolean isStat, EnrichParams excpectedRc, @Nullable WebTask task) {
        if (isStat) {
            if (interceptor != null) {
                interceptor.enrich(excpectedRc, rc -> sendAds(webViewRef, paramItems, shouldInject, isStat, rc, task));
            } else {
                sendAds(webViewRef, paramItems, shouldInject, isStat, excpectedRc, task);
            }
        } else {
            fetchHtml(webViewRef, new WebTask(() -> {
                excpectedRc.setHtml(adData.getHtml());
                if (interceptor != null) {
                    interceptor.enrich(excpectedRc, rc -> sendAds(webViewRef, paramItems, shouldInject, isStat, rc, new WebTask(() -> {
                        if (shouldInject) {
                            stopAd(webViewRef, task);
                            showBanner();
                        }
                    })));
                } else {
                    sendAds(webViewRef, paramItems, shouldInject, isStat, excpectedRc, new WebTask(() -> {
                        if (shouldInject) {
                            stopAd(webViewRef, task);
                            showBanner();
                        }
                    }));
                }
            }));
        }
    }

    public final void sendAds(@Nullable WeakReference<WebView> webViewRef, @NonNull List<ParamItem> paramItems, boolean shouldInject, boolean isStat, EnrichParams excpectedRc, @Nullable WebTask task) {
        // With the WebView gone or the container dropped nothing is sent, but the task is still
        // posted so the chain goes on.
        if (webViewRef == null || webViewRef.get() == null || adHandler == null) {
            TaskExecutor.getInstance().post(task);
            return;
        }
        // The enriched params may be a different object, so their tag, ltag, HTML and URL are
        // copied back into adData before copies are made.
        adData.setTag(excpectedRc.getTag());
        adData.setLTag(excpectedRc.getLTag());
        adData.setHtml(excpectedRc.getHtml());
        adData.setUrl(excpectedRc.getUrl());

        if (!isStat) {
            try {
                // One params request per item, each on its own copy; for example, three items give
                // three GeoedgeParamsRequests. An empty list sends nothing here but still posts
                // the task.
                for (ParamItem paramItem : paramItems) {
                    EnrichParams rc = new EnrichParams(adData, adData.getRequestId());
                    rc.setParamItem(paramItem);
                    reportPayload(shouldInject, isStat, rc);
                }
            } catch (JSONException e) {
                Logger2.log(e);
                return;
            }

        } else {
            try {
                reportPayload(shouldInject, isStat, new EnrichParams(adData, adData.getRequestId()));
            } catch (JSONException e) {
                Logger2.log(e);
                return;
            }
        }
        try {
            TaskExecutor.getInstance().post(task);
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    public final void sendSdkEvent(@Nullable WeakReference<WebView> webViewRef) {
        TaskExecutor.getInstance().post(new WebTask(() -> {
            if (webViewRef != null && webViewRef.get() != null && adHandler != null) {
                // The timing report is a copy marked as such, so adData itself is not flagged.
                EnrichParams rc = new EnrichParams(adData, adData.getRequestId());
                rc.markTimingReport();
                RequestCallback<AdResponse> cb = (status, message, data) -> {
                };
                GeoedgeUpdateRequest request = new GeoedgeUpdateRequest(rc, AdResponse.class, cb);
                AdRequestManager.getInstance().startAd(request);
            }
        }));
    }

    /**
     * The adData parameter shadows the field; the request carries whatever copy the caller built.
     */
    public final void reportPayload(boolean shouldInject, boolean isStat, EnrichParams adData) throws JSONException {
        RequestCallback<AdResponse> cb = (status, message, data) -> {
        };
        GeoedgeParamsRequest request = new GeoedgeParamsRequest(shouldInject, isStat, true, adData, AdResponse.class, cb);
        AdRequestManager.getInstance().startAd(request);
    }

    public final void reportEvent(EnrichParams adData) throws JSONException {
        RequestCallback<AdResponse> cb = (status, message, data) -> {
        };
        GeoedgeInitRequest request = new GeoedgeInitRequest(adData, AdResponse.class, cb);
        AdRequestManager.getInstance().startAd(request);
    }

    public final void fetchUrl(@Nullable WeakReference<WebView> webViewRef, @NonNull WebTask task) {
        // A known URL skips the script call, as does a missing WebView.
        if (webViewRef == null || webViewRef.get() == null || !TextUtils.isEmpty(adData.getUrl())) {
            TaskExecutor.getInstance().post(task);
            return;
        }
        ClassUtils.runOnMainThread(() -> webViewRef.get().evaluateJavascript("window.location.href", new ScriptCallback(url -> {
            if (!TextUtils.isEmpty(url)) {
                adData.setUrl(url);
            } else {
                // An empty script result falls back to the WebView's own URL.
                adData.setUrl(webViewRef.get().getUrl());
            }
            TaskExecutor.getInstance().post(task);
        })));
    }

    public final void fetchTag(@Nullable WeakReference<WebView> webViewRef, @NonNull WebTask task) {
        // No lookup when adData is gone or a tag is already set; the container's tag is tried
        // before the page.
        if (adData == null || !TextUtils.isEmpty(adData.getTag())) {
            TaskExecutor.getInstance().post(task);
            return;
        }
        String tag = adHandler != null ? adHandler.getTag() : "";
        if (!TextUtils.isEmpty(tag)) {
            adData.setTag(tag);
            TaskExecutor.getInstance().post(task);
            return;
        }
        if (webViewRef == null || webViewRef.get() == null || adHandler == null) {
            TaskExecutor.getInstance().post(task);
            return;
        }
        // A request is already running; its result will release this task too
        if (loadingTag.get()) {
            tagCallbacks.add(task);
            return;
        }

        loadingTag.set(true);

        ClassUtils.runOnMainThread(() -> webViewRef.get().evaluateJavascript("window.getTag();", new ScriptCallback(data -> {
            try {
                // The page may answer after onDestroy dropped adData (a full-screen ad closed early).
                if (adData != null && !ScriptResultUtils.isEmptyResult(data)) {
                    JSONObject tagObj = new JSONObject(data);
                    String lTag = tagObj.optString("ltag");
                    // Android's optString turns a JSON null into the text "null", so that text is
                    // rejected as a value.
                    if (!lTag.equalsIgnoreCase("null")) {
                        adData.setLTag(lTag);
                    }
                    String tagValue = tagObj.optString("tag", "");
                    if (!TextUtils.isEmpty(tagValue) && !tagValue.equalsIgnoreCase("null")) {
                        adData.setTag(tagValue);
                    }
                }
            } catch (JSONException e) {
                Logger2.log(e);
            }
            // The current task joins the queue and every queued task is posted in arrival order
            // before the flag drops. For example, task A starts the lookup and B arrives
            // meanwhile: the queue [B, A] is posted as B, then A.
            tagCallbacks.add(task);
            for (int i = 0 ; i < tagCallbacks.size() ; i++) {
                TaskExecutor.getInstance().post(tagCallbacks.get(i));
            }
            tagCallbacks.clear();
            loadingTag.set(false);
        })));
    }

    public final void fetchHtml(@Nullable WeakReference<WebView> webViewRef, @NonNull WebTask task) {
        // The lookup is skipped if adData is gone, the HTML is already known, or the WebView or
        // container is missing; the task is still posted.
        if (adData == null || !TextUtils.isEmpty(adData.getHtml()) || webViewRef == null || webViewRef.get() == null || adHandler == null) {
            TaskExecutor.getInstance().post(task);
            return;
        }
        // A request is already running; its result will release this task too
        if (loadingHtml.get()) {
            htmlCallbacks.add(task);
            return;
        }
        loadingHtml.set(true);

        ClassUtils.runOnMainThread(() -> webViewRef.get().evaluateJavascript("window.getHtml();", new ScriptCallback(data -> {
            try {
                // The page may answer after onDestroy dropped adData (a full-screen ad closed early).
                if (adData != null && !ScriptResultUtils.isEmptyResult(data)) {
                    JSONObject tagObj = new JSONObject(data);
                    String html = tagObj.optString("html");
                    if (!html.equalsIgnoreCase("null")) {
                        adData.setHtml(html);
                    }
                }
            } catch (JSONException e) {
                Logger2.log(e);
            }
            // Same release step as the tag lookup: every waiting task is posted, then the queue is
            // cleared and the flag reset.
            htmlCallbacks.add(task);
            for (int i = 0 ; i < htmlCallbacks.size() ; i++) {
                TaskExecutor.getInstance().post(htmlCallbacks.get(i));
            }
            htmlCallbacks.clear();
            loadingHtml.set(false);
        })));
    }

    public final void stopAd(@Nullable WeakReference<WebView> webViewRef, @Nullable WebTask afterTask) {
        if (stopped.get()) {
            TaskExecutor.getInstance().post(afterTask);
            return;
        }
        stopped.set(true);
        if (listener != null) {
            listener.onStop();
        }
        // Full-screen formats only stop the container; their page is left as it is.
        if (adFormat == AdFormat.INTERSTITIAL || adFormat == AdFormat.REWARDED) {
            if (adHandler != null) {
                adHandler.stop();
            }
            TaskExecutor.getInstance().post(afterTask);
            return;
        }
        // Other formats get their WebView content replaced by an empty page
        Runnable idTask = () -> {
            if (webViewRef == null || webViewRef.get() == null) {
                TaskExecutor.getInstance().post(afterTask);
                return;
            }
            // The replacement is an empty document that defines a no-op AFMA_updateActiveView
            // function.
            String mockHtml = "<!doctype HTML><html><head><script>function AFMA_updateActiveView() { return null; }</script></head><body></body></html>";
            webViewRef.get().loadDataWithBaseURL("about:blank", mockHtml, "text/html", "UTF-8", null);
            TaskExecutor.getInstance().post(afterTask);
        };
        ClassUtils.runOnMainThread(idTask);

        // The container is stopped on the calling thread, which may happen before the blank page
        // loads on the main thread.
        if (adHandler != null) {
            adHandler.stop();
        }
    }

    public final void hideBanner(@Nullable WeakReference<WebView> webViewRef) {
        // Only banners are hidden; INVISIBLE keeps the view's layout space, so showBanner can
        // restore it without a relayout.
        if (adFormat != AdFormat.BANNER) return;
        if (webViewRef == null || webViewRef.get() == null) return;
        ClassUtils.runOnMainThread(() -> {
            Object adView = adHandler != null ? adHandler.getAdView() : null;
            if (adView instanceof View) {
                ((View) adView).setVisibility(View.INVISIBLE);
            }
        });
    }

    public final void showBanner() {
        if (adFormat != AdFormat.BANNER) return;
        ClassUtils.runOnUiThreadDelayed(() -> {
            Object adView = adHandler != null ? adHandler.getAdView() : null;
            if (adView instanceof View) {
                View view = (View) adView;
                // Only a view still INVISIBLE is restored, so one set GONE elsewhere stays hidden.
                if (view.getVisibility() == View.INVISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }, timeoutMillis);
    }

    /**
     * Must run before the other methods, because adData is created here; the container is set
     * first since adData reads its source info.
     */
    public void init(@NonNull String jsScript, @NonNull AdViewContainer adHandler, @Nullable AdHtmlType adType, DataEnricher interceptor) {
        setAdHandler(adHandler);
        this.adData = new EnrichParams(jsScript, adHandler.getAdSourceInfo());
        this.adType = adType;
        this.interceptor = interceptor;
    }

    public void setAdHandler(@NonNull AdViewContainer adHandler) {
        this.adHandler = adHandler;
    }

    @Override
    public void setListener(@NonNull AdWebListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadUrl(@Nullable WeakReference<WebView> webViewRef, @Nullable String url) {
        // Later calls are ignored until onDestroy resets the flag.
        if (initCalled.get()) return;
        initCalled.set(true);
        if (!TextUtils.isEmpty(url)) {
            adData.setUrl(url);
        }
        if (useSampling) {
            // The HTML lookup and the tag lookup start side by side; loadAll waits only for the
            // tag.
            fetchHtml(webViewRef, new WebTask(() -> {}));
            fetchTag(webViewRef, new WebTask(() -> loadAll(webViewRef)));
        } else {
            loadAll(webViewRef);
            if (secondaryFetch) {
                fetchHtml(webViewRef, new WebTask(() -> {}));
                fetchTag(webViewRef, new WebTask(() -> {}));
            }
        }
    }

    @Override
    public void loadScripts(@Nullable WeakReference<WebView> webViewRef, @NonNull List<ParamItem> paramItems, boolean shouldInject, boolean isStat, @Nullable WebTask afterTask) {
        if (webViewRef == null || webViewRef.get() == null) {
            TaskExecutor.getInstance().post(afterTask);
            return;
        }
        if (shouldInject) {
            // An injecting run hides the banner, and fetchAndSend shows it again after the ad is
            // stopped.
            hideBanner(webViewRef);
        }
        // Chain order is URL, then tag, then fetchAndSend, which fetches the HTML on non-stat
        // runs.
        fetchUrl(
                webViewRef,
                new WebTask(() -> {
                    fetchTag(webViewRef,
                            new WebTask(() -> {
                                fetchAndSend(webViewRef, paramItems, shouldInject, isStat, adData, afterTask);
                            })
                    );
                })
        );
    }

    @Override
    public void injectScripts(@Nullable WeakReference<WebView> webViewRef, @NonNull List<ParamItem> paramItems, @NonNull WebTask afterTask) {
        // Injection always sends as a non-stat run and stops the ad afterwards.
        loadScripts(webViewRef, paramItems, true, false, afterTask);
    }

    @Override
    public void attachWebView(@Nullable WeakReference<WebView> webViewRef) {
        // With HTML and tag both known the ad is stopped at once; otherwise the banner is hidden,
        // the tag and then the HTML are fetched, and the ad is stopped and shown again.
        if (!TextUtils.isEmpty(adData.getHtml())
                && !TextUtils.isEmpty(adData.getTag())) {
            stopAd(webViewRef, null);
        } else {
            hideBanner(webViewRef);
            WebTask task = new WebTask(() -> {
                fetchHtml(webViewRef,
                        new WebTask(() -> {
                            stopAd(webViewRef, null);
                            showBanner();
                        })
                );
            });
            fetchTag(webViewRef, task);
        }
    }

    @Override
    public void setTimeout(long timeout) {
        if (interceptor != null) {
            // After enrichment only the source info is copied back into adData before the timeout
            // report is sent.
            interceptor.enrich(adData, rc -> {
                try {
                    adData.setAdSourceInfo(rc.getAdSourceInfo());
                    AdRequestManager.getInstance().startAd(new ReportRequest(timeout, adData));
                } catch (Exception e) {
                    Logger2.log(e);
                }
            });
        } else {
            AdRequestManager.getInstance().startAd(new ReportRequest(timeout, adData));
        }
    }

    @Override
    public void release() {
        // A new EnrichParams is built from the current one, so requests holding the old object
        // keep it.
        adData = new EnrichParams(adData);
    }

    @Override
    public void start() {
        adData.markStart();
    }

    @Override
    public void stop() {
        resumed.set(false);
    }

    @Override
    public void onDestroy() {
        listener = null;
        adHandler = null;
        resumed.set(false);
        // Nulls adData, so other calls after destroy, such as loadUrl, would fail until init runs
        // again; a page answer that comes in later is dropped.
        adData = null;
        interceptor = null;
        initCalled.set(false);
        eventDispatcher = null;
    }

}
