package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Facebook Audience Network's banner view (the host app brings the real SDK): a plain view that holds the ad's views.
 */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }
}
