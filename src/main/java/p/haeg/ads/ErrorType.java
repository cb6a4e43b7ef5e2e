package p.haeg.ads;

/**
 * Kinds of error the SDK reports; the lower-cased name is the key of its sampling rate.
 */
public enum ErrorType {
    /**
     * Renaming a constant changes its sampling key.
     */
    SDK_EXCEPTION,
    WEBVIEW_MISSING
}
