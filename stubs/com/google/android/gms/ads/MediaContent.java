// Stand-in for the mobile-ads SDK's native ad media content (the SDK is not served here).
package com.google.android.gms.ads;

public interface MediaContent {
}
