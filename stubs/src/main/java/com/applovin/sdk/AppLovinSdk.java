package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK's entry class (the host app brings the real one): its version.
 */
public class AppLovinSdk {
    public static final String VERSION = "12.4.0";
}
