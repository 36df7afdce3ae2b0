// Stand-in for the mobile-ads SDK's ad request (the SDK is not served here). Nothing is fetched,
// so a request carries no targeting data.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
