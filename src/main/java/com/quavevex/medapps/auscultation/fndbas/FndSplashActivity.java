/*
 * Splash screen that waits about three seconds, may show an app-open ad, then sends an "APP_INIT"
 * request and either opens the login screen or shows one server-sent message. When nothing is
 * purchased, app-open ads are on and the network is up, it fetches an ad and a timer checks for it
 * each second. Otherwise a Handler calls LaunchApp after 3000 ms. The request's outcome comes back
 * through the onInvoke* callbacks, matched by the "APP_INIT" ID: success may open a WebView
 * message dialog, and each failure path shows a server-down dialog.
 */
package com.quavevex.medapps.auscultation.fndbas;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.fndbas.objects.FndCustomMessage;
import com.quavevex.medapps.auscultation.fndbas.util.AppOpenManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FndSplashActivity extends FndActivity {
    CountDownTimer countDownTimer;
    AppOpenManager appOpenManager;
    Dialog customDialog;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fnd_splash_layout);
        if (!GetPurchased() && GetAdmobAppOpen() && isNetworkAvailable()) {
            // IS_TABLET is only set on this ad path, not on the plain-delay path below.
            FndConfig.IS_TABLET = getResources().getBoolean(R.bool.isTablet);
            appOpenManager = new AppOpenManager(this);
            appOpenManager.fetchAd(getResources().getString(R.string.admob_app_open_ad));
            // Runs for 3000 ms and ticks every 1000 ms, so the ad is checked about once a second.
            // Cancelling the timer after showing the ad keeps onFinish from also calling
            // LaunchApp.
            countDownTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long l) {
                    if(AppOpenManager.adsisLoaded()){
                        appOpenManager.showAdIfAvailable();
                        countDownTimer.cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // At the three-second mark, a missing ad means launching straight away. An ad
                    // that loaded since the last tick is shown instead.
                    if(AppOpenManager.adsisLoaded()==false) {
                        LaunchApp();
                    }
                    else{
                        appOpenManager.showAdIfAvailable();
                        countDownTimer.cancel();
                    }
                }
            }.start();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LaunchApp();
                }
            }, 3000);
        }
    }

    /**
     * Needs the ad branch of onCreate to have created the timer, since countDownTimer stays null
     * on the plain-delay path.
     */
    public void stopCountdown() {
        countDownTimer.cancel();
    }


    public void LaunchApp() {

            // Sends "APP_INIT" to the registration URL with an empty parameter map. The reply
            // reaches onInvokeSuccess or one of the failure callbacks under that same request ID.
            if (isNetworkAvailable())
                InvokeServer("APP_INIT", FndConfig.URL_REGISTRATION, new HashMap<String, String>());
            else
                showNoConnectionDialog();
    }

    @Override
    protected void onInvokeSuccess(String RequestID, JSONObject Details) throws JSONException {

        switch (RequestID) {
            case "APP_INIT":
                FndCustomMessage EmergencyMessage = null;
                try {
                    // Scans "customMsgLst" in order and keeps only the first message that
                    // qualifies. If any field is missing, the JSONException is caught and only
                    // messages picked before the error count.
                    JSONArray yourArray = Details.getJSONArray("customMsgLst");
                    for (int i = 0; i < yourArray.length(); i++) {
                        JSONObject obj = yourArray.getJSONObject(i);
                        // Qualifies when "onetime" is 0, or when it is 1 and its id is not yet
                        // recorded as shown. The id is recorded before the dialog is built, so a
                        // one-time message counts as shown even if its page later fails to load.
                        if (IsMessageShwon(obj.getInt("id")) == false && obj.getInt("onetime") == 1 || obj.getInt("onetime") == 0) {
                            SetShownMsgIds(obj.getInt("id"));
                            Log.e("CUSTOM_MESSAGE", obj.getInt("id") + "  is ready to show");
                            // A boolean resource chooses between the server's "tablet_height" and
                            // "mobile_height" for the dialog height. All other fields are the same
                            // in both branches.
                            if (getResources().getBoolean(R.bool.isTabletForCustomMsg))
                                EmergencyMessage = new FndCustomMessage(obj.getString("content"), obj.getInt("btn_ok"), obj.getInt("btn_cancel"), obj.getInt("btn_explore"), obj.getInt("btn_premium"), obj.getInt("btn_visit"), obj.getInt("btn_download"), obj.getInt("btn_invite"), obj.getInt("case_subcase_id"), obj.getString("iap"), obj.getString("navigate_url"), obj.getInt("tablet_height"));
                            else
                                EmergencyMessage = new FndCustomMessage(obj.getString("content"), obj.getInt("btn_ok"), obj.getInt("btn_cancel"), obj.getInt("btn_explore"), obj.getInt("btn_premium"), obj.getInt("btn_visit"), obj.getInt("btn_download"), obj.getInt("btn_invite"), obj.getInt("case_subcase_id"), obj.getString("iap"), obj.getString("navigate_url"), obj.getInt("mobile_height"));
                            break;
                        }
                        // Reached for every entry that did not qualify, because the qualifying
                        // entry breaks out of the loop first.
                        Log.e("CUSTOM_MESSAGE", obj.getInt("id") + "  is already shown");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With no message selected, the login screen opens right away and this activity's
                // intent extras are passed on.
                if (EmergencyMessage == null)
                    LaunchActivity(FndLoginActivity.class, getIntent().getExtras());
                else
                    ShowCustomDialog(EmergencyMessage);

                break;
            default:
                super.onInvokeSuccess(RequestID, Details);
                break;


        }
    }

    protected void ShowCustomDialog(final FndCustomMessage EmergencyMsg) {
        // The dialog cannot be cancelled by back or by an outside touch. It closes only through
        // the OK button or a load error.
        customDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setContentView(R.layout.fnd_dlg_custom_message_layout);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window dialogWindow = customDialog.getWindow();

        if (dialogWindow != null) {
            //Setting the height and width for dialog
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogWindow.getAttributes());

            // On phones the width is 90% of the screen, e.g. 1080 px wide gives 972 px. On tablets
            // it wraps its content.
            if (!isTablet)
                lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            else
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // A height of 0 means wrap content. A height smaller than the screen is used as is,
            // e.g. 800 on a 1920 px screen gives 800. A height of 2000 on that screen falls back
            // to wrap content.
            if (EmergencyMsg.GetHeight() == 0) {
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else if (getResources().getDisplayMetrics().heightPixels > EmergencyMsg.GetHeight()) {
                lp.height = EmergencyMsg.GetHeight();
            } else {
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }

            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
        final WebView webview = (WebView) customDialog.findViewById(R.id.webview);
        webview.setLongClickable(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Returning true consumes every long press, so the WebView shows no selection or context
        // menu.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setLongClickable(false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each tapped link inside this same WebView, and returning true stops the
                // default handling.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The dialog is shown only after the page has finished loading. It is skipped if
                // the activity is already finishing, since a dialog cannot be shown on a finishing
                // activity.
                webview.setVisibility(View.VISIBLE);
                if (!isFinishing())
                    customDialog.show();

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl) {

                //Close the dialog if the content fails to load, and go on as without a message
                if (customDialog.isShowing())
                    customDialog.dismiss();
                LaunchActivity(FndLoginActivity.class, getIntent().getExtras());
            }
        });

        if (EmergencyMsg != null) {
            // The message content goes through GetTranslatedContent and is loaded as UTF-8 HTML
            // with no base URL.
            webview.loadDataWithBaseURL(null, FndConfig.GetTranslatedContent(EmergencyMsg.GetContent()), "text/html; charset=utf-8", "utf-8", null);
        }
        Button btnOk = (Button) customDialog.findViewById(R.id.fnd_cust_btnOk);
        Button btnCancel = (Button) customDialog.findViewById(R.id.fnd_cust_btnCancel);
        Button btnExploreCase = (Button) customDialog.findViewById(R.id.fnd_cust_btnExploreCase);
        Button btnGoPremium = (Button) customDialog.findViewById(R.id.fnd_cust_btnGoPremium);
        Button btnVisit = (Button) customDialog.findViewById(R.id.fnd_cust_btnVisit);
        Button btnDownload = (Button) customDialog.findViewById(R.id.fnd_cust_btnDownload);
        Button btnInvite = (Button) customDialog.findViewById(R.id.fnd_cust_btnInvite);

        // The OK, Visit and Download buttons are each shown or hidden by the message's own flags.
        if (EmergencyMsg.GetOK())
            btnOk.setVisibility(View.VISIBLE);
        else
            btnOk.setVisibility(View.GONE);

        if (EmergencyMsg.GetVisit())
            btnVisit.setVisibility(View.VISIBLE);
        else
            btnVisit.setVisibility(View.GONE);

        if (EmergencyMsg.GetDownload())
            btnDownload.setVisibility(View.VISIBLE);
        else
            btnDownload.setVisibility(View.GONE);

        /*Only Ok, visit and download can be shown in splash dialog*/
        btnCancel.setVisibility(View.GONE);
        btnExploreCase.setVisibility(View.GONE);
        btnGoPremium.setVisibility(View.GONE);
        btnInvite.setVisibility(View.GONE);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // OK closes the dialog and ends the splash without opening the login screen.
                finish();
            }         });

        btnVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visit and Download both open the message's single navigate URL.
                NavigateURL(EmergencyMsg.GetURL());
            }      });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigateURL(EmergencyMsg.GetURL());
            } });     }

    @Override
    protected void onInvokeUnsuccess(String RequestID, JSONObject Details) throws JSONException {
        switch (RequestID) {
            case "APP_INIT":
                // The server answered without success, so 1 is passed here. Exceptions and Volley
                // errors below pass 0 instead.
                ShowServerdownDialog(1);
                break;
            default:
                super.onInvokeUnsuccess(RequestID, Details);
                break;


        }
    }

    @Override
    protected void onInvokeException(String RequestID, Exception e) {
        switch (RequestID) {
            case "APP_INIT":
                ShowServerdownDialog(0);
                break;
            default:
                super.onInvokeException(RequestID, e);
                break;
        }
    }

    @Override
    protected void onInvokeErrorResponse(String RequestID, VolleyError e) {
        switch (RequestID) {

            case "APP_INIT":
                ShowServerdownDialog(0);
                break;
            default:
                super.onInvokeErrorResponse(RequestID, e);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed before its delay ends starts nothing more.
        handler.removeCallbacksAndMessages(null);
        // The timer exists only on the ad path, hence the null check.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    protected void onOffline() {
        super.onOffline();
    }

    @Override
    protected void onOnline() {
        super.onOnline();
    }

}
