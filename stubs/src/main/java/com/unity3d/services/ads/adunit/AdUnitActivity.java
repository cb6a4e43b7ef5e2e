package com.unity3d.services.ads.adunit;

import android.app.Activity;

/**
 * Stand-in for the activity Unity Ads shows its full-screen ads in (the host app brings the real
 * SDK): a plain activity whose content the network sets to the ad's view.
 */
public class AdUnitActivity extends Activity {
}
