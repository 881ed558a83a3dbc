// Stand-in for Google Mobile Ads (not served by the registry): no ad ever loads, load callbacks report no fill.
// The pre-v20 listener that the older screens use.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {}
    public void onAdClosed() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdLeftApplication() {}
    public void onAdOpened() {}
}
