// Stand-in for the mobile-ads SDK's ad listener (the SDK is not served here).
package ads;

public abstract class AdListener {
    public void onAdFailedToLoad(AdLoadError error) {
    }

    public void onAdLoaded() {
    }
}
