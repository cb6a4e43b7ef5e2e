package com.vungle.warren.error;

/**
 * Stand-in for Vungle's error (the host app brings the real SDK): an exception with its code.
 */
public class VungleException extends Exception {

    public VungleException(int exceptionCode) {
        super("Vungle error " + exceptionCode);
    }
}
