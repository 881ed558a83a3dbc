/*
 * Holds process-wide mutable settings as public static fields: playback looping, wired headset
 * state, service endpoint URLs, advert and referral values, and a rate-prompt threshold.
 */
package com.quavevex.medapps.auscultation.app;

import android.graphics.Bitmap;

import com.quavevex.medapps.auscultation.fndbas.FndConfig;

public class AppConfig
{
    public static boolean LOOPING=true;
    /**
     * Written by AppMainActivity, first from AudioManager at creation and then by its headset
     * broadcast receiver.
     */
    public static boolean HEADSET_PLUGGED=false;

    public static String LANGUAGE_CODE = "en";
    public static String REFERRER = "";
    /**
     * These three copy the FndConfig values once, when this class loads, so later changes to
     * FndConfig do not reach them.
     */
    public static String URL_SERVICE_AVAILABLE = FndConfig.URL_SERVICE_AVAILABLE;
    public static String URL_REGISTRATION = FndConfig.URL_REGISTRATION;
    public static String URL_GET_INFO = FndConfig.URL_GET_INFO;
    public static String base64EncodedPublicKey = "";

    public static String MAIN_AD_IMAGE_URL = "";
    public static String MAIN_AD_NAV_URL = "";
    public static Bitmap MAIN_AD_IMAGE = null;
    public static String MORE_AD_IMAGE_URL = "";
    public static String MORE_AD_NAV_URL = "";
    public static String BOTTOM_AD_IMAGE_URL = "";
    public static String BOTTOM_AD_NAV_URL = "";

    public static boolean REFERRAL_PROGRAM = false;
    public static String REFERALL_CODE = "";
    public static int REFERRER_COUNT = 0;
    public static String SHARE_LINK = "";
    public static String PURCHASE_IAP = "";
    public static int DISCOUNT = 0;

    public static int ACTIVE_ACTIVITY = 0;
    public static boolean AD_TIME = false;
    public static int AUTO_RATE_LOGINS = 5;
}
