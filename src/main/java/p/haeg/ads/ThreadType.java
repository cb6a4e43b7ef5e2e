/*
 * Lists two thread kinds, MAIN and BACKGROUND.
 */
package p.haeg.ads;

public enum ThreadType {
    MAIN, BACKGROUND
}
