package com.facebook.ads;

import android.app.Activity;

/**
 * Stand-in for Facebook Audience Network's full-screen activity (the host app brings the real
 * SDK): whoever plays the network shows the ad's WebView in it.
 */
public class AudienceNetworkActivity extends Activity {
}
