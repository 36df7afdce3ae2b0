// Stand-in for the mobile-ads SDK's load error (the SDK is not served here). Every load in this
// stand-in ends with noFill().
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public static final int CODE_NO_FILL = 3;

    public LoadAdError(int code, String domain, String message) {
        super(code, domain, message);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(CODE_NO_FILL, "ads", "No fill.");
    }

    /**
     * Runs the failure callback later on the main thread, as a real network load would answer.
     */
    public static void postNoFill(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(noFill()));
    }

    public interface Callback {
        void onFailed(LoadAdError error);
    }
}
