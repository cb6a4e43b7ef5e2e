package p.haeg.ads;

/**
 * Result of a round of config polling: the first success, a later success, or a failure that ends
 * polling.
 */
public enum PollStatus {
    /**
     * Reported for the first successful round only.
     */
    SUCCESS,
    SUCCESS_PERIODIC,
    FAILURE_AND_STOP
}
