package p.haeg.ads;

/**
 * Options of a download: whether its answer comes Base64-encoded.
 */
public class RequestOptions {

    /**
     * Set when the response body has to be Base64-decoded before use.
     */
    public final boolean useBase64;

    public RequestOptions(boolean useBase64) {
        this.useBase64 = useBase64;
    }
}
