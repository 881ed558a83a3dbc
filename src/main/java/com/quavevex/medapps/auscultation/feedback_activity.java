/*
 * Feedback screen that takes free text from the user and posts it to the app's server with Volley.
 * A wait dialog stays up until the reply or the error arrives. A click on send first passes a
 * network check and an empty-text check, and only then does SendFeedback build the request. The
 * back image and both cancel controls just finish the activity. The POST body carries the stored
 * email and hash from RegistrationUtilDAO, the tag FEEDBACK and the typed text. When the PURCHASED
 * preference is false, a banner ad is loaded and its load, failure, open and close events are each
 * tallied as an integer counter in the default shared preferences.
 */
package com.quavevex.medapps.auscultation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.fndbas.util.AppController;
import com.quavevex.medapps.auscultation.fndbas.util.LocaleHelper;
import com.quavevex.medapps.auscultation.database.RegistrationUtilDAO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class feedback_activity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = feedback_activity.class.getSimpleName();
    /**
     * Created in onCreate; it supplies the email and hash sent with each feedback request.
     */
    RegistrationUtilDAO regdao;ImageView imgback,imgicon;
    TextView txtHeaderLabel,txtTitle;EditText etxtFeedback;
    RelativeLayout layoutbtnSend;RelativeLayout layoutbtnCancel;
    /**
     * The wait dialog is built in onCreate as non-cancelable, so neither back nor an outside touch
     * dismisses it; only hideDialog closes it, from the response and error callbacks or from
     * onDestroy.
     */
    Button btnSend;Button btnCancel;private ProgressDialog pDialog;
    int fromrate;private AdView mAdView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale for AppConfig.LANGUAGE_CODE before any resource
        // lookup, so the getString calls below resolve against the context LocaleHelper returns
        // for that code.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_layout);
        // The layout's own title row (txtTitle, imgicon, imgback) takes the place of the hidden
        // action bar.
        getSupportActionBar().hide();

        // The completion callback is empty; the ad request further down is issued without waiting
        // for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.feedback));
        imgicon=(ImageView)findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.ic_feedback);
        imgback=(ImageView)findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        pDialog = new ProgressDialog(this,R.style.WaitDialogStyle);
        pDialog.setCancelable(false);pDialog.setCanceledOnTouchOutside(false);

        regdao=new RegistrationUtilDAO(this);
        txtHeaderLabel=(TextView)findViewById(R.id.txtHeaderLabel);
        etxtFeedback=(EditText)findViewById(R.id.etxtFeedback);
        layoutbtnSend=(RelativeLayout)findViewById(R.id.layoutbtnSend);
        layoutbtnCancel=(RelativeLayout)findViewById(R.id.layoutbtnCancel);
        btnSend=(Button)findViewById(R.id.btnSend);
        btnCancel=(Button)findViewById(R.id.btnCancel);
        // Both each button and its surrounding layout are registered, so a tap on either area
        // sends or cancels; onClick tells them apart by view identity.
        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        layoutbtnSend.setOnClickListener(this);
        layoutbtnCancel.setOnClickListener(this);

        mAdView = (AdView) findViewById(R.id.adView);
        // Ads load only when PURCHASED is false; when it is true the AdView stays empty and no
        // listener is attached.
        if (!GetPurchased()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mAdView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    // Each callback reads, increments and commits its own counter; a missing key
                    // starts from 0, so the first loaded ad stores 1.
                    int adsLoaded=prefs.getInt("LOADED",0);
                    ++adsLoaded;editor.putInt("LOADED",adsLoaded);editor.commit();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    // Failure codes 0 to 3 each have a separate counter key; any other code
                    // increments nothing, though the empty edit is still committed below.
                    if(i==0){int adsFail=prefs.getInt("FAIL_0",0);
                        ++adsFail;editor.putInt("FAIL_0",adsFail);}
                    else if(i==1){int adsFail=prefs.getInt("FAIL_1",0);
                        ++adsFail;editor.putInt("FAIL_1",adsFail);}
                    else if(i==2){int adsFail=prefs.getInt("FAIL_2",0);
                        ++adsFail;editor.putInt("FAIL_2",adsFail);}
                    else if(i==3){int adsFail=prefs.getInt("FAIL_3",0);
                        ++adsFail;editor.putInt("FAIL_3",adsFail);}
                    editor.commit();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    int adsOpened=prefs.getInt("OPENED",0);
                    ++adsOpened;editor.putInt("OPENED",adsOpened);editor.commit();
                }

                @Override
                public void onAdClosed() {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    int adsClosed=prefs.getInt("CLOSED",0);
                    ++adsClosed;editor.putInt("CLOSED",adsClosed);editor.commit();
                }

                @Override
                public void onAdLeftApplication() {
                }

            });
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel paths finish the activity; the send check below is a separate if, but no view
        // belongs to both sets.
        if(view==imgback||view==btnCancel||view==layoutbtnCancel)
        {
            finish();
        }
        if(view==btnSend||view==layoutbtnSend)
        {
            // Offline, the dialog offers the wireless settings instead of sending; online, an
            // empty text box only shows a prompt toast and nothing is sent.
            if(!isNetworkAvailable()){showNoConnectionDialog(this);}
            else
            {
                if(etxtFeedback.getText().length()>0)
                    SendFeedback();
                else
                    ShowToast(getResources().getString(R.string.write_feedback),R.drawable.feedback_black);

            }

        }
    }

    private void ShowToast(String Text,int Image){
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null root because the view becomes the toast's whole content through
        // setView.
        View layout = inflater.inflate(R.layout.custom_toast_view,null);
        Toast toast=new Toast(getBaseContext());
        TextView t_toastText=(TextView)layout.findViewById(R.id.txtToastText);
        ImageView ic_toastIcon=(ImageView)layout.findViewById(R.id.imgToastImage);
        ic_toastIcon.setImageResource(Image);
        t_toastText.setText(Text);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // just like a network that exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public void showNoConnectionDialog(final Context ctx) {
        // Show No Connetion Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Cancelable, so back dismisses it; the negative button and the cancel listener do nothing
        // beyond the default dismissal.
        builder.setCancelable(true);
        builder.setMessage(getResources().getString(R.string.switchondata));
        builder.setTitle(Html.fromHtml("<font color='#2b79c2'>No Internet Connection</font>"));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system wireless settings through the passed context; nothing is sent,
                // so the user must press send again after returning.
                ctx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        builder.show();
    }

    private void  SendFeedback(){
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        // Shown before the request is queued so the modal dialog covers the screen while the
        // request is in flight; showDialog ignores the call if the dialog is already visible.
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                // Dismissed before parsing so that every outcome below, success or failure, leaves
                // the screen usable.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when success is missing or not a boolean, so
                    // a malformed reply gets the same error toast as success false.
                    boolean success = jObj.getBoolean("success");

                    if (success) {
                        ShowToast(getResources().getString(R.string.thanks_feedback),R.drawable.feedback_black);
                        // Only a success true reply closes the screen; on any failure the typed
                        // text stays, so the user can send again.
                        finish();
                    } else {
                        ShowToast(getResources().getString(R.string.error_occured),R.drawable.error_black);
                    }
                } catch (JSONException e) {
                    ShowToast(getResources().getString(R.string.error_occured),R.drawable.error_black);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null error message into the text null instead of passing
                // null to Log.e.
                Log.e(TAG, String.valueOf(error.getMessage()));
                hideDialog();
                ShowToast(getResources().getString(R.string.error_occured),R.drawable.error_black);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", regdao.GetEmail());
                params.put("hash", regdao.GetHash());
                params.put("tag", "FEEDBACK");
                params.put("feedback", etxtFeedback.getText().toString());
                return params;
            }

        };
        // The first attempt times out after 8000 ms and is retried once; with multiplier 1.0
        // Volley adds the timeout again, so the retry may wait up to 16000 ms before
        // onErrorResponse runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000,1,1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "send feedback");
    }


    private void showDialog() {
        // The guard keeps a repeated call from showing the same dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    @Override
    protected void onDestroy() {
        // The wait dialog cannot outlive its window.
        hideDialog();
        super.onDestroy();
    }

    private void hideDialog() {
        // The isShowing guard lets both a response callback and onDestroy call this without
        // dismissing twice.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private Boolean GetPremium(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Returns false when the PREMIUM key was never written.
        return prefs.getBoolean("PREMIUM",false);
    }

    private Boolean GetPurchased(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Returns false when PURCHASED was never written, so a fresh install shows ads.
        return prefs.getBoolean("PURCHASED",false);
    }

}
