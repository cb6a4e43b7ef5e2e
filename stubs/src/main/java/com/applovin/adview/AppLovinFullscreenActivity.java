package com.applovin.adview;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for the activity AppLovin shows its full-screen ads in (the host app brings the real
 * SDK): once created it is the SDK's current full-screen activity; whoever plays the network puts
 * the ad's WebView in it.
 */
public class AppLovinFullscreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLovinSdk.getInstance(this).onFullscreenShown(this);
    }
}
