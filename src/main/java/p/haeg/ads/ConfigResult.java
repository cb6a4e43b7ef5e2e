/*
 * Config request outcome; RemoteConfigRequest turns HTTP 403 into FAILURE_AND_STOP.
 */
package p.haeg.ads;

public enum ConfigResult {
    SUCCESS,
    FAILURE,
    FAILURE_AND_STOP
}
