package p.haeg.ads;

/**
 * Whether a row went into its table.
 */
public enum InsertResult {
    INSERTED,
    /**
     * Any row that did not go into its table.
     */
    FAILED
}
