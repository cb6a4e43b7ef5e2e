package com.ironsource.sdk.controller;

import android.app.Activity;

/**
 * Stand-in for the activity in which IronSource shows its full-screen ads (the host app brings
 * the real SDK): a plain activity.
 */
public class ControllerActivity extends Activity {
}
