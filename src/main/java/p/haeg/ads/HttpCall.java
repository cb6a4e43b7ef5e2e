/*
 * Runs one HttpRequest over an HttpURLConnection and wraps the status code, the body text and the
 * request's callback in an ApiResponse. call() opens the connection and sets both timeouts. It
 * writes any body as UTF-8 JSON, then reads the success stream for a status below 400 and the
 * error stream otherwise. An IOException is logged and turns into null instead of a response. The
 * finally block disconnects the connection whatever the outcome, and cleanup() has nothing to
 * free.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Makes one HTTP request and gives its answer as an ApiResponse, or null when no answer came.
 */
public class HttpCall<T> implements ResultCallable<ApiResponse<T>> {

    /**
     * Used for both connecting and reading, so a stalled server can hold the call for up to 15 s
     * in each phase before an IOException ends it.
     */
    private static final int TIMEOUT_MS = 15000;

    @NonNull
    private final HttpRequest<T> request;
    @Nullable
    private final Class<T> bodyClass;

    public HttpCall(@NonNull HttpRequest<T> request, @Nullable Class<T> bodyClass) {
        this.request = request;
        this.bodyClass = bodyClass;
    }

    @Nullable
    @Override
    public ApiResponse<T> call() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getMethod().name());
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            Object body = request.getBody();
            // With a null body no output stream is opened, so nothing is sent and no Content-Type
            // header is set.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int statusCode = connection.getResponseCode();
            // For example, 200 reads the input stream and 404 reads the error stream;
            // getErrorStream may give null, which the next line turns into an empty body.
            InputStream stream = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new ApiResponse<>(statusCode, stream == null ? "" : read(stream), bodyClass, request.getCallback());
        } catch (IOException e) {
            // Passing true makes Logger2 write this message to logcat.
            Logger2.log("No answer from " + request.getUrl() + ": " + e, true);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @NonNull
    private static String read(@NonNull InputStream stream) throws IOException {
        // Try-with-resources closes the stream that was passed in once it has been read, so the
        // caller must not read it again.
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // All the bytes are decoded as UTF-8 at once, so a multi-byte character split across
            // two 8192-byte reads still decodes correctly.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    @Override
    public void cleanup() {
    }
}
