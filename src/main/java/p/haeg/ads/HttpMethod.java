package p.haeg.ads;

/**
 * Request methods accepted by HttpRequest.
 */
public enum HttpMethod {

    /**
     * GET HTTP request type .
     */
    GET,
    /**
     * POST HTTP request type .
     */
    POST,
    /**
     * UPDATE HTTP request type .
     */
    UPDATE,
    /**
     * DELETE HTTP request type .
     */
    DELETE

}
