package com.chartboost.sdk.view;

import android.app.Activity;

/**
 * Stand-in for the activity Chartboost shows its full-screen ads in (the host app brings the real
 * SDK): a plain activity whose content the network sets to the ad's view.
 */
public class CBImpressionActivity extends Activity {
}
