/*
 * Shows a splash screen for two seconds, then decides where the app goes next. A background thread
 * sleeps and then hands back to the UI thread, which checks for an active network. With a network
 * it posts a Volley service check and opens login_activity or maintainance_activity from the
 * answer; without one it shows an offline dialog that cannot be cancelled. While the activity is
 * resumed it is registered as the FndConnectivityReceiver listener, so a regained network
 * dismisses the dialog and reruns the check. A successful check bumps two launch counters in the
 * default shared preferences before login opens.
 */
package com.quavevex.medapps.auscultation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.fndbas.util.AppController;
import com.quavevex.medapps.auscultation.fndbas.util.LocaleHelper;
import com.quavevex.medapps.auscultation.fndbas.receivers.FndConnectivityReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the receiver's listener, so it can register in onResume and clear itself
 * in onPause.
 */
public class splash_activity  extends AppCompatActivity implements FndConnectivityReceiver.ConnectivityReceiverListener
{

    private static final String TAG = splash_activity.class.getSimpleName();
    /**
     * Delay thread started once in onCreate; it is never interrupted here, so a splash closed
     * during the delay is handled by the isFinishing check instead.
     */
    Thread background;
    /**
     * The offline dialog, null until first needed; it is kept so later callbacks can test
     * isShowing and dismiss it.
     */
    Dialog noConnection;
    /**
     * Launch counters last written by LogAppAccess; they mirror the stored preference values and
     * are read nowhere else in this class.
     */
    private int ratelogins,nooflogs;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Android calls this before onCreate, so the wrap uses whatever AppConfig.LANGUAGE_CODE
        // held before onCreate loads the stored code.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle icicle)
    {
        // Reads LANG_CODE into the shared AppConfig field, which the other activities read in
        // their own attachBaseContext.
        AppConfig.LANGUAGE_CODE = GetDefaultLanguage();
        super.onCreate(icicle);
        // set content view - xml file to use for Splash screen
        setContentView(R.layout.splash_layout);
        //Hide Action Bar
        getSupportActionBar().hide();

        // wait on a background thread, then load data on the UI thread
        background = new Thread()
        {
            public void run()
            {
                try
                {
                    // specific time for timeout - milliseconds
                    int splashtime = 2000;
                    // Sleeping on this worker leaves the UI thread free to draw the layout;
                    // dialogs and activity starts then go back through runOnUiThread.
                    sleep(splashtime);
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // A splash closed during the delay, by back, loads nothing.
                            if (!isFinishing())
                            {
                                LoadData();
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    // This also catches the InterruptedException from sleep; in that case LoadData
                    // never runs and the splash stays up.
                    Log.e("ERROR",e.getMessage());
                }
            }
        };
        
        // Started after setContentView, so the layout is in place for the whole two seconds.
        background.start();
    }

    /**
     * Online goes to the server check. Offline shows the blocking dialog, and FndConnectivityReceiver
     * calls back here later.
     */
    private void LoadData()
    {
        if (isNetworkAvailable())
        {
            CheckServerAvailable();
        }
        else
        {
            showNoConnectionDialog();
        }
    }

    private boolean isNetworkAvailable()
    {
        // CONNECTIVITY_SERVICE is the static Context constant, here reached through an instance;
        // it names the system ConnectivityManager.
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so both tests are
        // needed; a network that is still connecting counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNoConnectionDialog()
    {
        // One showing dialog is kept, so a reconnect dismisses the only one.
        if (noConnection != null && noConnection.isShowing())
        {
            return;
        }
        // Without a title and not cancelable by back or an outside touch, so only its buttons or a
        // reconnect close it.
        noConnection = new Dialog(splash_activity.this, R.style.FullHeightDialog);
        noConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noConnection.setCancelable(false);
        noConnection.setCanceledOnTouchOutside(false);
        noConnection.setContentView(R.layout.dialog_no_internet);

        Button btnCancel = (Button) noConnection.findViewById(R.id.btnCancel);
        Button btnOK = (Button) noConnection.findViewById(R.id.btnOK);

        RelativeLayout layoutbtnCancel = (RelativeLayout) noConnection.findViewById(R.id.layoutbtnCancel);
        RelativeLayout layoutbtnOK = (RelativeLayout) noConnection.findViewById(R.id.layoutbtnOK);

        // Each button and its surrounding layout get the same handler, so a tap anywhere in the
        // button area acts. Cancel closes both the dialog and the splash.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnection.dismiss();
                finish();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the wireless settings and leaves the dialog showing; when the user comes
                // back, onResume rechecks the network.
                ShowDataIntent();
            }
        });

        layoutbtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnection.dismiss();
                finish();
            }
        });

        layoutbtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDataIntent();
            }
        });

        // Avoids attaching a dialog window to an activity that is already closing.
        if (!isFinishing())
        {
            noConnection.show();
        }
    }

    public void ShowDataIntent()
    {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

        startActivity(intent);
    }

    /**
     * Response "success" true goes to login. False, unparsable JSON or any other exception goes to
     * maintenance. A network error prints the trace and goes to maintenance too.
     */
    private void CheckServerAvailable()
    {

        // Posts to AppConfig.URL_SERVICE_AVAILABLE; every listener path below ends in exactly one
        // of the two navigation methods, and both of them finish the splash.
        StringRequest strReq = new StringRequest(Request.Method.POST,AppConfig.URL_SERVICE_AVAILABLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);

                    // A missing or non-boolean "success" throws JSONException, which takes the
                    // maintenance branch.
                    boolean success = jObj.getBoolean("success");

                    if (success)
                    {
                        LoadLoginActivity();
                    }
                    else
                    {
                        LoadMaintainanceActivity();
                    }
                }
                catch (JSONException e)
                {
                    LoadMaintainanceActivity();
                }
                catch (Exception ex)
                {
                    LoadMaintainanceActivity();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On error
                error.printStackTrace();
                LoadMaintainanceActivity();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the service check
                Map<String, String> params = new HashMap<String, String>();

                // Volley form-encodes this map as the POST body; tag=SERVER_UP is the only field.
                params.put("tag", "SERVER_UP");

                return params;
            }

        };

        // With Volley's default of one retry and a backoff multiplier of 1, a first try that times
        // out at 8000 ms is retried once with a 16000 ms timeout before the error listener runs.
        int socketTimeout = 8000;//8 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "CheckServiceAvailable");
    }

    public void LoadMaintainanceActivity()
    {
        // Calling finish after startActivity drops the splash from the back stack, so back from
        // the next screen does not return here.
        Intent intent = new Intent(getBaseContext(), maintainance_activity.class);

        startActivity(intent);

        // close this activity
        finish();
    }

    public void LoadLoginActivity()
    {
        // Only the path to login counts a launch; the maintenance path leaves the counters
        // unchanged.
        LogAppAccess();

        Intent intent = new Intent(getBaseContext(), login_activity.class);

        startActivity(intent);

        // close this activity
        finish();
    }

    private String GetDefaultLanguage()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to "en" when no language has been stored yet.
        return prefs.getString("LANG_CODE", "en");
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected)
    {
        // The isConnected argument is ignored and the live state is read again, which is what lets
        // onResume pass false just to trigger a recheck.
        if (isNetworkAvailable())
        {
            if (noConnection != null)
            {
                // Dialog.dismiss does nothing when the dialog is not showing, so only null is
                // tested.
                noConnection.dismiss();
            }
            // Each reconnect callback while the activity is resumed runs this again and posts a
            // fresh service check.
            LoadData();
        }
        else
        {
            // With the dialog already up, showNoConnectionDialog returns at once, so repeated
            // offline callbacks leave a single dialog.
            showNoConnectionDialog();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registers only while resumed, so connectivity changes during pause are not delivered
        // here. A showing offline dialog rechecks the network, which may have come back meanwhile.
        FndConnectivityReceiver.connectivityReceiverListener = this;
        if (noConnection != null && noConnection.isShowing())
        {
            onNetworkConnectionChanged(false);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Clears the static field so it no longer refers to this activity while it is paused.
        FndConnectivityReceiver.connectivityReceiverListener = null;
    }

    private void LogAppAccess()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        // Both keys default to 0, so the first counted launch stores 1 in each; with 4 stored,
        // this writes 5.
        nooflogs = prefs.getInt("NO_OF_LOGS", 0);
        ratelogins = prefs.getInt("RATE_LOGINS", 0);

        nooflogs++;
        ratelogins++;

        editor.putInt("NO_OF_LOGS", nooflogs);
        editor.putInt("RATE_LOGINS", ratelogins);

        // commit writes synchronously and returns before login_activity is started, so the new
        // counts are already stored when that screen opens.
        editor.commit();
    }
}
