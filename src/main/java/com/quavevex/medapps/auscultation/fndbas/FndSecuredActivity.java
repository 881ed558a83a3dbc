/*
 * Runs the startup gate: a chain of server calls and a billing check that decides whether the app
 * may open and with which settings. onCreate starts the chain with a SERVER_UP request. Each reply
 * comes back through the onInvoke callbacks, keyed by its tag: SERVER_UP leads to GET_BASICINFO,
 * which leads to the billing query, which leads to GET_ALLINFO. The last step fills FndConfig and
 * the stored account state, then hands off to the subclass's LaunchMainActivity. Along the way the
 * chain can stop at update, suspended, unauthorized or suspicious dialogs. The skipUpdate,
 * ackPurchase and IAPLst fields carry state between the steps.
 */
package com.quavevex.medapps.auscultation.fndbas;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.fndbas.objects.FndCustomMessage;
import com.quavevex.medapps.auscultation.fndbas.objects.FndResolution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Subclasses supply only the app-specific sync and the main-screen launch; the whole check
 * sequence lives here and starts itself in onCreate.
 */
public abstract class FndSecuredActivity extends FndActivity implements View.OnClickListener, PurchasesUpdatedListener {

    private static final String TAG = "FndSecuredActivity";
    /**
     * A new client is built on each ValidatePurchase call, so a second pass replaces the previous
     * reference.
     */
    private BillingClient billingClient;
    /**
     * In-app product names that the GET_BASICINFO reply accepts. The list is never cleared, so a
     * repeated basic-info pass appends the names again. Duplicates only repeat the membership test
     * in the purchase loop.
     */
    private List<String> IAPLst = new ArrayList<>();
    /**
     * ackPurchase comes from the GET_BASICINFO reply, and when true the purchase query ignores
     * unacknowledged purchases. skipUpdate is set by the Later button, sent to the server as
     * skip_update, and blocks the update dialog from showing again.
     */
    private boolean ackPurchase = false, skipUpdate = false;
    /**
     * Kept as fields because the anonymous button listeners dismiss them after the creating method
     * has returned.
     */
    Dialog unauthorizedDialog, appUpdateDialog;
    /**
     * Protected for subclasses; this class only looks it up and never writes to it.
     */
    protected TextView txtInfo;

    /**
     * Called only when the GET_ALLINFO reply has sync set. Returning true stores server_hash and
     * launches the main screen. Returning false ends the chain with no launch and no dialog.
     */
    protected abstract boolean SyncAppSpecificContent(JSONObject resp) throws JSONException;
    /**
     * Final step of the chain, reached only from a valid GET_ALLINFO reply that needs no update
     * dialog.
     */
    protected abstract void LaunchMainActivity();


    /**
     * Does nothing; every button in the dialogs below gets its own anonymous listener instead.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * The layout must be set before txtInfo can be found, and LaunchApp needs no view, so it runs
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fnd_secured_layout);

        txtInfo = findViewById(R.id.txtInfo);
        Log.d(TAG, "Init_IAP");
        // Starts the asynchronous chain; nothing else is triggered from onCreate.
        LaunchApp();
    }


    /**
     * Sends only the version code so the server can report whether the service is up. The answer
     * arrives under the tag SERVER_UP.
     */
    private void LaunchApp() {

        // Each request method checks connectivity first and shows the no-connection dialog instead
        // of sending, which stops the chain at that step.
        if (isNetworkAvailable()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("version_code", String.valueOf(GetAppVersionCode()));
            InvokeServer("SERVER_UP", FndConfig.URL_SERVICE_AVAILABLE, params);
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * Second step, reached from a successful SERVER_UP reply or from the Later button of the
     * update dialog. It identifies the build, install source, device and language.
     */
    private void GetBasicInfo() {

        if (isNetworkAvailable()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("version", String.valueOf(GetAppVersion()));
            params.put("version_code", String.valueOf(GetAppVersionCode()));
            params.put("installer", GetInstallerId());
            params.put("device", GetDeviceName());
            params.put("os", android.os.Build.VERSION.RELEASE);
            params.put("language", FndConfig.LANGUAGE_CODE);
            // After the user picks Later this sends "1", so the reply is processed without
            // reopening the update dialog.
            params.put("skip_update", skipUpdate ? "1" : "0");
            InvokeServer("GET_BASICINFO", FndConfig.URL_GET_INFO, params);
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * Final request, called from the billing callbacks with either the matching purchase or null.
     * The "tag" entry duplicates the request tag inside the body as well.
     */
    private void GetAllInfo(Purchase purchase) {

        if (isNetworkAvailable()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tag", "GET_ALLINFO");
            params.put("version", String.valueOf(GetAppVersion()));
            params.put("version_code", String.valueOf(GetAppVersionCode()));
            params.put("client_hash", String.valueOf(GetClientHash()));
            params.put("client_adz_hash", String.valueOf(GetClientAdzHash()));
            params.put("skip_update", skipUpdate ? "1" : "0");
            params.put("device", GetDeviceName());
            params.put("os", android.os.Build.VERSION.RELEASE);
            // An empty stored promo code is sent as "0". Any other code is sent unchanged.
            params.put("promocode", GetPromoCode().equals("") ? "0" : GetPromoCode());
            params.put("country", regDAO.GetCountry());
            params.put("language", FndConfig.LANGUAGE_CODE);

            // With no qualifying purchase, all six purchase fields are still sent, as empty
            // strings, so the request always carries the same keys.
            if (purchase == null) {
                params.put("payload", "");
                params.put("order_id", "");
                params.put("sku", "");
                params.put("package", "");
                params.put("token", "");
                params.put("signature", "");
            } else {
                // The payload field carries the registered email, not a value read from the
                // purchase.
                params.put("payload", regDAO.GetEmail());
                params.put("order_id", purchase.getOrderId());
                // Sends the string form of the whole product list, not a single product id.
                params.put("sku", String.valueOf(purchase.getProducts()));
                params.put("package", purchase.getPackageName());
                params.put("token", purchase.getPurchaseToken());
                params.put("signature", purchase.getSignature());
            }

            InvokeServer("GET_ALLINFO", FndConfig.URL_GET_INFO, params);
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * Third step, reached only when every iapLst entry parsed. It connects to Play Billing, looks
     * for a completed purchase of a listed product, and forwards the result to GetAllInfo.
     */
    private void ValidatePurchase() {

        if (isNetworkAvailable()) {
            // The activity is registered as the purchases listener, but its onPurchasesUpdated is
            // empty, so only the query below drives the flow.
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(FndSecuredActivity.this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult _billingResult) {
                    // When setup does not return OK, none of the branches here calls GetAllInfo.
                    if (_billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        // A client that reports setup OK but is not ready still moves on, with no
                        // purchase.
                        if (billingClient.isReady()) {

                            //check all previous IAP using Play Market
                            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                                    new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(BillingResult _billingResult, List<Purchase> _purchases) {

                                            // A failed query or a null list falls through to
                                            // GetAllInfo(null) at the end.
                                            if ((_billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (_purchases != null)) {

                                                for (Purchase purchase: _purchases) {

                                                    // When the server asked for acknowledged purchases
                                                    // only, an unacknowledged purchase is skipped even
                                                    // if it matches a listed product.
                                                    if (!purchase.isAcknowledged() && ackPurchase)
                                                        continue;

                                                    // A purchase qualifies when any of its products is
                                                    // in IAPLst and its state is PURCHASED. A pending
                                                    // purchase of a listed product does not qualify.
                                                    for (int i = 0; i < IAPLst.size(); i++) {
                                                        if (purchase.getProducts().contains(IAPLst.get(i))) {
                                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                                GetAllInfo(purchase);
                                                                // Returning here sends GET_ALLINFO once, for the
                                                                // first qualifying purchase in query order, and
                                                                // skips the null call below.
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Reached when no purchase qualified, including an
                                            // empty list.
                                            GetAllInfo(null);
                                        }
                                    });
                        } else {
                            GetAllInfo(null);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A dropped billing connection still lets the chain finish, as if nothing had
                    // been purchased.
                    GetAllInfo(null);
                    Log.e(TAG, "onBillingServiceDisconnected");
                }
            });
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so one of its buttons must end it.
     * When mandatory is greater than 0, Exit replaces Later and no path continues the chain. For
     * example, mandatory 1 shows only Update and Exit.
     */
    protected void ShowAppUpdateDialog(String version, int mandatory) {

        appUpdateDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        appUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        appUpdateDialog.setCancelable(false);
        appUpdateDialog.setCanceledOnTouchOutside(false);

        appUpdateDialog.setContentView(R.layout.fnd_dlg_appupdate_layout);
        appUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        GifImageView gifImageView = appUpdateDialog.findViewById(R.id.gifImageView);
        TextView txtTopic = appUpdateDialog.findViewById(R.id.txtTopic);
        TextView txtContent = appUpdateDialog.findViewById(R.id.txtContent);

        txtContent.setText(getResources().getString(R.string.fnd_appupdate, getResources().getString(R.string.fnd_app_name), version));
        Button btnUpdate = appUpdateDialog.findViewById(R.id.fnd_btnUpdate);
        Button btnUpdateLater = appUpdateDialog.findViewById(R.id.fnd_btnUpdateLater);
        Button btnExit = appUpdateDialog.findViewById(R.id.fnd_btnExit);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tries the store app's market URI first; if no activity handles it, the web store
                // page opens instead. The dialog stays open after the store is launched.
                Uri uri = Uri.parse("market://details?id=" + FndSecuredActivity.this.getResources().getString(R.string.fnd_package_name));
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + FndSecuredActivity.this.getResources().getString(R.string.fnd_package_name))));
                }
            }
        });

        if (mandatory > 0) {
            btnUpdateLater.setVisibility(View.GONE);
            btnExit.setVisibility(View.VISIBLE);
            txtTopic.setText(getResources().getString(R.string.fnd_app_update_required_topic));
            gifImageView.setImageResource(R.drawable.fnd_app_update_required_gif);
        }
        else {
            btnUpdateLater.setVisibility(View.VISIBLE);
            btnExit.setVisibility(View.GONE);
            txtTopic.setText(getResources().getString(R.string.fnd_app_update_available_topic));
            gifImageView.setImageResource(R.drawable.fnd_app_update_gif);
        }

        btnUpdateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag before GetBasicInfo matters: the request sends skip_update=1,
                // and both update checks in onInvokeSuccess are then bypassed. The chain restarts
                // from the basic-info step even when the dialog came from a GET_ALLINFO reply.
                skipUpdate = true;
                appUpdateDialog.dismiss();
                GetBasicInfo();
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUpdateDialog.dismiss();
                // Exit ends this activity without reaching LaunchMainActivity.
                finish();
            }
        });

        // Skips showing when the activity is already finishing, since a reply can arrive after
        // finish().
        if(!isFinishing())
            appUpdateDialog.show();
    }

    /**
     * The type selects the dialog: 1 is a suspended account (Exit and Contact), 2 is an
     * unauthorized app (Exit only), and 3 is suspicious use (Sign in and Contact, with the
     * installer text shown). Any other value leaves the layout's default visibility and texts.
     */
    protected void ShowUnauthorizedDialog(String installer, int type) {

        unauthorizedDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        unauthorizedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        unauthorizedDialog.setCancelable(false);
        unauthorizedDialog.setCanceledOnTouchOutside(false);

        unauthorizedDialog.setContentView(R.layout.fnd_dlg_unauthorized_layout);
        unauthorizedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        GifImageView gifImageView = unauthorizedDialog.findViewById(R.id.gifImageView);
        TextView txtTopic = unauthorizedDialog.findViewById(R.id.txtTopic);
        TextView txtContent = unauthorizedDialog.findViewById(R.id.txtContent);
        Button btnExit = unauthorizedDialog.findViewById(R.id.fnd_btnExit);
        Button btnSignin = unauthorizedDialog.findViewById(R.id.fnd_btnSignin);
        Button btnContact = unauthorizedDialog.findViewById(R.id.fnd_btnContact);

        if (type == 1) //suspended Account
        {
            btnExit.setVisibility(View.VISIBLE);
            btnSignin.setVisibility(View.GONE);
            btnContact.setVisibility(View.VISIBLE);
            txtTopic.setText(getResources().getString(R.string.fnd_suspended_topic));
            txtContent.setText(getResources().getString(R.string.fnd_suspended));
            gifImageView.setImageResource(R.drawable.fnd_account_suspended_gif);
        } else if (type == 3) //suspicious
        {
            // Type 3 hides Exit, so leaving means signing in again or contacting support.
            btnExit.setVisibility(View.GONE);
            btnSignin.setVisibility(View.VISIBLE);
            btnContact.setVisibility(View.VISIBLE);
            txtTopic.setText(getResources().getString(R.string.fnd_suspicious_topic));
            txtContent.setText(getResources().getString(R.string.fnd_suspicious, installer));
            gifImageView.setImageResource(R.drawable.fnd_suspicious_gif);
        } else if (type == 2) //Unauthorized
        {
            btnExit.setVisibility(View.VISIBLE);
            btnSignin.setVisibility(View.GONE);
            btnContact.setVisibility(View.GONE);
            txtTopic.setText(getResources().getString(R.string.fnd_unauthorized_topic));
            txtContent.setText(getResources().getString(R.string.fnd_unauthorized));
            gifImageView.setImageResource(R.drawable.fnd_unauthorized_app_gif);
        }

        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unauthorizedDialog.dismiss();

                // Clears the stored registration before opening the login screen with SIGNOUT set,
                // then finishes, so this activity is not left on the back stack.
                regDAO.ClearRegistration();
                Intent mainIntent = new Intent(FndSecuredActivity.this, FndLoginActivity.class);
                mainIntent.putExtra("SIGNOUT", true);
                startActivity(mainIntent);
                finish();
            }
        });

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unauthorizedDialog.dismiss();
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
                // The subject joins the dialog's current topic with the registered email, so
                // support can tell which case and account sent it.
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, txtTopic.getText() + " - " + regDAO.GetEmail());
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                FndSecuredActivity.this.startActivity(Intent.createChooser(emailIntent, ""));
                // The activity finishes right after the chooser starts, so returning from the mail
                // app does not resume the check.
                finish();
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unauthorizedDialog.dismiss();
                finish();
            }
        });

        if(!isFinishing())
            unauthorizedDialog.show();
    }

    /**
     * Asks Firebase Dynamic Links to shorten a long link built from FndConfig.FIREBASE_SHARE_LINK,
     * the referral code and "&apn=" plus the package name. The result lands in
     * FndConfig.SHARE_LINK.
     */
    protected  void GenerateReferralLink(String referralCode)
    {
        String sharelink = FndConfig.FIREBASE_SHARE_LINK +referralCode+ "&apn=" + getPackageName();
        Log.e("mainactivity", "sharelink - "+sharelink);
        // The shortening is asynchronous, and GET_ALLINFO goes on to launch the main screen
        // without waiting, so SHARE_LINK may still hold its old value at that moment.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(sharelink))
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            FndConfig.SHARE_LINK = task.getResult().getShortLink().toString();

                        } else {
                            Log.e("main", " error " + task.getException());
                            // On failure the share link falls back to the store page for this
                            // package, so SHARE_LINK is set on either outcome.
                            FndConfig.SHARE_LINK =  "https://play.google.com/store/apps/details?id=" + FndSecuredActivity.this.getResources().getString(R.string.fnd_package_name);
                        }
                    }
                });
    }

    /**
     * Moves the chain forward for each tag, after the parent class has handled the reply. A
     * missing key in the JSON makes getBoolean, getInt or getString throw, and that exception
     * leaves this method unless a local catch covers it.
     */
    @Override
    protected void onInvokeSuccess(String tag, JSONObject response) throws JSONException {
        super.onInvokeSuccess(tag, response);

        switch (tag) {
            case "SERVER_UP":
                Log.d(TAG, "SERVER_UP");

                // The server is up, so the next request goes out.
                GetBasicInfo();
                break;

            case "GET_BASICINFO":
                Log.d(TAG, "GET_BASICINFO");

                // valid_installer is checked first. A false value shows the unauthorized-app
                // dialog (type 2) without looking at valid. A true valid_installer with a false
                // valid shows the suspended dialog (type 1).
                if (response.getBoolean("valid_installer")) {
                    if (response.getBoolean("valid")) {

                        // Stored before any branch so it applies once ValidatePurchase queries
                        // purchases.
                        ackPurchase = response.getBoolean("ack");

                        // An update reply stops here until the user answers the dialog. Later
                        // restarts from GetBasicInfo, and Exit ends the activity.
                        if (response.getBoolean("update") && !skipUpdate)
                            ShowAppUpdateDialog(response.getString("version"), response.getInt("mandatory"));
                        else {

                            // Stays true only if every iapLst entry yields a name. One bad entry
                            // is skipped with a stack trace, but it also blocks ValidatePurchase.
                            boolean _completed =  true;
                            JSONArray array = response.getJSONArray("iapLst");
                            for (int i = 0; i < array.length(); i++) {

                                try {
                                    JSONObject obj = array.getJSONObject(i);
                                    IAPLst.add(obj.getString("name"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    _completed = false;
                                }
                            }

                            try
                            {
                                // Only the first resolution entry is used. Any parse error here is
                                // only logged and does not stop the purchase check.
                                JSONArray slutionArray = response.getJSONArray("resolutionLst");

                                if(slutionArray.length() > 0) {

                                    JSONObject obj = slutionArray.getJSONObject(0);
                                    FndConfig.RESOLUTION = new FndResolution(obj.getInt("id"), obj.getString("subject"), obj.getString("message"), obj.getString("resolution"),
                                            obj.getInt("resolved"));
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // A false value ends the chain here, with no GET_ALLINFO request and
                            // no dialog.
                            if(_completed)
                                ValidatePurchase();
                        }
                    } else
                        ShowUnauthorizedDialog("", 1);//Reason Suspended Account
                } else
                    ShowUnauthorizedDialog("", 2);//Reason UnAuthorized App

                break;

            case "GET_ALLINFO":
                Log.d(TAG, "GET_ALLINFO");

                // A false valid shows the suspended-account dialog (type 1); a true value applies
                // the server settings below before anything else is decided.
                if (response.getBoolean("valid")) {
                    // Read ad flags and other app settings
                    SetAppOpenAd(response.getBoolean("admobAppOpen"));
                    FndConfig.ADMOB_BANNER = response.getBoolean("admobBanner");
                    FndConfig.ADMOB_REWARDS = response.getBoolean("admobRewards");
                    FndConfig.ADMOB_INTERSTITIAL = response.getBoolean("admobInterstitial");
                    FndConfig.ADMOB_NATIVE = response.getBoolean("admobNative");
                    FndConfig.ADMOB_NATIVE_INTERVAL = response.getInt("admobNativeInterval");

                    FndConfig.GOOGLE_REVIEW_ENABLED = response.getBoolean("googleReview");
                    FndConfig.LOGINS_FOR_RATE_APP = response.getInt("loginsForRateApp");
                    FndConfig.APP_BOTTOM_BANNER = response.getBoolean("appBottomBanner");
                    FndConfig.SS_ENABLED = response.getBoolean("ssenabled");

                    boolean isUpdate = response.getBoolean("update");
                    boolean isPurchased = response.getBoolean("purchased");
                    boolean isPremium = response.getBoolean("premium");
                    FndConfig.REFERRAL_PROGRAM = response.getBoolean("referral_program");
                    FndConfig.VIDEO_PROGRAM = response.getBoolean("video_program");
                    FndConfig.REFERALL_CODE = response.getString("referral_code");
                    FndConfig.REFERRER_COUNT = response.getInt("referrer_count");
                    // Triggered before the update decision, so the link is requested even if an
                    // update dialog follows.
                    GenerateReferralLink(FndConfig.REFERALL_CODE);

                    FndConfig.CURRENT_TOKENS = response.getInt("current_tokens");
                    FndConfig.REWARD_AD_TOKENS = response.getInt("reward_ad_tokens");
                    FndConfig.REWARD_REFERRER_TOKENS = response.getInt("referrer_tokens");
                    FndConfig.FREE_PREMIUM_DAYS = response.getInt("free_premium_days");
                    FndConfig.FREE_PREMIUM_TOKENS = response.getInt("free_premium_tokens");
                    FndConfig.LOAD_REWARD_AD = response.getBoolean("load_reward_ad");

                    // Premium and purchased are stored separately. Purchase offer data is stored
                    // only when not purchased, so a purchased reply leaves the earlier offer
                    // values untouched.
                    SetPremium(isPremium);
                    SetPurchased(isPurchased);
                    if(!isPurchased) {
                        SetPurchaseIAP(response.getString("purchase_iap"));
                        SetPurchaseDiscount(response.getInt("discount"));
                    }

                    // The same update rule as the basic-info step. After Later, skipUpdate is true
                    // and this reply goes on toward launching.
                    if (isUpdate && !skipUpdate) {
                        ShowAppUpdateDialog(response.getString("version"), response.getInt("mandatory"));
                    } else {
                        Log.d(TAG, "No New Update available");

                        // Read before the message loop, so a failure while parsing messages does
                        // not change whether sync runs.
                        boolean isSyncNeeded = response.getBoolean("sync");

                        // Read the first custom message that should be shown
                        try {
                            // Picks at most one custom message. For example, id 7 with onetime 1
                            // that was already shown is skipped, and a following id 8 with onetime
                            // 0 is chosen even if shown before. The try covers only this loop, so
                            // a bad entry stops the scan but the launch still happens.
                            JSONArray array = response.getJSONArray("customMsgLst");

                            for (int i = 0; i < array.length(); i++) {

                                JSONObject obj = array.getJSONObject(i);

                                // The test is (not shown and onetime is 1) or onetime is 0. Any
                                // other onetime value skips the message whatever its shown state.
                                if (((!IsMessageShwon(obj.getInt("id")) && obj.getInt("onetime") == 1) || (obj.getInt("onetime") == 0)))
                                {
                                    // Recorded as shown even for repeatable messages, and before
                                    // the message object is built.
                                    SetShownMsgIds(obj.getInt("id"));
                                    Log.e("CUSTOM_MESSAGE", obj.getInt("id")+"  is ready to show");
                                    // A resource flag picks tablet_height or mobile_height as the
                                    // message's last argument; every other field is read the same
                                    // way in both branches.
                                    boolean _tablet =  getResources().getBoolean(R.bool.isTabletForCustomMsg);
                                    if(_tablet)
                                    {
                                        FndConfig.CUSTOM_MESSAGE = new FndCustomMessage(obj.getString("content"), obj.getInt("btn_ok"),
                                                obj.getInt("btn_cancel"), obj.getInt("btn_explore"), obj.getInt("btn_premium"), obj.getInt("btn_visit"),
                                                obj.getInt("btn_download"), obj.getInt("btn_invite"), obj.getInt("case_subcase_id"), obj.getString("iap"), obj.getString("navigate_url"),obj.getInt("tablet_height"));


                                    }
                                    else
                                    {
                                        FndConfig.CUSTOM_MESSAGE = new FndCustomMessage(obj.getString("content"), obj.getInt("btn_ok"),
                                                obj.getInt("btn_cancel"), obj.getInt("btn_explore"), obj.getInt("btn_premium"), obj.getInt("btn_visit"),
                                                obj.getInt("btn_download"), obj.getInt("btn_invite"), obj.getInt("case_subcase_id"), obj.getString("iap"), obj.getString("navigate_url"),obj.getInt("mobile_height"));
                                    }
                                    // Stops at the first eligible message, so earlier entries in
                                    // customMsgLst take priority.
                                    break;
                                }
                                else
                                    Log.e("CUSTOM_MESSAGE", obj.getInt("id")+"  is already shown");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (isSyncNeeded) {
                            Log.d(TAG, "Data sync needed");

                            // The new client hash is saved only after the subclass reports a
                            // successful sync, so a failed sync sends the old hash again on the
                            // next GET_ALLINFO.
                            if (SyncAppSpecificContent( response)) {
                                SetClientHash( response.getInt("server_hash"));
                                LaunchMainActivity();
                            }
                        }
                        else
                            LaunchMainActivity();
                    }
                } else
                    ShowUnauthorizedDialog("", 1);//Reason Suspended Account

                break;

            default:
                break;
        }
    }

    /**
     * Handles replies that the parent class reports as unsuccessful. SERVER_UP shows the
     * server-down dialog with argument 1. The two info tags react only when error_msg contains
     * "authenticated", and every other tag goes to the parent.
     */
    @Override
    protected void onInvokeUnsuccess( String tag,  JSONObject response) throws JSONException {
        switch (tag) {
            case "SERVER_UP":
                Log.d(TAG, "Init_IAP Unsuccess");
                ShowServerdownDialog(1);
                break;

            case "GET_BASICINFO":
            case "GET_ALLINFO":

                String errorMsg = response.getString("error_msg");
                Log.e(TAG, "Error: " + errorMsg);

                // Any other error message on these tags is only logged, and the chain stops with
                // nothing shown.
                if (errorMsg.contains("authenticated"))
                    ShowUnauthorizedDialog(response.getString("device"), 3);//Reason Suspicious

                break;
            default:
                super.onInvokeUnsuccess( tag,  response);
                break;
        }
    }

    /**
     * An exception on SERVER_UP shows the server-down dialog with argument 0, while the two info
     * tags only print the stack trace and leave the screen as it is.
     */
    @Override
    protected void onInvokeException( String tag, Exception e) {
        switch (tag) {
            case "SERVER_UP":
                Log.d(TAG, "Init_IAP Unsuccess");
                ShowServerdownDialog(0);
                break;

            case "GET_BASICINFO":
            case "GET_ALLINFO":

                e.printStackTrace();
                break;
            default:
                super.onInvokeException( tag,  e);
                break;
        }
    }

    /**
     * A transport error on SERVER_UP shows the server-down dialog with argument 0, as an exception
     * does.
     */
    @Override
    protected void onInvokeErrorResponse(String tag, VolleyError error) {
        switch (tag) {
            case "SERVER_UP":
                Log.d(TAG, "Init_IAP Unsuccess");
                ShowServerdownDialog(0);
                break;

            case "GET_BASICINFO":
            case "GET_ALLINFO":
                // An error response on either info tag is dropped without a log, so the chain
                // stops silently at that step.
                break;
            default:
                super.onInvokeErrorResponse( tag,  error);
                break;
        }
    }

    /**
     * Left empty. Purchase results that arrive through this listener do not send GET_ALLINFO,
     * because only the query in ValidatePurchase does.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }
}
