// Stand-in for Google Mobile Ads (not served by the registry): no ad ever loads, load callbacks report no fill.
package com.google.android.gms.ads;

public class FullScreenContentCallback {
    public void onAdClicked() {}
    public void onAdDismissedFullScreenContent() {}
    public void onAdFailedToShowFullScreenContent(AdError adError) {}
    public void onAdImpression() {}
    public void onAdShowedFullScreenContent() {}
}
