package com.mbridge.msdk.reward.player;

import android.app.Activity;

/**
 * Stand-in for the Mintegral activity that shows its full-screen ads (the host app brings the real
 * SDK): whoever plays the network shows the ad's WebView in it.
 */
public class MBRewardVideoActivity extends Activity {
}
