/*
 * Holds an HTTP status, the raw body and the callback for one response. Setting the body parses it
 * with Gson into bodyClass, but only when a class is given and the status is 200.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class ApiResponse<T> {
    public int statusCode;
    @NonNull
    public final ResponseCallback<T> callback;
    @Nullable
    public T parsedBody;
    @NonNull
    public String body;
    @Nullable
    public final Class<T> bodyClass;


    public ApiResponse(int statusCode, @Nullable String body, @Nullable Class<T> bodyClass, @NonNull ResponseCallback<T> callback) {
        this.bodyClass = bodyClass;
        this.callback = callback;
        // The status is set before the body because parseBody checks statusCode. In the other
        // order, a 200 body would not be parsed.
        setStatusCode(statusCode);
        setBody(body);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    @Nullable
    public T getParsedBody() {
        return parsedBody;
    }

    public void setBody(@Nullable String body) {
        this.body = body;
        parseBody();
    }

    public boolean isSuccess() {
        // Success needs both a body and exactly 200. For example, 204 or a null body is not a
        // success.
        return body != null && statusCode == 200;
    }

    public boolean isClientError() {
        // Only 400 and 413 count as client errors, and only when a body is present.
        return body != null && (statusCode == 400 || statusCode == 413);
    }

    public boolean hasBodyClass(){
        return bodyClass != null;
    }

    public final void parseBody() {
        // With no class or a non-200 status, parsedBody stays null. Changing the status later does
        // not parse the body again.
        if (!hasBodyClass()
                || statusCode != 200) {
            return;
        }
        try {
            Gson gson = new Gson();
            parsedBody = gson.fromJson(body, bodyClass);
        } catch (JsonSyntaxException e) {
            Logger2.logException(e);
        }
    }
}
