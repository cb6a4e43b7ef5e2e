package com.vungle.warren.ui;

import android.app.Activity;

/**
 * Stand-in for the activity Vungle shows its full-screen ads in (the host app brings the real
 * SDK): a plain activity whose content the network sets to the ad's view.
 */
public class VungleActivity extends Activity {
}
