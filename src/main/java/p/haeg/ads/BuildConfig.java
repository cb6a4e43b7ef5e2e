package p.haeg.ads;

/**
 * The SDK's build values.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "2.10.5";
}
