package com.google.android.gms.ads;

import android.app.Activity;

/**
 * Stand-in for the activity that Google Mobile Ads shows a full-screen ad in (the host app brings
 * the real SDK): a plain activity; whoever plays the network puts the ad's WebView in it.
 */
public class AdActivity extends Activity {
}
