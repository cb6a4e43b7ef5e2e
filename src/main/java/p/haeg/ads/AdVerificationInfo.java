/*
 * Tracks the WebViews of one ad and judges each of them against the blocklist. onWebViewReady
 * registers a WebView once, then on the main thread hands it to the holder and chains the
 * controller's steps: fetch HTML, fetch tag, load the URL, and only then decide. decide extracts
 * hosts from URL, tag and HTML for the domain list and hosts of href links for the click-domain
 * list; a match sets BLOCKED and, after script injection, tells the block listener, otherwise the
 * state becomes VERIFIED. attach must run before WebViews are reported, or they are recorded but
 * never judged.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Follows the WebViews of one ad and gives the verdict on each: the controller collects the page's
 * URL, tag and HTML; the blocklist's domains are matched against the hosts they name, and its click
 * domains against the hosts of the ad's click-through links. A condemned ad is stopped by the
 * controller (hidden, reported, blank page, shown again) and the block listener is told why; a
 * clean ad is reported and runs on.
 */
public class AdVerificationInfo {

    private static final Pattern URL_HOST = Pattern.compile("(?i)(?:https?:)?//([a-z0-9][a-z0-9.-]*\\.[a-z]{2,})");
    /**
     * Captures an href value, quoted or not, up to the next quote, whitespace or '>'; only
     * absolute or protocol-relative URLs match, so relative links add no click host.
     */
    private static final Pattern LINK = Pattern.compile("(?i)href\\s*=\\s*[\"']?((?:https?:)?//[^\"'\\s>]+)");

    @NonNull
    private final WebViewBlockListener blockListener;
    @Nullable
    private AdWebViewListener webViewListener;
    private final boolean shouldDetach;

    @Nullable
    private AdViewContainer holder;
    @Nullable
    private WebViewAdController controller;
    private final List<WeakReference<WebView>> webViews = new ArrayList<>();
    /**
     * Link hosts per judged WebView, keyed weakly so an entry goes once its WebView is collected;
     * iterating its values needs the map's own lock, as isAllowed takes.
     */
    private final Map<WebView, Set<String>> clickHosts = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Volatile because it is written from controller callbacks and read by getAdStateResult
     * without a lock.
     */
    private volatile AdStateResult state = AdStateResult.UNKNOWN;

    public AdVerificationInfo(@NonNull WebViewBlockListener blockListener, @NonNull AdFormat format, @Nullable Object adObject, @Nullable AdWebViewListener webViewListener, boolean shouldDetach) {
        this.blockListener = blockListener;
        this.webViewListener = webViewListener;
        this.shouldDetach = shouldDetach;
    }

    public void attach(@NonNull AdViewContainer holder, @NonNull WebViewAdController controller) {
        this.holder = holder;
        this.controller = controller;
        // Whatever the controller reports through this listener sets BLOCKED, even after decide
        // has set VERIFIED.
        controller.setListener(() -> state = AdStateResult.BLOCKED);
    }

    /**
     * A WebView of the ad was found: collect its data, then give the verdict.
     */
    public void onWebViewReady(@Nullable WebView webView) {
        if (webView == null) {
            return;
        }
        WeakReference<WebView> ref = new WeakReference<>(webView);
        // Compares referents by identity under the list's lock, so a WebView reported twice is
        // judged once; entries whose WebView was collected stay until release or a shouldDetach
        // removal.
        synchronized (webViews) {
            for (WeakReference<WebView> known : webViews) {
                if (known.get() == webView) {
                    return;
                }
            }
            webViews.add(ref);
        }
        ClassUtils.runOnMainThread(() -> {
            // Read once into a local so a release on another thread cannot null it between the
            // checks and the chained calls.
            WebViewAdController controller = this.controller;
            // Before attach or after release the WebView stays listed but unjudged, and a later
            // report of it returns at the duplicate check.
            if (controller == null || holder == null) {
                return;
            }
            holder.attachView(webView);
            String url = webView.getUrl();
            if (webViewListener != null) {
                webViewListener.onWebViewLoaded(ref, url);
            }
            // decide reads the tag and HTML from adData, so it sits at the end of this chain,
            // after HTML, tag and URL steps have each completed.
            controller.fetchHtml(ref, new WebTask(() -> controller.fetchTag(ref, new WebTask(() -> {
                controller.loadUrl(ref, url);
                decide(ref);
            }))));
        });
    }

    private void decide(@NonNull WeakReference<WebView> ref) {
        WebViewAdController controller = this.controller;
        WebView webView = ref.get();
        // No verdict when the controller is released, holds no adData, or the WebView has been
        // collected.
        if (controller == null || controller.adData == null || webView == null) {
            return;
        }
        EnrichParams data = controller.adData;
        BlocklistConfigService blocklist = ServiceRegistry.INSTANCE.getBlocklistService();
        Set<String> links = linkHosts(data.getTag(), data.getHtml());
        // Stored before matching and whatever the verdict, so isAllowed can later consult the
        // click-through hosts.
        clickHosts.put(webView, links);
        Set<String> domains = matches(hosts(data.getUrl(), data.getTag(), data.getHtml()), blocklist.getDomains());
        Set<String> clickDomains = matches(links, blocklist.getClickDomains());

        List<AdBlockReason> reasons = new ArrayList<>();
        List<ParamItem> findings = new ArrayList<>();
        if (!domains.isEmpty()) {
            reasons.add(AdBlockReason.BLOCKLISTED_DOMAIN);
        }
        if (!clickDomains.isEmpty()) {
            reasons.add(AdBlockReason.BLOCKLISTED_CLICK_DOMAIN);
        }
        for (String domain : domains) {
            findings.add(new ParamItem("domain", domain));
        }
        for (String domain : clickDomains) {
            findings.add(new ParamItem("clickDomain", domain));
        }
        if (reasons.isEmpty()) {
            state = AdStateResult.VERIFIED;
            // A clean ad gets its scripts loaded with no findings and the block listener is not
            // called.
            controller.loadScripts(ref, new ArrayList<>(), false, true, null);
        } else {
            state = AdStateResult.BLOCKED;
            AdBlockReason[] blockReasons = reasons.toArray(new AdBlockReason[0]);
            // The listener hears of the block only once the controller has finished injecting the
            // findings, through the WebTask.
            controller.injectScripts(ref, findings, new WebTask(() -> blockListener.onAdBlocked(ref, blockReasons)));
        }
        // With shouldDetach a judged WebView leaves the list, so reporting it again runs the whole
        // fetch and verdict anew.
        if (shouldDetach) {
            synchronized (webViews) {
                webViews.remove(ref);
            }
        }
    }

    /**
     * Whether the ad's advertiser, the host its click-through links lead to, is among the given
     * domains.
     */
    public boolean isAllowed(@NonNull Set<String> allowedAdvertisers) {
        // True on the first judged WebView whose link hosts match an allowed domain; false when
        // none match or none has been judged yet.
        synchronized (clickHosts) {
            for (Set<String> hosts : clickHosts.values()) {
                if (!matches(hosts, allowedAdvertisers).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isAllowedOnWebView(@NonNull WeakReference<WebView> webView, @NonNull Set<String> allowedAdvertisers) {
        // False when the WebView was collected or never reached decide.
        Set<String> hosts = webView.get() == null ? null : clickHosts.get(webView.get());
        return hosts != null && !matches(hosts, allowedAdvertisers).isEmpty();
    }

    /**
     * A full-screen ad stayed open too long: it counts as blocked and the controller reports it.
     */
    public void handleExceededDuration(@Nullable Long duration) {
        // BLOCKED is set even when duration is null or nothing is attached; only handing the
        // timeout to the controller depends on them.
        state = AdStateResult.BLOCKED;
        if (controller != null && duration != null) {
            controller.setTimeout(duration);
        }
    }

    @NonNull
    public AdStateResult getAdStateResult() {
        return state;
    }

    public void start() {
        if (controller != null) {
            controller.start();
        }
        if (webViewListener != null) {
            webViewListener.onResume();
        }
    }

    public void stop() {
        if (controller != null) {
            controller.stop();
        }
        if (webViewListener != null) {
            webViewListener.onPause();
        }
    }

    /**
     * Drops holder, controller and listener so nothing of the ad is reachable afterwards; state
     * keeps its last value.
     */
    public void release() {
        if (controller != null) {
            controller.release();
        }
        if (webViewListener != null) {
            webViewListener.onDestroy();
        }
        synchronized (webViews) {
            webViews.clear();
        }
        clickHosts.clear();
        webViewListener = null;
        controller = null;
        holder = null;
    }

    /** The hosts that the given texts name in URLs. */
    @NonNull
    static Set<String> hosts(@Nullable String... texts) {
        // LinkedHashSet keeps first-seen order without duplicates; Locale.ROOT lower-casing makes
        // matching independent of case and device locale.
        Set<String> hosts = new LinkedHashSet<>();
        for (String text : texts) {
            if (text == null) {
                continue;
            }
            Matcher matcher = URL_HOST.matcher(text);
            while (matcher.find()) {
                hosts.add(matcher.group(1).toLowerCase(Locale.ROOT));
            }
        }
        return hosts;
    }

    /** The hosts of the links (click-throughs) in the given texts. */
    @NonNull
    static Set<String> linkHosts(@Nullable String... texts) {
        Set<String> hosts = new LinkedHashSet<>();
        for (String text : texts) {
            if (text == null) {
                continue;
            }
            Matcher matcher = LINK.matcher(text);
            while (matcher.find()) {
                // Each link is reparsed with URL_HOST, so "//Ads.Example.com/x" adds
                // "ads.example.com".
                hosts.addAll(hosts(matcher.group(1)));
            }
        }
        return hosts;
    }

    /** The listed domains that the hosts are, or are under. */
    @NonNull
    static Set<String> matches(@NonNull Set<String> hosts, @NonNull JSONObject listed) {
        Set<String> domains = new LinkedHashSet<>();
        // Only the keys of the JSON object count as domains; their values are ignored.
        for (Iterator<String> it = listed.keys(); it.hasNext(); ) {
            domains.add(it.next());
        }
        return matches(hosts, domains);
    }

    @NonNull
    static Set<String> matches(@NonNull Set<String> hosts, @NonNull Set<String> listed) {
        Set<String> found = new LinkedHashSet<>();
        for (String domain : listed) {
            String wanted = domain.toLowerCase(Locale.ROOT);
            for (String host : hosts) {
                // Equal or a subdomain: with "example.com" listed, "ads.example.com" matches but
                // "badexample.com" does not, thanks to the leading dot; the listed spelling is
                // what is returned.
                if (host.equals(wanted) || host.endsWith("." + wanted)) {
                    found.add(domain);
                }
            }
        }
        return found;
    }
}
