package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

import com.mbridge.msdk.foundation.entity.CampaignEx;

/**
 * Stand-in for Mintegral's banner view (the host app brings the real SDK): a real view that keeps
 * the campaign it loaded; whoever plays the network adds the banner's WebView.
 */
public class MBBannerView extends FrameLayout {
    private final CampaignEx campaign;

    public MBBannerView(Context context, CampaignEx campaign) {
        super(context);
        this.campaign = campaign;
    }
}
