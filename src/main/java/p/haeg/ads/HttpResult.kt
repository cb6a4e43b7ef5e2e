package p.haeg.ads

/**
 * The outcome of a download that httpFlow emits: the body on success, else the status and error.
 */
class HttpResult(val body: String?, val url: String, val statusCode: Int, val error: String)
