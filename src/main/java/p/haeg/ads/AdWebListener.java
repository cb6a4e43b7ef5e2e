package p.haeg.ads;

/**
 * Told when the controller stops an ad.
 */
public interface AdWebListener {
    /**
     * No arguments: the listener is not told which ad stopped or why.
     */
    void onStop();
}
