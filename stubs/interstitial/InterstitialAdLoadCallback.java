// Stand-in for the mobile-ads SDK's interstitial load callback (the SDK is not served here).
package interstitial;

import ads.AdLoadError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(AdLoadError error) {
    }
}
