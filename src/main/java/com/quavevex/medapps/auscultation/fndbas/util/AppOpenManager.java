package com.quavevex.medapps.auscultation.fndbas.util;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.quavevex.medapps.auscultation.fndbas.FndConfig;
import com.quavevex.medapps.auscultation.fndbas.FndSplashActivity;

/**
 * Loads the app-open ad for the splash screen and shows it; the launch goes on once the ad is
 * dismissed or cannot be shown.
 */
public class AppOpenManager {

    // Static, so the splash can poll adsisLoaded without holding the manager.
    private static AppOpenAd appOpenAd = null;
    private final FndSplashActivity activity;

    public AppOpenManager(FndSplashActivity activity) {
        this.activity = activity;
    }

    public void fetchAd(String adUnitId) {
        // Tablets run in landscape and phones in portrait (FndActivity.SetOrientation).
        int orientation = FndConfig.IS_TABLET ? AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE : AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        AppOpenAd.load(activity, adUnitId, new AdRequest.Builder().build(), orientation, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                appOpenAd = null;
            }
        });
    }

    public static boolean adsisLoaded() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                activity.LaunchApp();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAd = null;
                activity.LaunchApp();
            }
        });
        appOpenAd.show(activity);
    }
}
