/*
 * Collects a request form with name, contact email, profession, optional extra info and a
 * language, and posts it with Volley under tag TRANSLATION together with the stored registration
 * email and hash. onCreate fills the language spinner from parallel resource arrays, pre-fills
 * name, email and profession from the user in RegistrationUtilDAO, and leaves submit disabled
 * until the accept checkbox is ticked. onClick checks every field and keeps the valid values in
 * the p_ fields that getParams reads later; it then either sends the request or shows the offline
 * dialog. A success reply shows a confirmation toast and closes the screen, while a failure keeps
 * the form for another try.
 */
package com.quavevex.medapps.auscultation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavevex.medapps.auscultation.adapters.CustomLanguageAdapter;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.fndbas.util.AppController;
import com.quavevex.medapps.auscultation.fndbas.util.LocaleHelper;
import com.quavevex.medapps.auscultation.database.RegistrationUtilDAO;
import com.quavevex.medapps.auscultation.objects.Language;
import com.quavevex.medapps.auscultation.objects.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for both submit targets and its own change listener for
 * the accept checkbox.
 */
public class translation_activity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = translation_activity.class.getSimpleName();

    Dialog noConnection;
    EditText name, email, profession, otherinfo;
    private RelativeLayout layoutbtnSubmit;
    private Button btnSubmit;
    private CheckBox chkAccept;
    /**
     * Wait dialog for the pending request; it cannot be cancelled, so it stays up until a listener
     * calls hideDialog.
     */
    private ProgressDialog pDialog;
    private Spinner spin_language;
    private CustomLanguageAdapter spinnerLanguageAdapter;
    RegistrationUtilDAO regdao;
    /**
     * Backing list shared with spinnerLanguageAdapter; it is filled after the adapter is set,
     * which is why notifyDataSetChanged follows the loop.
     */
    private List<Language> languages = new ArrayList<Language>();
    /**
     * Scratch slot for the Language being built in each pass of the fill loop.
     */
    private Language c;
    /**
     * Form values taken by onClick and read by getParams when Volley builds the body; p_language
     * is set by the spinner listener instead.
     */
    String p_name,p_email,p_profession,p_otherinfo,p_language;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Uses the shared AppConfig.LANGUAGE_CODE, which splash_activity fills from preferences.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.translation_layout);

        //Hide Action Bar
        getSupportActionBar().hide();

        // The DAO supplies the pre-filled user, and also the email and hash that are sent with the
        // request.
        regdao = new RegistrationUtilDAO(getApplicationContext());

        // Progress dialog
        pDialog = new ProgressDialog(this,R.style.WaitDialogStyle);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        layoutbtnSubmit = (RelativeLayout) findViewById(R.id.layoutbtnSubmit);
        layoutbtnSubmit.setOnClickListener(this);

        chkAccept =(CheckBox)findViewById(R.id.chkAccept);
        chkAccept.setOnCheckedChangeListener(this);

        name = (EditText) findViewById(R.id.etxtname);
        email = (EditText) findViewById(R.id.etxtmail);
        profession = (EditText) findViewById(R.id.etxtprofession);
        otherinfo = (EditText) findViewById(R.id.etxtinfo);

        spin_language  = (Spinner)findViewById(R.id.spin_language);
        spinnerLanguageAdapter = new CustomLanguageAdapter(this,languages);
        spin_language.setAdapter(spinnerLanguageAdapter);

        // languages_array, languages_flag_array and en_languages_array are read by the same index,
        // so their entries must line up and the flag array must be at least as long as
        // languages_array.
        for(int i=0;i< getResources().getStringArray(R.array.languages_array).length;i++)
        {
            c = new Language();
            // The flag array holds drawable names that are resolved at runtime; getIdentifier
            // returns 0 for a name with no matching drawable.
            c.setFlag(getResources().getIdentifier(getResources().getStringArray(R.array.languages_flag_array)[i], "drawable", getPackageName()));
            c.setName(getResources().getStringArray(R.array.languages_array)[i]);
            languages.add(c);
        }

        spinnerLanguageAdapter.notifyDataSetChanged();

        spin_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                String[] stringArray = getResources().getStringArray(R.array.en_languages_array);

                // The spinner shows localized names, but the request carries the English entry at
                // the same position; picking position 2 sends en_languages_array[2].
                p_language = stringArray[position].toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The name field shows first and last name joined by one space.
        User user = regdao.GetUser();

        name.setText(user.GetFirstName() + " " + user.GetLastName());
        email.setText(user.GetEmail());
        profession.setText(user.GetProfession());

        // Submit starts disabled and gray; onCheckedChanged is the only place that enables it.
        layoutbtnSubmit.setEnabled(false);
        btnSubmit.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
        btnSubmit.setEnabled(false);
    }

    @Override
    public void onClick(View view)
    {
        if (view == btnSubmit || view == layoutbtnSubmit)
        {
            // Every check runs even after one fails, so all empty fields are marked at once. Focus
            // ends on the last field flagged: with name and profession both empty, it lands on
            // profession.
            boolean isinvalid = false;

            if (name.getText().toString().length() == 0)
            {
                name.requestFocus();
                name.setError(getResources().getString(R.string.reg_empty));

                isinvalid = true;
            }
            else
            {
                p_name = name.getText().toString();
            }

            // Only emptiness is tested here; the format of the email text is not checked.
            if (email.getText().toString().length() == 0 )
            {
                email.requestFocus();
                email.setError(getResources().getString(R.string.reg_empty));
                isinvalid = true;
            }
            else
            {
                p_email = email.getText().toString();
            }

            if (profession.getText().toString().length() == 0 )
            {
                profession.requestFocus();
                profession.setError(getResources().getString(R.string.reg_empty));
                isinvalid = true;
            }
            else
            {
                p_profession = profession.getText().toString();
            }

            if (otherinfo.getText().toString().length() == 0 )
            {
                // Extra info is optional, and an empty field is sent as NA.
                p_otherinfo = "NA";
            }
            else
            {
                p_otherinfo = otherinfo.getText().toString();
            }

            // p_language stays null until the spinner reports a selection.
            if (p_language == null || p_language.isEmpty())
            {
                // A Spinner has no setError, so the error goes on the textLanguage view inside the
                // selected row, which must be a LinearLayout.
                spin_language.requestFocus();
                ((TextView)((LinearLayout)spin_language.getSelectedView()).findViewById(R.id.textLanguage)).setError(getResources().getString(R.string.language_title));
                isinvalid = true;
            }

            // The network is checked only once the form is valid, so an offline user still sees
            // the field errors first.
            if (isinvalid == false)
            {
                if (isNetworkAvailable())
                {
                    DoRegister();
                }
                else
                {
                    showNoConnectionDialog();
                }
            }
        }
    }

    private void DoRegister()
    {
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        // Shown before the request is queued, so the form is covered while it is in flight.
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());

                // Hidden first, so every outcome below leaves the dialog closed.
                hideDialog();

                try
                {
                    JSONObject jObj = new JSONObject(response);

                    boolean success = jObj.getBoolean("success");

                    if (success)
                    {
                       ShowToast(getResources().getString(R.string.trans_message), R.drawable.feedback_black);

                        // The screen closes only on success; on failure the entered values stay
                        // for a resend.
                        finish();
                    }
                    else
                    {
                        ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);
                    }
                }
                catch (JSONException e)
                {
                    ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error
                Log.e(TAG, String.valueOf(error.getMessage()));

                // A network error closes the wait dialog and tells the user.
                hideDialog();
                ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the translation service

                Map<String, String> params = new HashMap<String, String>();

                // The stored registration email and hash identify the sender; the email typed in
                // the form goes separately as contact.
                params.put("email", regdao.GetEmail());
                params.put("hash", regdao.GetHash());
                params.put("tag", "TRANSLATION");
                params.put("name", p_name);
                params.put("contact", p_email);
                params.put("language", p_language);
                params.put("profession", p_profession);
                params.put("otherinfo", p_otherinfo);

                return params;
            }

        };

        // Same policy as the splash service check: an 8000 ms timeout and Volley's default single
        // retry.
        int socketTimeout = 8000;//8 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "translation");
    }

    private void showDialog() {
        // These guards keep repeated calls from showing the dialog twice or dismissing one that is
        // not up.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void ShowToast(String message, int icon)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_view, null);

        // The toast shows the inflated custom layout, so the icon passed in decides between the
        // success art and the error art.
        Toast toast = new Toast(getBaseContext());

        TextView txt_toast_text =(TextView)layout.findViewById(R.id.txtToastText);
        ImageView img_toast_image =(ImageView)layout.findViewById(R.id.imgToastImage);

        img_toast_image.setImageResource(icon);
        txt_toast_text.setText(message);

        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts as connected only when a default network exists and reports isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNoConnectionDialog()
    {
        // A new dialog is built on each call. Cancel only closes it, so the user stays on the form
        // with their input.
        noConnection = new Dialog(translation_activity.this, R.style.FullHeightDialog);
        noConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noConnection.setCancelable(false);
        noConnection.setCanceledOnTouchOutside(false);
        noConnection.setContentView(R.layout.dialog_no_internet);

        Button btnCancel = (Button) noConnection.findViewById(R.id.btnCancel);
        Button btnOK = (Button) noConnection.findViewById(R.id.btnOK);

        RelativeLayout layoutbtnCancel = (RelativeLayout) noConnection.findViewById(R.id.layoutbtnCancel);
        RelativeLayout layoutbtnOK = (RelativeLayout) noConnection.findViewById(R.id.layoutbtnOK);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               noConnection.dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the wireless settings; the dialog stays up until Cancel, and submit must
                // be pressed again after reconnecting.
                ShowDataIntent();
            }
        });

        layoutbtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnection.dismiss();
            }
        });

        layoutbtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDataIntent();
            }
        });

        noConnection.show();
    }

    public void ShowDataIntent()
    {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Only the accept checkbox is routed here. Ticking it enables both submit targets in the
        // accent color, and unticking returns them to the gray disabled state set in onCreate.
        switch (buttonView.getId())
        {
            case R.id.chkAccept:
                if (isChecked)
                {
                    layoutbtnSubmit.setEnabled(true);
                    btnSubmit.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                    btnSubmit.setEnabled(true);
                }
                else
                {
                    layoutbtnSubmit.setEnabled(false);
                    btnSubmit.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
                    btnSubmit.setEnabled(false);
                }

                break;
        }
    }
}
