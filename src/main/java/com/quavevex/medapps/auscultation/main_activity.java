/*
 * Runs the app's main screen: three bottom tabs swap a fragment into the frame_technique
 * container, a language dialog changes the UI locale, and rating, premium-purchase and sharing
 * dialogs can be opened by the hosted fragments through the listener callbacks. onCreate routes
 * the tab clicks to the single onClick dispatcher, reopens the tab stored in
 * AppConfig.ACTIVE_ACTIVITY, and starts billing setup. It may then show the rating prompt, copy ad
 * URLs from the DAO into AppConfig, and set up ads, in that order, because the ad setup reads
 * those AppConfig URLs. State is shared through static AppConfig fields and default
 * SharedPreferences keys such as RATE_LOGINS, RATED, LANG_CODE, PURCHASED and the ad event
 * counters. A finished purchase is posted to the server with Volley; if the server reports
 * success, two cached hash values are reset and the splash screen is relaunched.
 */
package com.quavevex.medapps.auscultation;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hsalf.smilerating.SmileRating;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.fndbas.util.AppController;
import com.quavevex.medapps.auscultation.fndbas.util.LocaleHelper;
import com.quavevex.medapps.auscultation.database.AppUtilDAO;
import com.quavevex.medapps.auscultation.util.IabBroadcastReceiver;
import com.quavevex.medapps.auscultation.util.IabHelper;
import com.quavevex.medapps.auscultation.util.IabResult;
import com.quavevex.medapps.auscultation.util.Purchase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own UI, the activity implements the fragment callback interface, so the fragments it
 * hosts can ask it to show dialogs, share, load ads or check connectivity. It also receives
 * billing broadcasts once billing setup succeeds.
 */
public class main_activity extends AppCompatActivity implements View.OnClickListener, OnFragmentInteractionListener, IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Log tag used when printing the purchase server's raw response.
     */
    private static final String TAG = main_activity.class.getSimpleName();
    private AppUtilDAO dao;
    private static final String TAG_HEART = "heart";
    private static final String TAG_LUNG = "lung";
    private static final String TAG_MORE = "more";
    /**
     * Tag given to every fragment in LoadHomeFragment's replace call. Because the field is public
     * and static, all instances share it.
     */
    public static String CURRENT_TAG = "heart";
    LinearLayout layoutHeart, layoutLung, layoutMore,layout_en;
    /**
     * The language-dialog views in this group stay null until ShowChangeLanguageDialog first
     * builds the dialog. Until then, onClick compares views against null, and those comparisons
     * are simply false.
     */
    ImageView imgHeart, imgLung, imgMore, imgLangCode,imgdown, img_de, img_pt, img_ru;
    TextView txtHeart, txtLung, txtMore,txtLangCode, txt_de, txt_en, txt_es, txt_pt, txt_ru, txt_zh;
    Button btnChange;
    RelativeLayout layoutbtnChange;
    Dialog dlgChangeLanguage, iapDialog, rateDialog;
    SmileRating smileRating;

    /**
     * Holds the last RATED value read by GetRated.
     */
    private int rated;
    /**
     * Selected tab: 1 is heart, 2 is lung and 3 is more. AdjsutTabs writes it, and GetHomeFragment
     * reads it later inside the posted runnable.
     */
    private int menuIndex = 1;
    /**
     * Created on the UI thread in onCreate, so the runnables it posts run on the main looper after
     * the current callback returns.
     */
    private Handler mHandler;

    /**
     * Billing helper. onDestroy sets it back to null, and each billing callback returns early when
     * it finds null.
     */
    IabHelper mHelper;
    /**
     * Assigned and registered only after billing setup succeeds, so it stays null if setup fails.
     */
    IabBroadcastReceiver mBroadcastReceiver;
    String iap_name;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    AdRequest adRequest1;

    /**
     * Request code passed to launchPurchaseFlow. onActivityResult hands results to the helper, and
     * results the helper does not handle go to super.
     */
    static final int RC_REQUEST = 10001;

    /**
     * Wraps the base context with the locale in AppConfig.LANGUAGE_CODE before any resources load.
     * After a language change, recreate() comes back through here, and the new strings apply.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.setLocale(base, AppConfig.LANGUAGE_CODE));
    }
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        getSupportActionBar().hide();
        // This DAO supplies the ad URLs, the user's email and the hash used in every server
        // request made here.
        dao = new AppUtilDAO(this);

        /** PREMIUM **/
        iap_name = AppConfig.PURCHASE_IAP;

        // Created before the first onClick call below, because that call reaches LoadHomeFragment,
        // which posts to this handler.
        mHandler = new Handler();
        layoutHeart = (LinearLayout) findViewById(R.id.layoutHeart);
        layoutLung = (LinearLayout) findViewById(R.id.layoutLung);
        layoutMore = (LinearLayout) findViewById(R.id.layoutMore);
        imgHeart = (ImageView) findViewById(R.id.imgHeart);
        imgLung = (ImageView) findViewById(R.id.imgLung);
        imgMore = (ImageView) findViewById(R.id.imgMore);
        txtHeart = (TextView) findViewById(R.id.txtHeart);
        txtLung = (TextView) findViewById(R.id.txtLung);
        txtMore = (TextView) findViewById(R.id.txtMore);

        // The tab's layout, icon and label each route to onClick, which treats all three as the
        // same tab.
        layoutHeart.setOnClickListener(this);
        layoutLung.setOnClickListener(this);
        layoutMore.setOnClickListener(this);
        imgHeart.setOnClickListener(this);
        imgLung.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        txtHeart.setOnClickListener(this);
        txtLung.setOnClickListener(this);
        txtMore.setOnClickListener(this);
        // This image view is the bottom banner. A tap on it goes to Navigate, and HandleAdMob may
        // load the house ad image into it.
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(this);

        // Reopens the last tab. ACTIVE_ACTIVITY is static, so it survives the recreate() that
        // follows a language change. Any value other than 0, 1 or 2 falls back to heart. Calling
        // onClick directly runs the same path as a tap, including the AD_TIME update.
        if (AppConfig.ACTIVE_ACTIVITY == 0) {
            onClick(imgHeart);
        }else if(AppConfig.ACTIVE_ACTIVITY == 1) {
            onClick(imgLung);
        }else if(AppConfig.ACTIVE_ACTIVITY == 2){
            onClick(imgMore);
        }else{
            onClick(imgHeart);
        }
        // The language code, its icon and the down arrow all open the language dialog.
        imgLangCode   = (ImageView) findViewById(R.id.imgLangCode);
        imgdown  = (ImageView) findViewById(R.id.imgdown);
        txtLangCode  = (TextView) findViewById(R.id.txtLangCode);
        imgLangCode.setOnClickListener(this);
        txtLangCode.setOnClickListener(this);
        imgdown.setOnClickListener(this);
        Init_IAP();

        // The prompt appears only when the stored login count is strictly above AUTO_RATE_LOGINS
        // and RATED is unset. For example, with a threshold of 5, a count of 6 shows the dialog
        // and a count of 5 does not. In this file the counter is only ever reset to 0.
        if (GetRateLogins() > AppConfig.AUTO_RATE_LOGINS) {
            if (GetRated() == false) {
                ShowRatingDialog();
            }
        }

        // Must run before HandleAdMob, which decides between the house banner and an AdMob banner
        // from the BOTTOM_AD_IMAGE_URL set here.
        LoadMoreAdvertiesement();
        HandleAdMob();


    }

    /**
     * Returns 0 when the key has never been stored, so a new install never triggers the prompt.
     */
    private int GetRateLogins() {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        return appSharedPrefs.getInt("RATE_LOGINS", 0);
    }

    /**
     * Any positive RATED value counts as rated. SetRated always writes 1.
     */
    private boolean GetRated() {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        rated = appSharedPrefs.getInt("RATED", 0);
        if (rated > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One listener serves the tabs, the language controls and the dialog buttons. It matches by
     * view identity, so each view belongs to the first branch that names it.
     */
    @Override
    public void onClick(View v) {
        if (v == layoutHeart || v == imgHeart || v == txtHeart) {
            // In this file, only the lung and more branches set AD_TIME to true, and
            // LoadInterstitialAd requires it. A session that has stayed on the heart tab therefore
            // gets no interstitial from here.
            AdjsutTabs(1);
            // menuIndex has already been updated by AdjsutTabs, so the posted runnable builds the
            // fragment for the new tab.
            LoadHomeFragment();
            AppConfig.ACTIVE_ACTIVITY = 0;
        } else if (v == layoutLung || v == imgLung || v == txtLung) {
            AdjsutTabs(2);
            LoadHomeFragment();
            AppConfig.AD_TIME = true;
            AppConfig.ACTIVE_ACTIVITY = 1;
        }
        else if (v == layoutMore || v == imgMore || v == txtMore) {
            AdjsutTabs(3);
            LoadHomeFragment();
            AppConfig.AD_TIME = true;
            AppConfig.ACTIVE_ACTIVITY = 2;
        } else if (v == imgLangCode || v == txtLangCode || v == imgdown) {
            ShowChangeLanguageDialog();
        } else if (v == layout_ru || v == img_ru || v == txt_ru) {
            SetLanguage("ru");
        } else if (v == layout_en || v == img_en || v == txt_en) {
            SetLanguage("en");
        } else if (v == layout_de || v == img_de || v == txt_de) {
            SetLanguage("de");
        } else if (v == layout_pt || v == img_pt || v == txt_pt) {
            SetLanguage("pt");
        } else if (v == layout_zh || v == img_zh || v == txt_zh) {
            SetLanguage("zh");
        } else if (v == layout_es || v == img_es || v == txt_es) {
            SetLanguage("es");
        } else if(v == btnChange || v == layoutbtnChange){
            SetDefaultLanguage(temp_langcode);
            AppConfig.LANGUAGE_CODE = temp_langcode;
            dlgChangeLanguage.dismiss();
            LoadMoreAdvertiesement();
            SubscribeToTopic();
            LocaleHelper.setLocale(this, AppConfig.LANGUAGE_CODE);
            recreate();
        }else if(v == imageView){
            Navigate();
        }
    }
    /**
     * Acts only when online, when the bottom image URL is non-null, not "NA" and non-empty, and
     * when the nav URL is longer than 5 characters. It logs a click ("C", unit 3) before opening
     * the URL in a viewer. Any exception, including one from a URL no app can handle, is logged
     * and dropped.
     */
    private void Navigate() {
        try {
            if (isNetworkAvailable() && AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0 && AppConfig.BOTTOM_AD_NAV_URL.length() > 5) {
                onAdLoading("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL)));
            }
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
    }
    /**
     * Leaves all six language topics, then joins the current one. Among these six, the device
     * stays subscribed to a single language.
     */
    private void SubscribeToTopic() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("en");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("es");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("de");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("pt");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("zh");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("ru");
        FirebaseMessaging.getInstance().subscribeToTopic(AppConfig.LANGUAGE_CODE);
    }

    /**
     * Ad unit 2 feeds the more-tab ad fields and unit 3 feeds the bottom banner fields, both for
     * the current language. Any exception is swallowed, and the AppConfig fields keep their
     * previous values.
     */
    private void LoadMoreAdvertiesement() {
        try {
            AppConfig.MORE_AD_IMAGE_URL = dao.GetImageUrl(AppConfig.LANGUAGE_CODE, 2);
            AppConfig.MORE_AD_NAV_URL = dao.GetNavUrl(AppConfig.LANGUAGE_CODE, 2);
            AppConfig.BOTTOM_AD_IMAGE_URL = dao.GetImageUrl(AppConfig.LANGUAGE_CODE, 3);
            AppConfig.BOTTOM_AD_NAV_URL = dao.GetNavUrl(AppConfig.LANGUAGE_CODE, 3);
        } catch (Exception ex) {

        }
    }

    /**
     * Index 3 selects more, 2 selects lung, and anything else, including 1 or an invalid value,
     * selects heart. The selected tab gets a bold label and the accent background; the others get
     * a normal label and black.
     */
    private void AdjsutTabs(int index) {

        if(index==3){
            menuIndex = 3;
            txtHeart.setTypeface(null, Typeface.NORMAL);
            txtLung.setTypeface(null, Typeface.NORMAL);
            txtMore.setTypeface(null, Typeface.BOLD);
            layoutHeart.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            layoutLung.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            layoutMore.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        }else

        if (index == 2) {
            menuIndex = 2;
            txtHeart.setTypeface(null, Typeface.NORMAL);
            txtLung.setTypeface(null, Typeface.BOLD);
            txtMore.setTypeface(null, Typeface.NORMAL);
            layoutHeart.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            layoutLung.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
            layoutMore.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        } else{
            menuIndex = 1;
            txtHeart.setTypeface(null, Typeface.BOLD);
            txtLung.setTypeface(null, Typeface.NORMAL);
            txtMore.setTypeface(null, Typeface.NORMAL);
            layoutHeart.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
            layoutLung.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            layoutMore.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    /**
     * Posting defers the transaction until the current callback has finished.
     * commitAllowingStateLoss lets the commit go ahead even after state has been saved; the
     * trade-off is that the change can be lost on restore.
     */
    private void LoadHomeFragment() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Fragment fragment = GetHomeFragment();
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // Replaces whatever fragment currently fills frame_technique, with a fade in and
                // fade out.
                t.replace(R.id.frame_technique, fragment, CURRENT_TAG);
                t.commitAllowingStateLoss();
            }
        };
        mHandler.post(r);
    }

    /**
     * Tabs 1 and 2 share one audio fragment class, told apart by the "HEART" or "LUNG" argument.
     * Tab 3 uses the more fragment, and any other value gives heart.
     */
    private Fragment GetHomeFragment() {
        switch (menuIndex) {
            case 1:
                //Heart
                return audio_fragment.newInstance("HEART");
            case 2:
                //Lung
                return audio_fragment.newInstance("LUNG");
            case 3:
                //More
                return more_fragment.newInstance();
            default:
                return audio_fragment.newInstance("HEART");
        }
    }

    /**
     * Fragments may call this, but it has no effect.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
    @Override
    public void onShowRatingDialog() {
        ShowRatingDialog();
    }

    @Override
    public void onShowIAPDialog() {
        ShowIAPDialog();
    }

    @Override
    public void onSharing() {
        ShareLink();
    }

    /**
     * Fragments call this to request an interstitial. Whether one loads depends on the conditions
     * in LoadInterstitialAd.
     */
    @Override
    public void onLoading() {
        LoadInterstitialAd();
    }

    /**
     * Despite its name, this only reports an ad event to the server through LogAdvertisement.
     */
    @Override
    public void onAdLoading(String action, int ad_unit, String imageURL, String navURL) {
        LogAdvertisement(action, ad_unit, imageURL, navURL);
    }

    @Override
    public boolean onCheckConnection() {
        return isNetworkAvailable();
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A null active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }


    /**
     * Holds the pending language choice. It starts as "en", but it is overwritten with the current
     * language each time the dialog opens.
     */
    String temp_langcode = "en";
    /**
     * Builds a new dialog on every call and rebinds the view fields, so onClick always compares
     * against the views of the dialog on screen. The user can cancel with back or an outside
     * touch, which leaves the language unchanged.
     */
    private void ShowChangeLanguageDialog() {
        dlgChangeLanguage = new Dialog(main_activity.this, R.style.FullHeightDialog);
        dlgChangeLanguage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgChangeLanguage.setCancelable(true);
        dlgChangeLanguage.setCanceledOnTouchOutside(true);
        dlgChangeLanguage.setContentView(R.layout.dialog_change_language_layout);
        dlgChangeLanguage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        layoutbtnChange = (RelativeLayout) dlgChangeLanguage.findViewById(R.id.layoutbtnChange);
        btnChange = (Button) dlgChangeLanguage.findViewById(R.id.btnChange);
        layoutbtnChange.setOnClickListener(this);
        btnChange.setOnClickListener(this);

        layout_zh = (LinearLayout) dlgChangeLanguage.findViewById(R.id.layout_zh);
        layout_en = (LinearLayout) dlgChangeLanguage.findViewById(R.id.layout_en);
        layout_de = (LinearLayout) dlgChangeLanguage.findViewById(R.id.layout_de);
        layout_pt = (LinearLayout) dlgChangeLanguage.findViewById(R.id.layout_pt);
        layout_ru = (LinearLayout) dlgChangeLanguage.findViewById(R.id.layout_ru);
        layout_es = (LinearLayout) dlgChangeLanguage.findViewById(R.id.layout_es);

        img_zh = (ImageView) dlgChangeLanguage.findViewById(R.id.img_zh);
        img_en = (ImageView) dlgChangeLanguage.findViewById(R.id.img_en);
        img_de = (ImageView) dlgChangeLanguage.findViewById(R.id.img_de);
        img_pt = (ImageView) dlgChangeLanguage.findViewById(R.id.img_pt);
        img_ru = (ImageView) dlgChangeLanguage.findViewById(R.id.img_ru);
        img_es = (ImageView) dlgChangeLanguage.findViewById(R.id.img_es);

        txt_zh = (TextView) dlgChangeLanguage.findViewById(R.id.txt_zh);
        txt_en = (TextView) dlgChangeLanguage.findViewById(R.id.txt_en);
        txt_de = (TextView) dlgChangeLanguage.findViewById(R.id.txt_de);
        txt_pt = (TextView) dlgChangeLanguage.findViewById(R.id.txt_pt);
        txt_ru = (TextView) dlgChangeLanguage.findViewById(R.id.txt_ru);
        txt_es = (TextView) dlgChangeLanguage.findViewById(R.id.txt_es);


        layout_zh.setOnClickListener(this);
        layout_en.setOnClickListener(this);
        layout_de.setOnClickListener(this);
        layout_pt.setOnClickListener(this);
        layout_ru.setOnClickListener(this);
        layout_es.setOnClickListener(this);

        img_zh.setOnClickListener(this);
        img_en.setOnClickListener(this);
        img_de.setOnClickListener(this);
        img_pt.setOnClickListener(this);
        img_ru.setOnClickListener(this);
        img_es.setOnClickListener(this);


        txt_zh.setOnClickListener(this);
        txt_en.setOnClickListener(this);
        txt_de.setOnClickListener(this);
        txt_pt.setOnClickListener(this);
        txt_ru.setOnClickListener(this);
        txt_es.setOnClickListener(this);

        // Highlights the current language before the dialog appears. The dialog is not shown if
        // the activity is already finishing.
        SetLanguage(AppConfig.LANGUAGE_CODE);
        if (!isFinishing()) {
            dlgChangeLanguage.show();
        }
    }

    /**
     * First resets all six rows to the accent background with white text, then gives the chosen
     * row the rounded white drawable and blue text. An unknown code highlights no row, but it is
     * still stored in temp_langcode.
     */
    private void SetLanguage(String value) {
        this.temp_langcode = value;
        layout_ru.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_en.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_de.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_pt.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_zh.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_es.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

        txt_ru.setTextColor(Color.argb(255, 255, 255, 255));
        txt_en.setTextColor(Color.argb(255, 255, 255, 255));
        txt_de.setTextColor(Color.argb(255, 255, 255, 255));
        txt_pt.setTextColor(Color.argb(255, 255, 255, 255));
        txt_zh.setTextColor(Color.argb(255, 255, 255, 255));
        txt_es.setTextColor(Color.argb(255, 255, 255, 255));


        switch (value) {
            case "ru":
                layout_ru.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_ru.setTextColor(Color.argb(255, 21, 129, 249));
                break;
            case "en":
                layout_en.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_en.setTextColor(Color.argb(255, 21, 129, 249));
                break;
            case "de":
                layout_de.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_de.setTextColor(Color.argb(255, 21, 129, 249));
                break;
            case "pt":
                layout_pt.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_pt.setTextColor(Color.argb(255, 21, 129, 249));
                break;
            case "zh":
                layout_zh.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_zh.setTextColor(Color.argb(255, 21, 129, 249));
                break;
            case "es":
                layout_es.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_es.setTextColor(Color.argb(255, 21, 129, 249));
                break;
            default:
                break;
        }
    }

    /**
     * Back and outside touches cannot dismiss this dialog, so only Later or Rate It close it.
     * Later sets RATE_LOGINS back to 0, so the prompt returns only after the counter passes the
     * threshold again. RATED stays unset.
     */
    private void ShowRatingDialog() {
        rateDialog = new Dialog(main_activity.this, R.style.FullHeightDialog);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(false);
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.setContentView(R.layout.rate_dialog_layout);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        smileRating = (SmileRating) rateDialog.findViewById(R.id.smile_rating);
        Button btnLater = (Button) rateDialog.findViewById(R.id.btnLater);
        btnLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ResetRatelogins();
                rateDialog.dismiss();
            }
        });
        RelativeLayout btnlayout_Later = (RelativeLayout) rateDialog.findViewById(R.id.btnlayout_Later);
        btnlayout_Later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ResetRatelogins();
                rateDialog.dismiss();
            }
        });
        Button btnRateIt = (Button) rateDialog.findViewById(R.id.btnRateIt);
        btnRateIt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HandleRating();
            }
        });
        RelativeLayout btnlayout_RateIt = (RelativeLayout) rateDialog.findViewById(R.id.btnlayout_RateIt);
        btnlayout_RateIt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HandleRating();
            }
        });
        rateDialog.show();
    }

    /**
     * GOOD or GREAT opens the store page. Any other selection opens the feedback screen. Both
     * paths set RATED, so onCreate never shows the prompt again.
     */
    private void HandleRating() {
        int selectedSmiley = smileRating.getSelectedSmile();
        if (selectedSmiley == SmileRating.GOOD || selectedSmiley == SmileRating.GREAT) {
            ShowToast(getResources().getString(R.string.rate_us), R.drawable.googleplay_black);
            // The market scheme is tried first. If no app handles it, ActivityNotFoundException
            // triggers the https fallback page.
            Uri uri = Uri.parse("market://details?id=com.quavevex.medapps.auscultation");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT together
            // with MULTIPLE_TASK opens it as a separate task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.quavevex.medapps.auscultation")));
            }
            SetRated();
            rateDialog.dismiss();
        } else {
            SetRated();
            rateDialog.dismiss();
            startActivity(new Intent(this, feedback_activity.class));
        }
    }

    /**
     * Inflates the custom toast layout and fills in the icon and the message. The toast is shown
     * for the short duration.
     */
    private void ShowToast(String msg, int icon) {
        View toastView = getLayoutInflater().inflate(R.layout.custom_toast_view, null);
        Toast customToast = new Toast(getBaseContext());
        TextView txtToastText = (TextView) toastView.findViewById(R.id.txtToastText);
        ImageView imgToastImage = (ImageView) toastView.findViewById(R.id.imgToastImage);
        imgToastImage.setImageResource(icon);
        txtToastText.setText(msg);
        customToast.setView(toastView);
        customToast.setDuration(Toast.LENGTH_SHORT);
        customToast.show();
    }

    /**
     * commit writes synchronously, so the flag is stored before the dialog closes.
     */
    private void SetRated() {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putInt("RATED", 1);
        prefsEditor.commit();
    }

    private void ResetRatelogins() {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putInt("RATE_LOGINS", 0);
        prefsEditor.commit();
    }

    /**
     * Builds a new premium dialog on each call. It shows the referral count, a buy button and an
     * invite button that shares the app link. The dialog is not shown while the activity is
     * finishing.
     */
    private void ShowIAPDialog() {
        iapDialog = new Dialog(main_activity.this, R.style.FullHeightDialog);
        iapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        iapDialog.setCancelable(true);
        iapDialog.setCanceledOnTouchOutside(true);
        iapDialog.setContentView(R.layout.dialog_iap);
        iapDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtreferralcount = (TextView) iapDialog.findViewById(R.id.txtreferralcount);
        txtreferralcount.setText(getResources().getString(R.string.refer_count, AppConfig.REFERRER_COUNT));
        LinearLayout layoutUpgrade = (LinearLayout) iapDialog.findViewById(R.id.layoutUpgrade);

        // The upgrade section is visible only when PREMIUM is false and the referral program is
        // enabled. In every other case it is hidden.
        Boolean isPremium = GetPremium();
        if (isPremium) {
            layoutUpgrade.setVisibility(View.GONE);
        } else {
            if (AppConfig.REFERRAL_PROGRAM)
                layoutUpgrade.setVisibility(View.VISIBLE);
            else
                layoutUpgrade.setVisibility(View.GONE);
        }

        TextView txtBuyPremium = (TextView) iapDialog.findViewById(R.id.txtBuyPremium);

        // A non-zero discount is formatted with a percent sign; for example, 20 becomes "20%"
        // inside buy_premium_discount. A discount of 0 uses the plain buy_premium text.
        if (AppConfig.DISCOUNT != 0)
            txtBuyPremium.setText(getResources().getString(R.string.buy_premium_discount,String.valueOf(AppConfig.DISCOUNT).concat("%")));
        else
            txtBuyPremium.setText(getResources().getString(R.string.buy_premium));

        RelativeLayout layoutbtnBuy = (RelativeLayout) iapDialog.findViewById(R.id.layoutbtnBuy);
        Button btnBuy = (Button) iapDialog.findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BuyPremium();
            }
        });
        layoutbtnBuy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BuyPremium();
            }
        });

        RelativeLayout layoutbtnInvite = (RelativeLayout) iapDialog.findViewById(R.id.layoutbtnInvite);
        Button btnInvite = (Button) iapDialog.findViewById(R.id.btnInvite);
        btnInvite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareLink();
            }
        });
        layoutbtnInvite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareLink();
            }
        });
        if (!isFinishing()) {
            iapDialog.show();
        }

    }

    /**
     * Stores the pending code under LANG_CODE with a synchronous commit, which completes before
     * recreate() runs.
     */
    private void SetDefaultLanguage(String value) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString("LANG_CODE", value);
        prefsEditor.commit();
    }

    /**
     * Setup runs asynchronously. On failure it returns silently and leaves mBroadcastReceiver
     * null, so onDestroy skips the unregister. The mHelper null check covers a setup callback that
     * arrives after onDestroy.
     */
    private void Init_IAP() {
        /*** IN-APP PURCHASE */
        mHelper = new IabHelper(this, AppConfig.base64EncodedPublicKey);
        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result) {
                                           if (!result.isSuccess()) {
                                               return;
                                           }
                                           if (mHelper == null) return;
                                           mBroadcastReceiver = new IabBroadcastReceiver(main_activity.this);
                                           IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                                           registerReceiver(mBroadcastReceiver, broadcastFilter);
                                       }
                                   });

    }

    /**
     * Opens the system chooser with a plain-text message that includes AppConfig.SHARE_LINK.
     */
    private void ShareLink() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBody = "Check it out. " + AppConfig.SHARE_LINK;
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "AUSCULTATION");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, "Sharing Option"));
    }

    /**
     * The developer payload is the user's email from the DAO, and the purchase listener checks it
     * against the email again. Every failure path shows purchase_initFailed: no helper, setup not
     * done, or an async operation already in progress.
     */
    private void BuyPremium() {
        String developerpayload;
        String email = dao.GetEmail();
        developerpayload = email;

        if (mHelper != null) {
            mHelper.flagEndAsync();
            if (mHelper.isSetupDone() == true) {
                try {
                    mHelper.launchPurchaseFlow(this, iap_name, RC_REQUEST,
                            mPurchaseFinishedListener, developerpayload);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    ShowToast(getResources().getString(R.string.purchase_initFailed), R.drawable.error_black);
                }
            } else {
                ShowToast(getResources().getString(R.string.purchase_initFailed), R.drawable.error_black);
            }
        } else {
            ShowToast(getResources().getString(R.string.purchase_initFailed), R.drawable.error_black);
        }
    }

    /**
     * Fires when the billing purchases-updated broadcast arrives, but nothing is done with it.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
    }

    /**
     * A failed result shows a message chosen by response code: 7 shows contact_rer, -1005 shows
     * purchase_cancelled, and any other code shows the helper's message. A successful purchase
     * must also pass the payload check. Only then is it sent to the server; this listener stores
     * nothing locally.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                switch (result.getResponse()) {
                    case 7:
                        ShowToast(getResources().getString(R.string.contact_rer), R.drawable.error_black);
                        break;
                    case -1005:
                        ShowToast(getResources().getString(R.string.purchase_cancelled), R.drawable.error_black);
                        break;
                    default:
                        ShowToast("Error purchasing: " + result.getMessage(), R.drawable.error_black);
                        break;
                }
                return;
            } else if (!verifyDeveloperPayload(purchase)) {
                ShowToast(getResources().getString(R.string.purchase_payload), R.drawable.error_black);
                return;
            } else {
                RegisterPurchase(purchase);
            }
        }
    };

    /**
     * Passes only when the payload equals the email the DAO returns now. If the stored email
     * changed between launch and completion, the purchase is rejected.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        String email = dao.GetEmail();
        if (payload.equals(email)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The helper consumes results that belong to its purchase flow. Anything it does not handle
     * goes to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) return;
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The billing receiver and helper live only as long as this activity.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        // Setting the field to null makes any late billing callbacks return early.
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }
    /**
     * Sends a POST with tag REGISTER_PURCHASE, the account credentials and every purchase field.
     * If the JSON success flag is true, a toast is shown, the hashes are reset and the splash
     * screen is relaunched, which finishes this activity. A false flag, unparsable JSON or a
     * network error each show purchase_error.
     */
    private void RegisterPurchase(final Purchase iabpurchase) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");

                    if (success) {
                        ShowToast(getResources().getString(R.string.purchase_success), R.drawable.premium_black);
                        ResetClientHash();
                        LoadSplashActivity();
                    } else {
                        ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);
                    }
                } catch (JSONException e) {
                    ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);
                } catch (Exception e) {
                    ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());
                params.put("tag", "REGISTER_PURCHASE");
                params.put("payload", iabpurchase.getDeveloperPayload());
                params.put("sku", iabpurchase.getSku());
                params.put("package", iabpurchase.getPackageName());
                params.put("order_id", iabpurchase.getOrderId());
                params.put("token", iabpurchase.getToken());
                params.put("signature", iabpurchase.getSignature());
                // Device name and OS release go along with the purchase record.
                params.put("device", getDeviceName());
                String release = Build.VERSION.RELEASE;
                params.put("os", release);

                return params;
            }
        };


        // Uses an 8000 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request is tagged "register_purchase" in the shared application queue.
        AppController.getInstance().addToRequestQueue(strReq, "register_purchase");

    }

    /**
     * Avoids repeating the maker's name when the model already starts with it. For example,
     * manufacturer "abc" with model "abc 9" gives "Abc 9", and model "Z9" gives "Abc Z9". The
     * prefix check is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter of each whitespace-separated word and leaves all other
     * characters as they are. Non-letters do not use up the capital, so "9abc x" becomes "9Abc X".
     * A null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }

    /**
     * Sets CLIENT_HASH and CLIENT_ADZ_HASH to 0 with a synchronous commit. This happens after a
     * purchase the server accepted, before the splash screen is relaunched.
     */
    private void ResetClientHash() {
        //reset premium status
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putInt("CLIENT_HASH", 0);
        prefsEditor.putInt("CLIENT_ADZ_HASH", 0);
        prefsEditor.commit();
    }

    /**
     * Starts the splash screen and finishes this activity, so back does not return here.
     */
    public void LoadSplashActivity() {
        Intent intent = new Intent(getBaseContext(), splash_activity.class);
        startActivity(intent);
        this.finish();
    }
    /**
     * Loads an interstitial only when PURCHASED is false, AD_TIME is true and ADMOB_FULL is true.
     * The load listener shows the ad as soon as it arrives. mInterstitialAd must already exist,
     * and HandleAdMob creates it in onCreate.
     */
    private void LoadInterstitialAd() {
        Boolean isPurchased = GetPurchased();
        Boolean isAdmobFull = GetAdmobFullScreenADz();
        if (!isPurchased && AppConfig.AD_TIME && isAdmobFull) {
            adRequest1 = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest1);
        }
    }
    /**
     * Sets up the interstitial, whose listener counts LOADED, CLOSED, OPENED and FAIL_n in
     * preferences. The banner listener writes the same keys, so the counts combine both ad kinds.
     * For users without a purchase it then loads either the house bottom image or an AdMob banner.
     * Users who have purchased get neither.
     */
    private void HandleAdMob() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.full_screen_ad));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown as soon as it loads, and the event is counted after that.
                showInterstitial();
                SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(main_activity.this.getApplicationContext());
                SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                int count = appSharedPrefs.getInt("LOADED", 0);
                prefsEditor.putInt("LOADED", ++count);
                prefsEditor.commit();
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(main_activity.this.getApplicationContext());
                SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                int count = appSharedPrefs.getInt("CLOSED", 0);
                prefsEditor.putInt("CLOSED", ++count);
                prefsEditor.commit();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(main_activity.this.getApplicationContext());
                SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                // Error codes other than 0 to 3 are not counted, but the commit still runs.
                if (errorCode == 0) {
                    int count = appSharedPrefs.getInt("FAIL_0", 0);
                    prefsEditor.putInt("FAIL_0", ++count);
                } else if (errorCode == 1) {
                    int count = appSharedPrefs.getInt("FAIL_1", 0);
                    prefsEditor.putInt("FAIL_1", ++count);
                } else if (errorCode == 2) {
                    int count = appSharedPrefs.getInt("FAIL_2", 0);
                    prefsEditor.putInt("FAIL_2", ++count);
                } else if (errorCode == 3) {
                    int count = appSharedPrefs.getInt("FAIL_3", 0);
                    prefsEditor.putInt("FAIL_3", ++count);
                }
                prefsEditor.commit();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                super.onAdOpened();
                SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(main_activity.this.getApplicationContext());
                SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                int count = appSharedPrefs.getInt("OPENED", 0);
                prefsEditor.putInt("OPENED", ++count);
                prefsEditor.commit();
            }
        });
        Boolean isPurchased = GetPurchased();
        if (!isPurchased) {
            if (RERAdZAvailable()) {
                // The image URL has already passed RERAdZAvailable, but here the device must also
                // be online. When offline, neither the house image nor the AdMob banner is loaded.
                if (isNetworkAvailable() && AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
                    try {
                        final String url = AppConfig.BOTTOM_AD_IMAGE_URL;
                        // The URL must be longer than 5 characters. An impression is logged before
                        // the image request starts.
                        if (url.length() > 5) {
                            onAdLoading("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL);
                            // With DiskCacheStrategy.NONE, the image is not written to Glide's
                            // disk cache. bottom_bar shows until the image loads.
                            Glide.with(getApplicationContext())
                                    .load(url)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .placeholder(R.drawable.bottom_bar)
                                    .into(imageView);
                        }
                    } catch (Exception ex) {
                        Log.e("error", ex.getMessage());
                    }
                }
            } else {
                // Used only when no house banner URL is configured. The listener is attached after
                // loadAd, and it updates the same counter keys as the interstitial listener.
                mAdView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(main_activity.this.getApplicationContext());
                        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                        int count = appSharedPrefs.getInt("LOADED", 0);
                        prefsEditor.putInt("LOADED", ++count);
                        prefsEditor.commit();
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the ad is closed.
                        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(main_activity.this.getApplicationContext());
                        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                        int count = appSharedPrefs.getInt("CLOSED", 0);
                        prefsEditor.putInt("CLOSED", ++count);
                        prefsEditor.commit();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(main_activity.this.getApplicationContext());
                        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                        // Same counting as the interstitial: codes 0 to 3 each have their own key,
                        // and other codes change nothing.
                        if (errorCode == 0) {
                            int count = appSharedPrefs.getInt("FAIL_0", 0);
                            prefsEditor.putInt("FAIL_0", ++count);
                        } else if (errorCode == 1) {
                            int count = appSharedPrefs.getInt("FAIL_1", 0);
                            prefsEditor.putInt("FAIL_1", ++count);
                        } else if (errorCode == 2) {
                            int count = appSharedPrefs.getInt("FAIL_2", 0);
                            prefsEditor.putInt("FAIL_2", ++count);
                        } else if (errorCode == 3) {
                            int count = appSharedPrefs.getInt("FAIL_3", 0);
                            prefsEditor.putInt("FAIL_3", ++count);
                        }
                        prefsEditor.commit();
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when the ad is displayed.
                        super.onAdOpened();
                        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(main_activity.this.getApplicationContext());
                        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                        int count = appSharedPrefs.getInt("OPENED", 0);
                        prefsEditor.putInt("OPENED", ++count);
                        prefsEditor.commit();
                    }
                });
            }
        }
    }
    /**
     * Shows the interstitial only if it has finished loading; otherwise this does nothing.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    /**
     * PREMIUM controls the upgrade section of the premium dialog, while ad decisions read
     * PURCHASED. Both default to false.
     */
    private Boolean GetPremium() {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        return appSharedPrefs.getBoolean("PREMIUM", false);
    }
    private Boolean GetPurchased() {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        return appSharedPrefs.getBoolean("PURCHASED", false);
    }
    /**
     * ADMOB_FULL defaults to false, so interstitials stay off until that flag has been stored.
     */
    private Boolean GetAdmobFullScreenADz() {
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        return appSharedPrefs.getBoolean("ADMOB_FULL", false);
    }
    /**
     * Sends the ad event without waiting and ignores both the response and any error. Action "I"
     * is sent as an impression and any other action as a click. Null or empty URLs are sent as
     * "NA".
     */
    private void LogAdvertisement(final String action, final int ad_unit, final String imageURL, final String navURL) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());

                if (action.equals("I")) {
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                } else {
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }
                params.put("ad_unit", String.valueOf(ad_unit));
                if (imageURL != null && imageURL.length() > 0) {
                    params.put("imageURL", imageURL);
                } else {
                    params.put("imageURL", "NA");
                }
                if (navURL != null && navURL.length() > 0) {
                    params.put("navURL", navURL);
                } else {
                    params.put("navURL", "NA");
                }

                return params;
            }
        };
        // Same 8000 ms timeout and default retry settings as the purchase request, tagged
        // "advertisement" in the queue.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }
    /**
     * Returns true when the bottom image URL is non-null, not "NA" and non-empty. For example, ""
     * and "NA" both give false, and HandleAdMob then falls back to the AdMob banner.
     */
    private boolean RERAdZAvailable() {
        Boolean isAvailable = false;

        if (AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) {
            isAvailable = true;
        }

        return isAvailable;
    }
    /**
     * These language-dialog views are assigned only in ShowChangeLanguageDialog.
     */
    ImageView img_zh, img_en, img_es;
    LinearLayout layout_zh, layout_de, layout_pt, layout_ru, layout_es;
    /**
     * Bottom banner image, assigned in onCreate before HandleAdMob loads anything into it.
     */
    ImageView imageView;
}
