package com.applovin.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the AppLovin SDK's entry class (the host app brings the real one): its version, and
 * the one instance of the app with its settings and the full-screen activity it shows.
 */
public class AppLovinSdk {
    public static final String VERSION = "12.4.0";

    private static final AppLovinSdk instance = new AppLovinSdk();

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    private Activity fullscreenActivity;

    public void onFullscreenShown(Activity activity) {
        fullscreenActivity = activity;
    }
}
