package p.haeg.ads;

/**
 * The gateway's answer to a request (init, report, event, debug); its body is only logged.
 */
public class GatewayResponse {
}
