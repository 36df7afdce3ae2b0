// Stand-in for the mobile-ads SDK's banner view (the SDK is not served here). It stays empty:
// every load ends in "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Nothing is fetched and no listener is set, so the no-fill answer has no one to tell.
     */
    public void loadAd(AdRequest request) {
    }
}
