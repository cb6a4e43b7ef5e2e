package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One HTTP call to make: method, URL, optional body, and the callback that hears its answer.
 * The system property ads.sdk.backend (host:port), when set, points every request at that host;
 * this is the one place where the SDK's hosts can be changed.
 */
public class HttpRequest<T> {

    public static final String BACKEND_PROPERTY = "ads.sdk.backend";

    @NonNull
    private final HttpMethod method;
    @NonNull
    private final String url;
    @Nullable
    private Object body;
    @NonNull
    private final ResponseCallback<T> callback;

    public HttpRequest(@NonNull HttpMethod method, @NonNull String url, @NonNull ResponseCallback<T> callback) {
        this(method, url, null, callback);
    }

    public HttpRequest(@NonNull HttpMethod method, @NonNull String url, @Nullable Object body, @NonNull ResponseCallback<T> callback) {
        this.method = method;
        // The host is rewritten once, here; a later change to the property affects only new
        // requests.
        this.url = pointAtBackend(url);
        this.body = body;
        this.callback = callback;
    }

    @NonNull
    private static String pointAtBackend(@NonNull String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (backend == null || backend.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^(https?:)?//[^/]+", "$1//" + backend);
    }

    @NonNull
    public HttpMethod getMethod() {
        return method;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @Nullable
    public Object getBody() {
        return body;
    }

    /**
     * Drops the body once the request is done.
     */
    public void finish() {
        // getBody returns null from here on.
        body = null;
    }

    @NonNull
    public ResponseCallback<T> getCallback() {
        return callback;
    }
}
