package com.quavevex.medapps.auscultation;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.fndbas.util.AppController;
import com.quavevex.medapps.auscultation.fndbas.util.LocaleHelper;
import com.quavevex.medapps.auscultation.database.AppUtilDAO;
import com.quavevex.medapps.auscultation.fndbas.receivers.FndConnectivityReceiver;
import com.quavevex.medapps.auscultation.util.IabBroadcastReceiver;
import com.quavevex.medapps.auscultation.util.IabHelper;
import com.quavevex.medapps.auscultation.util.IabResult;
import com.quavevex.medapps.auscultation.util.Inventory;
import com.quavevex.medapps.auscultation.util.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three listener interfaces: the connectivity listener lets network changes restart
 * LoadData, the click listener serves the update dialog buttons, and the billing broadcast
 * listener re-runs the inventory query when purchases change.
 */
public class secured_activity extends AppCompatActivity implements FndConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener ,
        IabBroadcastReceiver.IabBroadcastListener,
        DialogInterface.OnClickListener {
    /**
     * Local database access for ad entries, ad images and the audio and translation content;
     * created in onCreate before any callback can use it.
     */
    AppUtilDAO appDAO;
    RelativeLayout layoutbtnUpdate, layoutbtnLater;
    Dialog updateDialog;
    /**
     * Billing helper; onDestroy sets it to null, and the billing callbacks test for null so they
     * stop work once the activity is gone.
     */
    IabHelper mHelper;
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Installed versionName, sent as the version parameter of both info requests; stays empty if
     * the package lookup in onCreate fails.
     */
    String version = "";


    /**
     * Ad hash from the latest GET_ALLINFO reply, kept in a field because GetAdz stores it only
     * after its background download ends, while the no-download path stores it at once.
     */
    private int server_adz_hash;
    /**
     * Ad event counters read from preferences and zeroed in CheckServerAvailable, then posted by
     * GetIAPLst; between those two steps they exist only in these fields.
     */
    private int loadAdz;
    private int fail0Adz;
    private int fail1Adz;
    private int fail2Adz;
    private int fail3Adz;
    private int openAdz;
    private int closedAdz;
    /**
     * Set once the user picks Later in the update dialog; both info requests then send
     * skip_update=1, and both reply handlers go on even when the update flag is true.
     */
    private boolean skipUpdate = false;


    private static final String TAG = secured_activity.class.getSimpleName();

    // flag to indicate if the network is or isn't there
    private boolean connect;

    /**
     * Credentials from the launching intent's EMAIL and HASH extras; posted with both info
     * requests and passed on to the advertisement screen. They stay null when the intent has no
     * extras.
     */
    private String email;
    private String hash;

    private TextView txtInfo;
    private Button btnUpdate, btnLater;
    private ImageView imgloading;

    /**
     * Product ids from the GET_BASICINFO reply, in server order, which is the order the inventory
     * listener checks them. Entries are appended, so a second successful GetIAPLst adds
     * duplicates; these do not change which purchase is found first.
     */
    private List<String> IAPLst = new ArrayList<String>();
    /**
     * Receives the inventory queries started by InquireGoogle and receivedBroadcast; unless the
     * helper is gone or the query failed, it calls DownloadContent exactly once.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // A failed query returns here; no request is sent and the status text is left as it
            // was.
            if (result.isFailure()) {
                return;
            }

            // Download content with the first owned purchase, if any
            for (int i = 0; i < IAPLst.size(); i++) {
                // Ids are checked in IAPLst order and the first owned one wins; e.g. with [a, b]
                // where only b is owned, a gives null, b gives a purchase, and DownloadContent(b)
                // runs and the loop ends.
                Purchase purchase = inventory.getPurchase(IAPLst.get(i));
                if(purchase != null){
                    DownloadContent(purchase);
                    return;
                }
            }
            // No listed product is owned, or the list is empty, so the content request goes out
            // with empty purchase fields.
            DownloadContent(null);
        }
    };

    /**
     * Wraps the base context with the configured language before the activity resolves resources,
     * so each string this screen loads comes from that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secured_layout);
        appDAO = new AppUtilDAO(this);
        getSupportActionBar().hide();
        Bundle extras = getIntent().getExtras();

        // Without extras, email and hash stay null and connect keeps its field default of false;
        // the true default applies only when extras exist but lack CONNECT.
        if (extras != null) {
            email = extras.getString("EMAIL");
            hash = extras.getString("HASH");
            connect = extras.getBoolean("CONNECT", true);
        }

        // On lookup failure the stack trace is printed and version keeps its empty default, which
        // is then what the server receives.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName ;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        imgloading = (ImageView) findViewById(R.id.imgloading);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        // Glide loads the loading drawable into the image view as the busy indicator while the
        // chain runs.
        Glide.with(this).load(R.drawable.loading)
                .into(imgloading);
        //IAP
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, AppConfig.base64EncodedPublicKey);
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // All network work starts only after billing setup reports back, because the chain ends in
        // an inventory query that needs a ready helper.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            public void onIabSetupFinished(IabResult result) {
                // On setup failure the activity recreates itself, which runs onCreate again and
                // starts a new setup attempt.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem when setting up google play billing;
                    recreate();
                    return;
                } else {
                    // Starts the status and network chain; the receiver below is registered only
                    // on this success path, which is why onDestroy checks it for null.
                    LoadData();
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;
                    // Important: Dynamically register for broadcast messages about updated purchases.
                    // The receiver must be registered after IabHelper is setup.
                    mBroadcastReceiver = new IabBroadcastReceiver(secured_activity.this);
                    // Listens for the billing purchase-update broadcast; each one re-runs the
                    // inventory query through receivedBroadcast.
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(mBroadcastReceiver, broadcastFilter);
                }
            }
        });

    }

    /**
     * Entry point of the network chain, called after billing setup and again on each connectivity
     * change reported while the activity is resumed. Without a network it only shows a message and
     * waits for that callback.
     */
    private void LoadData() {
        SetInfo(getResources().getString(R.string.checking_connection));
        if (isNetworkAvailable()) {
            SetInfo(getResources().getString(R.string.connecting));
                LoadMainAdvertiesement();
                //Download content from server
                CheckServerAvailable();
        } else {
            SetInfo(getResources().getString(R.string.check_connection));
        }
    }

    private void SetInfo(String statusMsg) {
        txtInfo.setText(statusMsg);
    }


    /**
     * Copies the stored position-1 ad (image URL, navigation URL, bitmap) for the current language
     * into static AppConfig fields before the server is contacted.
     */
    private void LoadMainAdvertiesement() {
        Bitmap mBitmap;
        try {
            AppConfig.MAIN_AD_IMAGE_URL = appDAO.GetImageUrl(AppConfig.LANGUAGE_CODE, 1);
            AppConfig.MAIN_AD_NAV_URL = appDAO.GetNavUrl(AppConfig.LANGUAGE_CODE, 1);
            mBitmap = appDAO.GetBitmap(AppConfig.LANGUAGE_CODE, 1);
            AppConfig.MAIN_AD_IMAGE = mBitmap;

        } catch (Exception e) {
            Log.e("TAG", "===>Error while loading adz details from databse..");
            // Any database failure zeroes the stored ad hash, so the next GET_ALLINFO request
            // reports client_adz_hash as 0.
            SetClientAdzHash(0);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // The receiver exists only if billing setup succeeded, so it is unregistered only when
        // set.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        Log.d(TAG, "Destroying helper.");
        // Nulling the helper after disposal makes the billing callbacks' null checks return early
        // instead of using a disposed helper.
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }


    /**
     * Posts an empty form to the availability URL as a gate: only a JSON body with success true
     * goes on to GetIAPLst. A false flag, an unparsable body, any other exception or a network
     * error all open the maintenance screen.
     */
    private void CheckServerAvailable() {
        // Tag used to cancel the request
        String tag_string_req = "CheckServiceAvailable";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_SERVICE_AVAILABLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A true success value means the service is up and the chain continues.
                    boolean error = jObj.getBoolean("success");
                    if (error) {
                          //Server is Not in maintainance
                        SetInfo(getResources().getString(R.string.synchronizing));
                        // Each counter is read and zeroed in one step, so a count is reported
                        // once; nothing writes the values back if GetIAPLst later fails.
                        loadAdz = GetAndReset("LOADED");
                        fail0Adz = GetAndReset("FAIL_0");
                        fail1Adz = GetAndReset("FAIL_1");
                        fail2Adz = GetAndReset("FAIL_2");
                        fail3Adz = GetAndReset("FAIL_3");
                        openAdz = GetAndReset("OPENED");
                        closedAdz = GetAndReset("CLOSED");
                        // Called only after the counters sit in fields, because GetIAPLst posts
                        // them from those fields.
                        GetIAPLst();
                    }else{
                        //Server is on maintainance
                        LoadMaintainanceActivity();
                    }

                } catch (JSONException e) {
                    // Server is on maintainance
                    LoadMaintainanceActivity();
                } catch (Exception e) {
                    // Server is on maintainance
                    LoadMaintainanceActivity();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Server is on maintainance
                LoadMaintainanceActivity();
            }
        }) {
            // No parameters: the request only probes availability.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        // With Volley's default retries (one retry, backoff multiplier 1), the first attempt waits
        // 8 s and the retry 16 s, so an unreachable server takes about 24 s to reach the error
        // listener.
        int socketTimeout = 8000;//8 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Returns the stored int for name, 0 when absent, and writes 0 back; commit writes
     * synchronously, so the reset is stored before the value is used. E.g. a stored LOADED of 5
     * returns 5 and leaves 0.
     */
    private int GetAndReset(String name){
        SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        int val = prefs.getInt(name, 0);
        editor.putInt(name, 0);
        editor.commit();
        return val;
    }

    /**
     * Sends GET_BASICINFO with credentials, version, installer, device, OS, language, the ad
     * counters and skip_update, then branches on the reply to an error message, an unauthorized
     * screen with reason 1, 2 or 3, the update dialog, or the product list followed by
     * InquireGoogle. The update dialog's Later button runs it again with skipUpdate set.
     */
    private void GetIAPLst() {
        // Tag used to cancel the request
        String tag_string_req = "iap_list";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // With success false the reply carries error_msg; a message containing
                    // authenticated opens the unauthorized screen with reason 3, and any other
                    // message is shown as it is.
                    boolean error = jObj.getBoolean("success");

                    // Check for error node in json
                    if (!error) {
                        String error_msg = jObj.getString("error_msg");
                        Log.e(TAG, "Error: " + error_msg);
                        if(error_msg.contains("authenticated")){
                            LoadUnautorizedActivity(3);
                        }else {
                            SetInfo(error_msg);
                        }

                    } else {
                        Log.d(TAG, "response succeeded.");
                        // Checks run in the order installer, account, update, so an invalid
                        // installer gives reason 2 even when the account is also invalid.
                        boolean valid_installer = jObj.getBoolean("valid_installer");
                        if (valid_installer) {
                            boolean valid = jObj.getBoolean("valid");
                            if (valid) {
                                boolean update = jObj.getBoolean("update");
                                // Once the user has chosen Later, an update flag from the server
                                // no longer stops the flow.
                                if (!update || skipUpdate) {
                                    boolean fail = false;
                                    // A missing iapLst array throws into the outer catch
                                    // (json_error); a bad single entry only sets fail, after the
                                    // other entries have been added.
                                    JSONArray iapLst = jObj.getJSONArray("iapLst");
                                    for (int i = 0; i < iapLst.length(); i++) {
                                        try {
                                            JSONObject obj = iapLst.getJSONObject(i);
                                            String skuIAPType = obj.getString("name");
                                            IAPLst.add(skuIAPType);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            fail = true;
                                        }
                                    }

                                    // Any malformed entry blocks the billing query and leaves only
                                    // an error message.
                                    if (!fail) {
                                        // No more update search IAP on google
                                        InquireGoogle();
                                    } else {
                                        SetInfo(getResources().getString(R.string.error_occured));
                                    }
                                } else {
                                    // This local holds the server's new version string, used only
                                    // for the dialog text; it shadows the installed version field.
                                    String version = jObj.getString("version");
                                    int mandatory = jObj.getInt("mandatory");
                                    ShowAppUpdateDialog(version, mandatory);
                                }
                            } else {
                                LoadUnautorizedActivity(1);
                            }
                        } else {
                            LoadUnautorizedActivity(2);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SetInfo(getResources().getString(R.string.json_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                error.printStackTrace();
                SetInfo(getResources().getString(R.string.error_occured));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the info url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("hash", hash);
                params.put("tag", "GET_BASICINFO");
                params.put("version", version);
                // Installer package name, or NONE when the system reports no installer.
                params.put("installer", getInstallerId(getApplicationContext()));
                params.put("device", getDeviceName());
                params.put("os", Build.VERSION.RELEASE);
                params.put("language", AppConfig.LANGUAGE_CODE);
                params.put("loadAdz", String.valueOf(loadAdz));
                params.put("fail0Adz", String.valueOf(fail0Adz));
                params.put("fail1Adz", String.valueOf(fail1Adz));
                params.put("fail2Adz", String.valueOf(fail2Adz));
                params.put("fail3Adz", String.valueOf(fail3Adz));
                params.put("openAdz", String.valueOf(openAdz));
                params.put("closedAdz", String.valueOf(closedAdz));
                params.put("skip_update", (skipUpdate) ? "1" : "0");
                return params;
            }

        };
        int socketTimeout = 8000;//8 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }


    /**
     * getInstallerPackageName returns null when no installer is recorded, for example after
     * installing from a file; that case becomes the literal NONE sent to the server.
     */
    private String getInstallerId(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String installer = packageManager.getInstallerPackageName(context.getPackageName());
        if (installer != null) {
            return installer;
        }
        return "NONE";
    }

    /**
     * Builds a non-cancelable, title-less dialog, so it can only be left through its buttons; each
     * button and its surrounding layout are both routed to onClick, so a tap on either counts.
     */
    private void ShowAppUpdateDialog(String version, int mandatory) {
        updateDialog = new Dialog(this, R.style.FullHeightDialog);
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setContentView(R.layout.dialog_app_update);

        btnUpdate = (Button) updateDialog.findViewById(R.id.btnUpdate);
        btnLater = (Button) updateDialog.findViewById(R.id.btnLater);
        TextView txtContent = (TextView) updateDialog.findViewById(R.id.txtContent);
        txtContent.setText(getResources().getString(R.string.appupdate, version));

        layoutbtnUpdate = (RelativeLayout) updateDialog.findViewById(R.id.layoutbtnUpdate);
        layoutbtnLater = (RelativeLayout) updateDialog.findViewById(R.id.layoutbtnLater);
        layoutbtnUpdate.setOnClickListener(this);
        layoutbtnLater.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnLater.setOnClickListener(this);
        // A positive mandatory value hides the Later layout; zero or less keeps both choices.
        if(mandatory>0){
            layoutbtnLater.setVisibility(View.GONE);
        }
        updateDialog.show();

    }

    /**
     * Starts the async inventory query only when the helper exists and setup is done; otherwise it
     * recreates the activity, which repeats billing setup and the whole chain.
     */
    private void InquireGoogle() {

        if(mHelper == null){
            recreate();
        }else if(mHelper.isSetupDone()) {
            try {
                // If another async billing operation is running, the exception is swallowed and
                // this call starts no query.
                mHelper.queryInventoryAsync(mGotInventoryListener);

            } catch (IabHelper.IabAsyncInProgressException e) {
            }
        }else{
            recreate();
        }

    }


    /**
     * Each purchase-update broadcast re-queries inventory, which on success sends another
     * DownloadContent request with the first owned purchase.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
        }
    }


    /**
     * Sends GET_ALLINFO with credentials, stored content and ad hashes, device data, country and
     * the purchase's fields, all empty when purchase is null. The reply sets notifications,
     * referral data, premium and purchased flags and offer details, and when sync is true it
     * reloads audio and translations and possibly ads. Ends start-up through OnSuccess unless an
     * update is pending or an error occurs.
     */
    private void DownloadContent(Purchase purchase) {
        // Tag used to cancel the request
        String tag_string_req = "download_content";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                JSONObject jObj;
                try {
                    jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("success");

                    // Check for error node in json
                    if (!error) {
                        String error_msg = jObj.getString("error_msg");
                        Log.e(TAG, "Error: " + error_msg);
                        if(error_msg.contains("authenticated")){
                            LoadUnautorizedActivity(3);
                        }else {
                            SetInfo(error_msg);
                        }


                    } else {
                        Log.d(TAG, "response succeeded.");
                        // An invalid account stops before any preference or database write.
                        boolean valid = jObj.getBoolean("valid");
                        if (!valid) {
                            LoadUnautorizedActivity(1);
                        } else {
                            // Stored before the update and sync checks, so these flags,
                            // notifications and referral values are saved even when the update
                            // dialog is shown next.
                            SetAdmobFullScreenADz(jObj.getBoolean("admobfull"));
                            Boolean update = jObj.getBoolean("update");
                            boolean registered = jObj.getBoolean("purchased");
                            boolean premium = jObj.getBoolean("premium");
                            // A malformed notification entry is skipped without failing the rest
                            // of the reply.
                            JSONArray notificationLst = jObj.getJSONArray("notificationLst");
                            for (int i = 0; i < notificationLst.length(); i++) {
                                try {
                                    JSONObject obj = notificationLst.getJSONObject(i);
                                    int noti_id = obj.getInt("noti_id");
                                    String title = obj.getString("title");
                                    String description = obj.getString("description");
                                    String link = obj.getString("link");
                                    showNotification(noti_id, title, description, link);
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            }
                            // A missing referral field throws into json_error here, after the
                            // notifications have already been posted.
                            AppConfig.REFERRAL_PROGRAM = jObj.getBoolean("referral_program");
                            AppConfig.REFERALL_CODE= jObj.getString("referral_code");
                            AppConfig.REFERRER_COUNT = jObj.getInt("referrer_count");
                            // Starts the asynchronous short-link request; nothing waits for it, so
                            // AppConfig.SHARE_LINK may still be unset when the next screen opens.
                            GenerateReferralLink(AppConfig.REFERALL_CODE);
                            SetPremium(premium);
                            SetPurchased(registered);
                            // Offer product and discount are read only when the user has no
                            // purchase; otherwise the AppConfig fields keep their earlier values.
                            if(!registered) {
                                SetPurchaseIAP(jObj.getString("purchase_iap"));
                                SetDiscount(jObj.getInt("discount"));
                            }

                            // With skipUpdate set the update flag is ignored, as in GetIAPLst.
                            if (!update || skipUpdate) {

                                Log.d(TAG, "No New Update available");
                                // When sync is false the local content and ad tables are left
                                // untouched and the flow finishes; ads are only re-synced inside a
                                // content sync.
                                boolean sync = jObj.getBoolean("sync");
                                if (!sync) {
                                    Log.d(TAG, "Data sync NOT needed");

                                    // No data download needed
                                    OnSuccess();

                                } else {
                                    Log.d(TAG, "Data sync needed");
                                    boolean fail = false;

                                    // Both arrays are read before anything is cleared, so a reply
                                    // missing either throws into json_error with the database
                                    // still intact.
                                    JSONArray audioLibLst = jObj.getJSONArray("audioLibLst");
                                    JSONArray translationLst = jObj.getJSONArray("translationLst");
                                    // fail is shared with the content loops below, so a malformed
                                    // ad entry also keeps the new content hash from being stored.
                                    boolean adz_sync = jObj.getBoolean("adz_sync");
                                    if (adz_sync) {
                                        JSONArray adzLst = jObj.getJSONArray("adzLst");
                                        server_adz_hash = jObj.getInt("server_adz_hash");
                                        // All ads are removed first; each entry then stores its
                                        // row or, when imageurl is NA or empty, removes that
                                        // page's row. Only URLs and action types are saved here,
                                        // and the image bytes come later from GetAdz.
                                        appDAO.RemoveAllADz();
                                        boolean insRec= false;
                                        for (int i = 0; i < adzLst.length(); i++) {
                                            try {
                                                JSONObject obj = adzLst.getJSONObject(i);
                                                int pageId = obj.getInt("page_id");
                                                String lang_code = obj.getString("lang_code");
                                                String imageurl = obj.getString("imageurl");
                                                String navurl = obj.getString("navurl");
                                                String action_type = obj.getString("action_type");
                                                int timeout = obj.getInt("timeout");
                                                // Written once per entry, so the last entry's
                                                // timeout is kept; e.g. timeouts 5 then 8 leave
                                                // TIMEOUT at 8.
                                                SetTimeout(timeout);
                                                if (!imageurl.equals("NA") && imageurl.length() != 0) {
                                                    appDAO.UpdateAD(lang_code, pageId, navurl, imageurl, action_type);
                                                    insRec = true;
                                                } else {
                                                    appDAO.RemoveAD(lang_code, pageId);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                fail = true;
                                            }

                                        }
                                        // At least one entry with an image means a download is
                                        // needed, and GetAdz stores server_adz_hash only after it;
                                        // with none, the hash is stored at once.
                                        if (insRec) {
                                            //Download ADz
                                            (new GetAdz()).execute();
                                        } else {
                                            // No images to download, store the new hash
                                            SetClientAdzHash(server_adz_hash);
                                        }
                                    }


                                    // ClearContent must succeed before any insert; if it fails,
                                    // the old content and old hash stay and the user is told to
                                    // restart.
                                    if (appDAO.ClearContent()) {
                                        for (int i = 0; i < audioLibLst.length(); i++) {
                                            try {
                                                JSONObject obj = audioLibLst.getJSONObject(i);
                                                String audioKey = obj.getString("audio_key");
                                                String category = obj.getString("category");
                                                String audioName = obj.getString("audio_name");
                                                String description = obj.getString("description");
                                                int audio_order = obj.getInt("audio_order");
                                                int available = obj.getInt("available");
                                                // The loop index is passed as the first argument, so
                                                // a skipped malformed entry leaves its index unused.
                                                appDAO.InsertAudio(i, audioKey, category, audioName, description, audio_order, available);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                fail = true;
                                            }

                                        }
                                        for (int i = 0; i < translationLst.length(); i++) {
                                            try {
                                                JSONObject obj = translationLst.getJSONObject(i);
                                                String audioKey = obj.getString("audio_key");

                                                String lang_code = obj.getString("lang_code");
                                                String audioName = obj.getString("audio_name");
                                                String description = obj.getString("description");
                                                appDAO.InsertTranslation(i, audioKey, lang_code, audioName, description);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                fail = true;
                                            }

                                        }

                                        // The server's content hash is stored only when every
                                        // entry went in, so after a partial copy the next start
                                        // still sends the old client_hash.
                                        if (!fail) {
                                            Log.e("Error", String.valueOf(GetClientHash()));
                                            int new_hash = jObj.getInt("server_hash");
                                            SetClientHash(new_hash);
                                            OnSuccess();
                                        } else {
                                            //Show error
                                            Log.e("Error", "Error occured while copying data");
                                            SetInfo(getResources().getString(R.string.restart_app));

                                        }

                                    } else {
                                        //Show error
                                        Log.e("Error", "Error occured while deleting the content");
                                        SetInfo(getResources().getString(R.string.restart_app));

                                    }


                                }

                            } else {
                                // Same update dialog as GetIAPLst; its Later button restarts the
                                // chain at GetIAPLst with skipUpdate set.
                                String version = jObj.getString("version");
                                int mandatory = jObj.getInt("mandatory");
                                ShowAppUpdateDialog(version, mandatory);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SetInfo(getResources().getString(R.string.json_error));
                }

            }
        }, new Response.ErrorListener() {
            // Network failures here show poor_network and stop; the chain only starts again on a
            // connectivity change or a new launch.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                error.printStackTrace();
                SetInfo(getResources().getString(R.string.poor_network));

            }
        }) {
            /**
             * Decodes the response body as UTF-8
             */
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    // Decodes the body as UTF-8 whatever charset the headers declare; every Java
                    // platform must support UTF-8, so the catch branch is not expected to run.
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    parsed = null;
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the info url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("hash", hash);
                params.put("tag", "GET_ALLINFO");
                params.put("version", version);
                // Both stored hashes default to 0 when none has been saved yet.
                params.put("client_hash", String.valueOf(GetClientHash()));
                params.put("client_adz_hash", String.valueOf(GetClientAdzHash()));
                params.put("skip_update", (skipUpdate) ? "1" : "0");
                params.put("device", getDeviceName());
                params.put("os", Build.VERSION.RELEASE);
                params.put("country", GetCountry());
                // Without a purchase each field is sent as an empty string; with one,
                // String.valueOf turns any null field into the text null.
                if(purchase == null) {
                    params.put("payload", "");
                    params.put("order_id", "");
                    params.put("sku", "");
                    params.put("package", "");
                    params.put("token", "");
                    params.put("signature", "");
                }else{
                    params.put("payload", String.valueOf(purchase.getDeveloperPayload()));
                    params.put("order_id", String.valueOf(purchase.getOrderId()));
                    params.put("sku", String.valueOf(purchase.getSku()));
                    params.put("package", String.valueOf(purchase.getPackageName()));
                    params.put("token", String.valueOf(purchase.getToken()));
                    params.put("signature", String.valueOf(purchase.getSignature()));
                }
                return params;
            }

        };
        // Same 8 s timeout and default retry settings as the other two requests.
        int socketTimeout = 8000;//8 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }
    /**
     * Builds a long dynamic link carrying the referral code and this package name, then asks
     * Firebase Dynamic Links to shorten it. The short link goes to AppConfig.SHARE_LINK when the
     * task succeeds; otherwise only an error is logged.
     */
    public void GenerateReferralLink(String referralCode) {
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("http://www.app-site.example/"))
                .setDynamicLinkDomain("auscultation.page.link")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build()).buildDynamicLink().getUri();

        String sharelink = "https://auscultation.page.link/?link=http://www.app-site.example?code="+ referralCode+"&apn="+ getPackageName()+"&st=My Refer Link&sd=Reward Tokens&si=http://app-site.example/logo.png";
        Log.e("mainactivity", "sharelink - "+sharelink);
        // The listener is not scoped to this activity, so a short link that arrives after
        // finish() is still stored.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(sharelink))
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        // Runs when the task completes; on failure SHARE_LINK keeps its earlier
                        // value.
                        if (task.isSuccessful()) {
                            AppConfig.SHARE_LINK = task.getResult().getShortLink().toString();
                        } else {
                            Log.e("main", " error "+task.getException());
                        }

                    }
                });

    }
    /**
     * The connectivity receiver calls one static listener, so it is set only while this activity
     * is resumed and cleared in onPause; network changes in the background do not restart
     * LoadData.
     */
    @Override
    protected void onResume(){
        super.onResume();
        // register connection status listener
        FndConnectivityReceiver.connectivityReceiverListener = this;
    }

    @Override
    protected void onPause(){
        super.onPause();
        FndConnectivityReceiver.connectivityReceiverListener = null;
    }

    /**
     * Stores the reply's admobfull flag as ADMOB_FULL in default preferences.
     */
    private void SetAdmobFullScreenADz(Boolean available) {
        SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ADMOB_FULL",available);
        editor.commit();
    }

    /**
     * Builds a readable device label. If the model already starts with the manufacturer
     * (case-sensitive), only the model is capitalized: maker with model maker tab 7 gives Maker
     * Tab 7. Otherwise only the manufacturer is capitalized: maker with model tab 7 gives Maker
     * tab 7.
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


    // Upper-cases the first letter of every word
    private static String capitalize(String s) {
        // Null or empty input comes back unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        StringBuilder builder = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : chars) {
            // The flag stays set across non-letters, so a digit does not use it up; e.g. 3d phone
            // becomes 3D Phone.
            if (capitalizeNext && Character.isLetter(c)) {
                builder.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Picks the next screen from the stored position-1 ad for the current language. A null, NA or
     * empty image URL goes straight to main_activity; otherwise advertiesment_activity gets the
     * image and navigation URLs plus the credentials. Both branches finish this activity, so Back
     * does not return to the loading screen.
     */
    public void LoadMainActivity() {

        String imageUrl = appDAO.GetImageUrl(AppConfig.LANGUAGE_CODE, 1);
        String naviUrl = appDAO.GetNavUrl(AppConfig.LANGUAGE_CODE, 1);
        Log.e("MAIN IMAGE URL",imageUrl);
        Log.e("MAIN NAVI URL",naviUrl);

        if (imageUrl == null || imageUrl.equals("NA") || imageUrl.length() <= 0) {
            Intent i = new Intent(getBaseContext(),
                    main_activity.class);
            startActivity(i);
            finish();
        }else {
            Intent i = new Intent(getBaseContext(),
                    advertiesment_activity.class);
            i.putExtra("IMAGE_URL", imageUrl);
            i.putExtra("NAVI_URL", naviUrl);
            i.putExtra("EMAIL", email);
            i.putExtra("HASH", hash);
            startActivity(i);
            finish();
        }
    }

    /**
     * Opened for an unavailable service or any failure of the availability check; finishing here
     * ends the chain.
     */
    public void LoadMaintainanceActivity() {
        Intent i = new Intent(getBaseContext(),
                maintainance_activity.class);
        startActivity(i);
        finish();
    }

    /**
     * REASON_DB carries the cause: 1 invalid account, 2 invalid installer, 3 an error message
     * containing authenticated.
     */
    public void LoadUnautorizedActivity(int errorId) {
        Intent i = new Intent(getBaseContext(),
                unauthorized_activity.class);
        i.putExtra("REASON_DB", errorId);
        startActivity(i);
        finish();
    }

    // convert from bitmap to byte array
    public static byte[] getBytes(Bitmap bitmap) {
        // Returns null for a null bitmap, which BitmapFactory.decodeStream yields when it cannot
        // decode the download; otherwise the PNG bytes go to UpdateADImage.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Update opens this package's page in the store app; if no app handles market links, the
        // web store page opens instead.
        if (v == layoutbtnUpdate || v == btnUpdate) {
            final Uri uri = Uri
                    .parse("market://details?id=com.quavevex.medapps.auscultation");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of the back stack once the user leaves it, and
            // the other two flags open it in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Intent internetIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.quavevex.medapps.auscultation"));
                startActivity(internetIntent);
            }
        } else if (v == layoutbtnLater || v == btnLater) {
            // skipUpdate is set before GetIAPLst runs again, so that request sends skip_update=1
            // and its handler goes past the update flag.
            skipUpdate = true;
            updateDialog.dismiss();
            SetInfo(getResources().getString(R.string.synchronizing));
            GetIAPLst();
        }
    }

    /**
     * Uses the active network's connected state; no active network counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Ignores the argument and checks the network itself; each call made while connected restarts
     * LoadData and the whole chain.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isNetworkAvailable()) {
            LoadData();
        } else {
            SetInfo(getResources().getString(R.string.check_connection));
        }
    }

    /**
     * Posts a notification on the default channel. A non-empty link makes a tap open it through
     * ACTION_VIEW and dismiss the notification; without a link the notification has no tap action.
     */
    private void showNotification(int noti_id, String title, String description, String link) {

        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder;
        if (link != null && link.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(link));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.main_logo)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        } else {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.main_logo)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri);

        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

// Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a registered channel; creating one with an
            // existing id does not add a second, so repeating this for each notification leaves
            // one channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // noti_id is the notification id, so a repeated id updates the notification already shown
        // instead of adding one.
        notificationManager.notify(noti_id, notificationBuilder.build());
    }

    /**
     * Stores the ad timeout under TIMEOUT; called once for each ad entry.
     */
    private void SetTimeout(int timeout) {
        SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("TIMEOUT",timeout);
        editor.commit();
    }
    /**
     * PREMIUM and PURCHASED are overwritten by each valid GET_ALLINFO reply.
     */
    private void SetPremium(Boolean isPremium){
        SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PREMIUM",isPremium);
        editor.commit();
    }

    private void SetPurchased(Boolean isPurchased){
        SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PURCHASED",isPurchased);
        editor.commit();
    }

    /**
     * Kept only in static AppConfig fields, so these offer values are not written to preferences.
     */
    private void SetPurchaseIAP(String purchase_iap) {
        AppConfig.PURCHASE_IAP = purchase_iap;
    }

    private void SetDiscount(int discount) {
        AppConfig.DISCOUNT = discount;
    }
    /**
     * Both hashes default to 0 when never stored.
     */
    private int GetClientHash(){
        SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getInt("CLIENT_HASH", 0);
    }
    private int GetClientAdzHash(){
        SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getInt("CLIENT_ADZ_HASH", 0);
    }
    private void SetClientHash(int hash){
        SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CLIENT_HASH",hash);
        editor.commit();
        Log.e("client hash set",String.valueOf(hash));
    }
    /**
     * Written after a finished ad download, when no download is needed, or as 0 after a failed ad
     * load in LoadMainAdvertiesement.
     */
    private void SetClientAdzHash(int hash){
        SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CLIENT_ADZ_HASH",hash);
        editor.commit();
        Log.e("client hash set",String.valueOf(hash));
    }

    /**
     * REG_COUNTRY from default preferences, or NA when absent.
     */
    private String GetCountry() {
        SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getString("REG_COUNTRY", "NA");
    }
    private void OnSuccess() {
        LoadMainActivity();

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }

    /**
     * Background task that fetches the position-1 ad image for the current language, stores it as
     * PNG bytes and then saves server_adz_hash. Any failure skips the hash write, so the next
     * start still sends the old ad hash.
     */
    private class GetAdz extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            Log.e("TAG", "Start downloading images from server");
            // The language list holds only the current language and position is fixed at 1, so
            // only the main ad image is fetched.
            String[] languageCodes = {AppConfig.LANGUAGE_CODE};
            int position = 1;
            try {
                //Download advertisement from server
                for (int index = 0;index < languageCodes.length; index++) {
                    String imageUrl = appDAO.GetImageUrl(languageCodes[index], position);
                    // An NA or empty URL skips the download but still saves the hash below.
                    if(!imageUrl.equals("NA") && imageUrl.length() != 0) {
                        try {
                            URL url = new URL(imageUrl);
                            Log.e("imageurl",imageUrl);
                            Bitmap bmp;
                            // try-with-resources closes the stream even when decoding throws.
                            try (InputStream in = url.openConnection().getInputStream()) {
                                bmp = BitmapFactory.decodeStream(in);
                            }
                            appDAO.UpdateADImage(languageCodes[index], position, getBytes(bmp));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            // Rethrowing sends each failure to the outer catch, which skips
                            // SetClientAdzHash.
                            throw e;
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        } catch (Exception e){
                            e.printStackTrace();
                            throw  e;
                        }
                    }
                    // Runs on the background thread and uses server_adz_hash as set by the reply
                    // handler before execute() was called.
                    SetClientAdzHash(server_adz_hash);
                    Log.e("TAG", "===>New hash updated to database ");
                }
            } catch (Exception e) {
                Log.e("TAG", "===>Exception throws. while downloding images." + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }


    }
}
