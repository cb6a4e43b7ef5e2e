package p.haeg.ads;

/**
 * What an ad's content is, where known.
 */
public enum AdSourceType {
    /**
     * Every holder answers this unless it overrides sourceType.
     */
    UNKNOWN,
    VIDEO
}
