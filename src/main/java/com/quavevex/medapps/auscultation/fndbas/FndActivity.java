/*
 * Base activity that the app's screens extend to share startup, networking, ads and stored
 * settings. onCreate fixes orientation and the screenshot policy, builds the two DAOs, starts the
 * Mobile Ads SDK, registers the connectivity receiver and preloads an interstitial. onResume then
 * makes this activity the receiver's static listener and checks the network at once, so losing the
 * connection raises the no-connection dialog. InvokeServer posts form data through a lazily
 * created Volley queue and routes each reply to the overridable onInvoke hooks, which subclasses
 * override to handle results. Many getters and setters read or write one key in the preference
 * file named by FndConfig.SHARED_PREFERENCE, while the discount and IAP values live only in static
 * FndConfig fields.
 */
package com.quavevex.medapps.auscultation.fndbas;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.app.database.AppUtilDAO;
import com.quavevex.medapps.auscultation.fndbas.database.RegistrationUtilDAO;
import com.quavevex.medapps.auscultation.fndbas.receivers.FndConnectivityReceiver;
import com.quavevex.medapps.auscultation.fndbas.util.LocaleHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The connectivity listener interface lets the receiver call onNetworkConnectionChanged. The
 * dismiss listener interface makes onDismiss show an interstitial whenever a dialog that was given
 * this activity as its dismiss listener closes.
 */
public class FndActivity extends AppCompatActivity implements FndConnectivityReceiver.ConnectivityReceiverListener, DialogInterface.OnDismissListener {

    /**
     * Each activity instance has its own receiver, registered in onCreate and unregistered in
     * onDestroy.
     */
    FndConnectivityReceiver mNetworkReceiver = new FndConnectivityReceiver();
    /**
     * Kept in fields so that the button handlers, and onNetworkConnectionChanged for the
     * no-connection dialog, dismiss the same instance that was shown.
     */
    Dialog serverdownDialog;
    Dialog noConnectionDialog;

    private static final String TAG = FndActivity.class.getSimpleName();

    /**
     * Stays null until the first getRequestQueue call, which builds it from the application
     * context.
     */
    private RequestQueue mRequestQueue;
    /**
     * Null until a load succeeds. It is cleared again after the ad is dismissed or fails to show,
     * so the next ShowInterstitialAd call starts a fresh load.
     */
    private InterstitialAd mInterstitialAd;

    protected AppUtilDAO appDAO;
    protected RegistrationUtilDAO regDAO;
    protected AdView adView;
    /**
     * Set by SetOrientation from the R.bool.isTablet resource. It is null until onCreate has run.
     */
    public Boolean isTablet;

    public ImageView imgBottomBar;
    protected ImageView imgBannerAd;
    /**
     * LoadBannerAd does nothing while this is null, so it must be assigned before that call.
     */
    public FrameLayout adContainerView;
    /**
     * Created in onCreate with no looper argument, so it posts to the thread that ran onCreate,
     * the main thread.
     */
    protected Handler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // Runs before anything else so the requested orientation is in place before any layout is
        // built.
        SetOrientation();
        // When SS_ENABLED is false the window gets FLAG_SECURE, which blocks screenshots and
        // screen recording and hides the contents in the recent-apps view.
        if (FndConfig.SS_ENABLED)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Both DAOs must exist before any request, because getParams in InvokeServer reads the
        // email and hash from regDAO.
        regDAO = new RegistrationUtilDAO(this);
        appDAO = new AppUtilDAO(this);

        // The null check covers themes that have no action bar.
        if (getSupportActionBar() != null)
            Objects.requireNonNull(getSupportActionBar()).hide();

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });

        // A configuration with no options set, so the SDK's default request settings apply.
        RequestConfiguration configuration = new RequestConfiguration.Builder().build();
        MobileAds.setRequestConfiguration(configuration);

        RegisterNetworkBroadcast();

        // Preloading here means an ad can already be ready when ShowInterstitialAd or a back press
        // asks for one.
        LoadInterstitialAd();
    }

    protected void SetOrientation(){
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Tablets are locked to landscape and phones to portrait, with no sensor-based rotation.
        if (isTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * setDefaultNightMode applies to the whole process, and recreates each started activity, this
     * one included, so it picks up the change at once.
     */
    public void ToggleTheme(Boolean enabled)
    {
        if (enabled)
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            Log.e("THEME", " TOGGLE_NIGHT");
        }
        else
        {
            Log.e("THEME", " TOGGLE_LIGHT");
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    private void RegisterNetworkBroadcast() {
        // The receiver reacts to CONNECTIVITY_ACTION broadcasts and passes them on through the
        // static listener that onResume sets.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);
    }

    protected void UnregisterNetworkBroadcast() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. It is
        // caught so that a subclass calling this early, followed by the call in onDestroy, does
        // not crash.
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resource is loaded, so every string and layout lookup
        // in this activity uses the locale for FndConfig.LANGUAGE_CODE.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, FndConfig.LANGUAGE_CODE));
    }

    protected void ShowToast(String text,int resourceId) {
        // Inflated with no parent because a toast view has no container. The layout supplies the
        // icon and text views filled in below.
        View layout = getLayoutInflater().inflate(R.layout.fnd_custom_toast,null);
        Toast toast = new Toast(getBaseContext());

        TextView txtToastText = layout.findViewById(R.id.txtToastText);
        ImageView imgToastImage = layout.findViewById(R.id.imgToastImage);

        imgToastImage.setImageResource(resourceId);
        txtToastText.setText(text);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network. isConnected is also
        // false while a network is still connecting, so this returns true only for a usable
        // connection.
        NetworkInfo ni = conMgr.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose Exit (finish) or Retry (restart
     * through FndDummyActivity). While one is showing no second one is stacked, so going online
     * dismisses the only one. The isFinishing check avoids showing a dialog on a window that is
     * going away.
     */
    public void showNoConnectionDialog() {
        if (noConnectionDialog != null && noConnectionDialog.isShowing())
            return;
        noConnectionDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        noConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noConnectionDialog.setCancelable(false);
        noConnectionDialog.setCanceledOnTouchOutside(false);
        noConnectionDialog.setContentView(R.layout.fnd_dlg_no_internet);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        noConnectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnExit = noConnectionDialog.findViewById(R.id.fnd_btnExit);
        Button btnRetry = noConnectionDialog.findViewById(R.id.fnd_btnRetry);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnectionDialog.dismiss();
                finish();
            }
        });
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnectionDialog.dismiss();
                // Retry restarts through FndDummyActivity instead of recreating this screen
                // directly.
                LaunchActivity(FndDummyActivity.class);
                finish();
            }
        });
        if (!(FndActivity.this).isFinishing())
        {
            if (!noConnectionDialog.isShowing()) {
                noConnectionDialog.show();
            }
        }
    }

    /**
     * Hands the URI to whatever app handles ACTION_VIEW. ComposeEmail falls back to this when no
     * email app resolves.
     */
    protected void NavigateURL(String URL) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
    }

    /**
     * Called only when the reply parses and its success field is true. The default does nothing,
     * and subclasses switch on the tag to read the JSON. A JSONException thrown here is caught in
     * onResponse and passed to onInvokeException.
     */
    protected void onInvokeSuccess(String tag, JSONObject jsonObject) throws JSONException{
    }

    /**
     * Called when success is false. The default shows a generic error toast.
     */
    protected void onInvokeUnsuccess(String tag, JSONObject jsonObject) throws JSONException{
        ShowToast(getResources().getString(R.string.fnd_error),R.drawable.fnd_error_black);
    }

    /**
     * Receives any exception from parsing the reply, from reading the success field, or thrown by
     * the success or unsuccess hooks. A non-JSON body such as plain text ends up here.
     */
    protected void onInvokeException(final String tag, Exception ex) {
        ShowToast(getResources().getString(R.string.fnd_json_error),R.drawable.fnd_error_black);
        ex.printStackTrace();
    }

    /**
     * Called for every Volley error: timeouts, no route, or HTTP error codes. The default does
     * nothing beyond the logging done in onErrorResponse.
     */
    protected void onInvokeErrorResponse(final String tag, VolleyError error) {
    }

    /**
     * When offline, no request is sent and no hook runs; the no-connection dialog is shown
     * instead. The tag names the request both for the hooks and for the Volley queue.
     */
    protected void InvokeServer(final String tag, final String url, final Map<String, String> params) {
        if (isNetworkAvailable()) {
            Log.d(TAG, "url: " + url.toString());
            // A POST StringRequest whose body is the form-encoded map returned by getParams.
            // Volley delivers both listeners on the main thread.
            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response:" + tag + " " + response.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getBoolean throws JSONException when success is missing or not a
                        // boolean. For example, {"success":false} goes to onInvokeUnsuccess, while
                        // {"ok":1} goes to onInvokeException.
                        if (jsonObject.getBoolean("success")) {
                            onInvokeSuccess(tag, jsonObject);
                        } else {
                            onInvokeUnsuccess(tag, jsonObject);
                        }
                    } catch (Exception ex) {
                        onInvokeException(tag, ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only an HTTP reply such as a 500 carries networkResponse, so only then is a
                    // body logged. Timeouts and connection failures skip straight to the hook.
                    // UTF-8 is always supported on Java, so the catch does not fire in practice.
                    if (error != null && error.networkResponse != null) {
                        String responseBody;
                        try {
                            responseBody = new String(error.networkResponse.data, "UTF-8");
                            Log.e(TAG, responseBody);
                        } catch (UnsupportedEncodingException ignored) {
                        }}
                    onInvokeErrorResponse(tag, error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Registration requests carry no stored credentials
                    if(!FndConfig.URL_REGISTRATION.equals(url)){
                        params.put("email", (regDAO.GetEmail() == null ? "" : regDAO.GetEmail()));
                        params.put("hash",(regDAO.GetHash() == null ? "" : regDAO.GetHash()));
                    }
                    // Purchase registration also sends the stored email as the payload field, or
                    // an empty string when none is stored.
                    if ("REGISTER_PURCHASE".equals(tag))
                        params.put("payload",(regDAO.GetEmail() != null ? regDAO.GetEmail() : ""));
                    // Put last, so a tag entry supplied by the caller is replaced by the tag
                    // argument.
                    params.put("tag", tag);
                    return params;
                }
            };
            // Initial timeout of 8000 ms, one retry, and a backoff multiplier of 1. The retry's
            // timeout grows by 8000 × 1 to 16000 ms, so a request can take about 24 s before
            // onErrorResponse runs.
            strReq.setRetryPolicy(new DefaultRetryPolicy(8000,1,1.0f));
            AddToRequestQueue(strReq, tag);
        } else {
            showNoConnectionDialog();
        }
    }

    public RequestQueue getRequestQueue() {
        // Created once and reused. There is no synchronization, so this relies on being called
        // from one thread.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void AddToRequestQueue(Request<T> req, String tag) {
        // An empty or null tag falls back to the simple class name. The tag lets callers cancel a
        // group of requests with RequestQueue.cancelAll.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Writes both the preference and the static field, so code in this process sees the new value
     * without rereading it. commit writes synchronously.
     */
    protected void SetAppOpenAd(Boolean value) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ADMOB_APPOPEN", value);
        FndConfig.ADMOB_APP_OPEN = value;
        editor.commit();
    }

    protected void SetPurchaseDiscount(int value) {
        // The discount and the IAP value below live only in static fields, so they are lost when
        // the process ends.
        FndConfig.PURCHASE_DISCOUNT = value;
    }

    protected int GetPurchaseDiscount() {
        return FndConfig.PURCHASE_DISCOUNT;
    }

    protected void SetPurchaseIAP(String value) {
        FndConfig.PURCHASE_IAP = value;
    }

    /**
     * PREMIUM and PURCHASED are separate keys. Every ad check in this class reads only PURCHASED
     * through GetPurchased.
     */
    protected void SetPremium(boolean value) {
        SharedPreferences preferences =  getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("PREMIUM",value);
        editor.commit();
    }

    protected void SetPurchased(Boolean value) {
        SharedPreferences preferences =  getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("PURCHASED",value);
        editor.commit();
    }

    protected Boolean GetPremium(){
        SharedPreferences preferences =  getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE,Context.MODE_PRIVATE);
        return  preferences.getBoolean("PREMIUM",false);
    }

    protected Boolean GetPurchased(){
        SharedPreferences preferences =  getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE,Context.MODE_PRIVATE);
        return  preferences.getBoolean("PURCHASED",false);
    }

    /**
     * Zeroing both hashes makes them read the same as never-stored values, because 0 is also the
     * default in the getters.
     */
    protected void ResetClientHash() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("CLIENT_HASH",0);
        editor.putInt("CLIENT_ADZ_HASH",0);
        editor.commit();
    }

    protected Boolean GetAdmobAppOpen() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Refreshes the static field from the preference each time, with false when the key has
        // never been written.
        FndConfig.ADMOB_APP_OPEN = preferences.getBoolean("ADMOB_APPOPEN", false);
        return FndConfig.ADMOB_APP_OPEN;
    }

    protected String GetDefaultLanguage() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been saved.
        return preferences.getString("LANG_CODE", "en");
    }

    protected int GetClientHash() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("CLIENT_HASH", 0);
    }

    protected void SetClientHash(int value) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("CLIENT_HASH", value);
        editor.commit();
    }

    protected int GetClientAdzHash() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("CLIENT_ADZ_HASH", 0);
    }

    protected void SetDefaultLanguage(String value) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LANG_CODE", value);
        editor.commit();
    }

    protected void SetProfilePic(String value) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PROFILE_PIC", value);
        editor.commit();
    }

    public String GetProfilePic() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("PROFILE_PIC", "");
    }

    protected int GetRateLogins() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("RATE_LOGINS", 0);
    }

    protected void SetLogin() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Reads, adds one and writes back. For example, a stored 4 becomes 5, and a missing key
        // becomes 1.
        int rateLogins = preferences.getInt("RATE_LOGINS", 0) + 1;
        editor.putInt("RATE_LOGINS", rateLogins);
        editor.commit();
    }

    protected void ResetRatelogins() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("RATE_LOGINS", 0 );
        editor.commit();
    }

    protected boolean IsRated() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getBoolean("RATED", false);
    }

    protected void SetRated() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("RATED", true);
        editor.commit();
    }

    protected void SetPromoCode(String value) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PROMO_CODE", value);
        editor.commit();
    }

    protected String GetPromoCode() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getString("PROMO_CODE", "");
    }

    protected void SetFontSize(int value) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("FONT_SIZE", value );
        editor.commit();
    }

    public int GetFontSize() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getInt("FONT_SIZE", 0);
    }

    /**
     * Appends one id to the stored set. Storing it as a string set drops duplicates: with
     * {"3","7"} stored, adding 7 gives the list [3,7,7], which is saved as {"3","7"}. apply writes
     * asynchronously, unlike the commit calls elsewhere.
     */
    protected void SetShownMsgIds(int msgId) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        ArrayList<Integer> existingMessageIds = GetShownMsgIds();
        existingMessageIds.add(msgId);

        // A fresh set is built rather than modifying the instance returned by getStringSet.
        Set<String> shownMsgIds = new HashSet<>();
        for (Integer id : existingMessageIds) {
            shownMsgIds.add(String.valueOf(id));
        }
        editor.putStringSet("MSG_LIST", shownMsgIds);
        editor.apply();
    }

    /**
     * Answers through GetShownMsgIds. contains autoboxes the int, so Integer.equals compares by
     * value.
     */
    protected boolean IsMessageShwon(int msgId) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        Set<String> shownMsgIds = preferences.getStringSet("MSG_LIST", new HashSet<>());

        ArrayList<Integer> existingMessageIds = GetShownMsgIds();
        if (existingMessageIds.contains(msgId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns the stored string set into integers. Set order is undefined, so the list order is
     * arbitrary. Integer.parseInt throws NumberFormatException for any entry that is not a decimal
     * int.
     */
    private ArrayList<Integer> GetShownMsgIds() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        Set<String> shownMsgIds = preferences.getStringSet("MSG_LIST", new HashSet<>());
        ArrayList<Integer> existingMessageIds = new ArrayList<>();
        for (String id : shownMsgIds) {
            existingMessageIds.add(Integer.parseInt(id));
        }
        return existingMessageIds;
    }

    protected String GetInstallerId() {
        // getInstallerPackageName gives null for apps installed outside a store, for example over
        // adb, which is reported as "NONE".
        String installer = this.getPackageManager().getInstallerPackageName(this.getPackageName());
        return installer != null ? installer : "NONE";
    }

    /**
     * Returns the manifest versionName, which may itself be null. It returns "0" only when the
     * package lookup throws.
     */
    protected String GetAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Returns the integer versionCode, or -1 when the package lookup throws.
     */
    protected int GetAppVersionCode() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    protected String GetDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. With manufacturer "acme", model "acme x1" gives "Acme X1",
        // model "X1" gives "Acme X1", and model "Acme X1" gives "Acme Acme X1".
        if (model.startsWith(manufacturer)) {
            return Capitalize(model);
        } else {
            return Capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter after the start and after each whitespace. Non-letters keep the
     * flag set, and other letters are not lowercased: "hello 2nd world" becomes "Hello 2Nd World".
     * Null or empty input is returned unchanged.
     */
    protected String Capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    /**
     * Touches only the first character, even when it is not a letter, and leaves the case of the
     * rest as it was: "eCG" becomes "ECG".
     */
    protected String CapitalizeFirstLetter(String input) {
        if (input == null || input.isEmpty()) {
            return input; // Return the input string as is if it's null or empty
        }

        // Capitalize the first letter
        String firstLetter = input.substring(0, 1).toUpperCase();
        String restOfString = input.substring(1);

        // Combine the capitalized first letter with the rest of the string
        return firstLetter + restOfString;
    }

    /**
     * Opens the target without a transition animation and finishes this activity, so Back does not
     * return here. A null bundle sends no extras.
     */
    protected void LaunchActivity(Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(this, activity);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    protected void LaunchActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
        overridePendingTransition(0, 0);
        finish();
    }

    protected void onOffline() {
        // Subclasses can override this to react to offline differently than with the blocking
        // dialog.
        showNoConnectionDialog();
    }

    protected void onOnline() {
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The state comes from isNetworkAvailable rather than the isConnected argument, so
        // onResume's call with false still reports the real connectivity. Dismissing a dialog that
        // is not showing has no effect.
        if (isNetworkAvailable()) {
            if(noConnectionDialog!=null)
                noConnectionDialog.dismiss();
            onOnline();
        } else
            onOffline();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is static, so only the resumed activity receives callbacks. onPause clears
        // it so a paused activity is not notified. The immediate check covers changes that
        // happened while this activity was not listening.
        FndConnectivityReceiver.connectivityReceiverListener = this;
        onNetworkConnectionChanged(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FndConnectivityReceiver.connectivityReceiverListener = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. The try-catch in UnregisterNetworkBroadcast absorbs a second
        // unregister.
        UnregisterNetworkBroadcast();
    }

    /**
     * Each call builds a new dialog, and the field refers to the latest one. Unlike
     * showNoConnectionDialog, there is no check for one already showing.
     */
    protected void ShowServerdownDialog(int code) {
        serverdownDialog = new Dialog(FndActivity.this, R.style.fnd_FullHeightDialog);
        serverdownDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        serverdownDialog.setCancelable(false);
        serverdownDialog.setCanceledOnTouchOutside(false);
        serverdownDialog.setContentView(R.layout.fnd_dlg_maintainance_layout);
        serverdownDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        GifImageView gifImageView = serverdownDialog.findViewById(R.id.gifImageView);
        TextView txtTopic = serverdownDialog.findViewById(R.id.txtTopic);
        TextView txtContent = serverdownDialog.findViewById(R.id.txtContent);
        Button btnExit = serverdownDialog.findViewById(R.id.fnd_btnExit);
        Button btnRetry = serverdownDialog.findViewById(R.id.fnd_btnRetry);
        // The contact button stays visible in both modes. Only Exit and Retry swap visibility.
        Button btnContact = serverdownDialog.findViewById(R.id.fnd_btnContact);

        // 0 means server down, anything else means maintenance
        if (code == 0) {
            btnExit.setVisibility(View.GONE);
            btnRetry.setVisibility(View.VISIBLE);
            txtTopic.setText(getResources().getString(R.string.fnd_serverdown_topic));
            txtContent.setText(getResources().getString(R.string.fnd_serverdown));
            gifImageView.setImageResource(R.drawable.fnd_server_down_gif);
        }else {
            btnExit.setVisibility(View.VISIBLE);
            btnRetry.setVisibility(View.GONE);
            txtTopic.setText(getResources().getString(R.string.fnd_maintainance_topic));
            txtContent.setText(getResources().getString(R.string.fnd_maintainance));
            gifImageView.setImageResource(R.drawable.fnd_maintainance_gif);
        }
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serverdownDialog.dismiss();
                LaunchActivity(FndDummyActivity.class);
                finish();
            }
        });
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open while the email app or browser is in front.
                ComposeEmail();
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serverdownDialog.dismiss();
                finish();
            }
        });
        // Showing a dialog on a window that is being torn down would fail, so a finishing activity
        // shows nothing.
        if (!(FndActivity.this).isFinishing())
        {
            serverdownDialog.show();
        }
    }

    private void ComposeEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // EXTRA_EMAIL supplies the recipient, since the mailto URI carries no address.
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Cannot Access " + getResources().getString(R.string.app_name));
        // When no app resolves the intent, the website from FndConfig.WEBSITE_URL opens instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }else{
            NavigateURL(FndConfig.WEBSITE_URL);
        }
    }

    protected void LoadInterstitialAd() {
        // No load happens for purchasers or when interstitials are off. Loading is asynchronous
        // and fills mInterstitialAd from the callback.
        if (!GetPurchased() && FndConfig.ADMOB_INTERSTITIAL) {
            AdRequest adRequest =  new AdRequest.Builder().build();
            InterstitialAd.load(this,
                    getResources().getString(R.string.admob_interstitial_ad),
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            // Each loaded ad is shown at most once. Dismissal and show failure
                            // both clear the field, and no reload starts here; the next
                            // ShowInterstitialAd call triggers it.
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    mInterstitialAd = null;
                                    // With InterstitialAdEnabled returning true, closing the ad
                                    // that onBackPressed showed finishes the activity, so the ad
                                    // sits between the back press and leaving the screen.
                                    if (InterstitialAdEnabled()){
                                        finish();
                                    }
                                    Log.d("TAG", "The ad was dismissed.");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    mInterstitialAd = null;
                                    Log.d("TAG", "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    Log.d("TAG", "The ad was shown.");
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.toString());
                            // A failed load leaves the field null, so the next ShowInterstitialAd
                            // call retries the load.
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    public void ShowInterstitialAd() {
        // When no ad is ready this only starts a load and shows nothing now; the loaded ad waits
        // for a later call.
        if (!GetPurchased() && FndConfig.ADMOB_INTERSTITIAL) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(FndActivity.this);
            } else {
                LoadInterstitialAd();
            }
        }
    }

    /**
     * squareSize is the fraction of the screen width used for the banner, and it applies only when
     * the container has not been laid out yet. Purchasers and disabled banners get the static
     * bottom bar instead.
     */
    public void LoadBannerAd(float squareSize) {
        if (adContainerView != null) {
            if (!GetPurchased() && FndConfig.ADMOB_BANNER) {
                if (imgBottomBar != null)
                    imgBottomBar.setVisibility(View.GONE);
                adView = new AdView(this);
                adView.setAdUnitId(getResources().getString(R.string.admob_banner_ad));
                adView.setAdSize(GetAdSize(squareSize));
                // Clearing first makes repeated calls replace the banner instead of stacking
                // several.
                adContainerView.removeAllViews();
                adContainerView.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }else{
                // The bottom bar image appears only when APP_BOTTOM_BANNER is set; otherwise it
                // keeps its current visibility.
                if (imgBottomBar != null && FndConfig.APP_BOTTOM_BANNER) {
                    imgBottomBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Converts the banner width from pixels to dp for the adaptive size. With the container at
     * width 0, a 1080 px screen, squareSize 0.5 and density 2.625, the result is 540 / 2.625 =
     * 205.7, truncated to 205 dp. The SDK then picks the height for that width in the current
     * orientation.
     */
    private AdSize GetAdSize(float squareSize)
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();
        // getWidth is 0 until the container has been measured, so the screen width scaled by
        // squareSize is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels * squareSize;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dialog that has this activity as its dismiss listener triggers an interstitial, or a
        // load when none is ready.
        ShowInterstitialAd();
    }

    @Override
    public void onBackPressed() {
        // When an ad is ready, it is shown instead of going back, and its dismissal finishes the
        // activity. If the ad fails to show, the field is cleared and the activity stays, so the
        // next back press takes the default path.
        if (!GetPurchased() && FndConfig.ADMOB_INTERSTITIAL && InterstitialAdEnabled()) {
            if (mInterstitialAd != null)
                mInterstitialAd.show(FndActivity.this);
            else
                super.onBackPressed();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Returns false here, which leaves back presses default and dismissed ads without finishing. A
     * subclass returns true to turn on both behaviours.
     */
    protected boolean InterstitialAdEnabled() {
        return false;
    }
}
