package p.haeg.ads;

/**
 * The answer of a GeoEdge request.
 */
public class AdResponse<T> {
}
