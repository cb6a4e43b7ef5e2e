package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner view (the host app brings the real SDK). It can't load an
 * ad here: whoever plays the network adds the ad's views (a WebView with its page), sets the
 * response info and fires the listener.
 */
public class AdView extends FrameLayout {
    private AdListener adListener;
    private String adUnitId;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }
}
