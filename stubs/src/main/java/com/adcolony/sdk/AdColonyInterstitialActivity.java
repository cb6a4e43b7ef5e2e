package com.adcolony.sdk;

import android.app.Activity;

/**
 * Stand-in for the activity AdColony shows its interstitials in (the host app brings the real
 * SDK): a plain activity whose content the network sets to the ad's view.
 */
public class AdColonyInterstitialActivity extends Activity {
}
