// Stand-in for the mobile-ads SDK's banner size (the SDK is not served here).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int widthDp;

    private AdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    /**
     * An adaptive banner size for the given width in dp. The context is taken for the caller's
     * sake; no ad is ever served, so the width is only kept.
     */
    public static AdSize forWidth(Context context, int widthDp) {
        return new AdSize(widthDp);
    }
}
