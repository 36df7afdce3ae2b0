// Stand-in for the mobile-ads SDK's load error (the SDK is not served here). Every load in this
// stand-in ends with noFill().
package ads;

import android.os.Handler;
import android.os.Looper;

public class AdLoadError extends AdError {
    public static final int CODE_NO_FILL = 3;

    public AdLoadError(int code, String domain, String message) {
        super(code, domain, message);
    }

    public static AdLoadError noFill() {
        return new AdLoadError(CODE_NO_FILL, "ads", "No fill.");
    }

    /**
     * Runs the failure callback later on the main thread, as a real network load would answer.
     */
    public static void postNoFill(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(noFill()));
    }

    public interface Callback {
        void onFailed(AdLoadError error);
    }
}
