package com.vungle.warren;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Vungle's banner (the host app brings the real SDK): a plain view that holds the
 * ad's views.
 */
public class VungleBanner extends FrameLayout {
    public VungleBanner(Context context) {
        super(context);
    }
}
