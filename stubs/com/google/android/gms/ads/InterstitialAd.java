// Stand-in for Google Mobile Ads (not served by the registry): no ad ever loads, load callbacks report no fill.
// The pre-v20 interstitial that the older screens use.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}
    public void setAdListener(AdListener listener) { adListener = listener; }

    public void loadAd(AdRequest request) {
        if (adListener != null)
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public boolean isLoaded() { return false; }
    public void show() {}
}
