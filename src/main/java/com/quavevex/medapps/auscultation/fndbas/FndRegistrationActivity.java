/*
 * Shows a full-height registration dialog, which cannot be cancelled, to a user who arrives with a
 * Google account in the GOOGLE_ACCOUNT extra. The dialog collects first and last name, country and
 * profession, and sends them to FndConfig.URL_REGISTRATION together with device details and the
 * Firebase messaging token. onCreate starts the asynchronous token fetch and then builds the
 * dialog, so registration can run before the token has arrived. The spinners show localized arrays
 * but record the entry at the same index of English arrays, and the p_ fields keep the values that
 * were sent, so that onInvokeSuccess can store exactly those values with the server's hash before
 * moving on to FndDummyActivity. Sign-out clears the stored registration and returns to
 * FndLoginActivity.
 */
package com.quavevex.medapps.auscultation.fndbas;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.fndbas.adapters.FndCountryAdapter;
import com.quavevex.medapps.auscultation.fndbas.adapters.FndProfessionAdapter;
import com.quavevex.medapps.auscultation.fndbas.objects.FndCountry;
import com.quavevex.medapps.auscultation.fndbas.objects.FndProfession;
import com.quavevex.medapps.auscultation.fndbas.objects.FndUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// registration activity: registers a user account on the server
public class FndRegistrationActivity extends FndActivity implements View.OnClickListener
{
    private static final String TAG = FndRegistrationActivity.class.getSimpleName();
    Dialog registrationDialog;
    TextView txtSignout, txtRegisteredAs;
    Spinner spin_country, spin_profession;
    Button fnd_btnRegister;
    EditText etxtfisrtname, etxtlastname;
    /**
     * Stays null until GetFirebaseId's callback stores a token, and remains null if the fetch
     * fails.
     */
    String firebase_token;
    /**
     * These fields hold the submitted values between onClick and onInvokeSuccess, which builds the
     * stored FndUser from them rather than from the views.
     */
    String p_email,
            p_firstname,
            p_lastname,
            p_country,
            p_profession;
    /**
     * The token fetch is asynchronous and starts before the dialog is shown. firebase_token stays
     * null until it completes, and is sent empty until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fnd_registration_layout);
        GetFirebaseId();
        ShowRegistrationDialog();
    }
    /**
     * The lists start empty and the adapters are attached first. The lists are then filled from
     * resources, and notifyDataSetChanged asks the spinners to redraw.
     */
    protected void ShowRegistrationDialog()
    {
        List<FndCountry> countryList = new ArrayList<>();
        List<FndProfession> professionList = new ArrayList<>();

        // supports full height
        registrationDialog = new Dialog(this, R.style.fnd_FullHeightDialog);

        registrationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Back presses and touches outside do nothing, so the dialog can only be left by
        // registering or by signing out.
        registrationDialog.setCancelable(false);
        registrationDialog.setCanceledOnTouchOutside(false);
        registrationDialog.setContentView(R.layout.fnd_dlg_registration_layout);
        registrationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //to force max width for mobiles, no limit for tablets
        if(!getResources().getBoolean(R.bool.isTablet))
        {
            //diff dialog adjustments for phone and tablet
            Window window = registrationDialog.getWindow();
            if (window != null)
            {
                // The current window attributes are copied first so that only width, height and
                // gravity change. For example, a 1080 px wide phone gets a dialog 1026 px wide.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                window.setAttributes(layoutParams);
            }
        }

        //Profile Header
        CircleImageView imgProfile = registrationDialog.findViewById(R.id.imgProfile);

        //Button
        fnd_btnRegister = registrationDialog.findViewById(R.id.fnd_btnRegister);
        fnd_btnRegister.setOnClickListener(this);
        // input
        etxtfisrtname = registrationDialog.findViewById(R.id.etxtfisrtname);
        etxtlastname = registrationDialog.findViewById(R.id.etxtlastname);
        // registered as
        txtRegisteredAs = registrationDialog.findViewById(R.id.txtRegisteredAs);

        // signout
        txtSignout = registrationDialog.findViewById(R.id.txtSignout);
        txtSignout.setOnClickListener(this);

        //Spinner country
        spin_country = registrationDialog.findViewById(R.id.spin_country);
        final FndCountryAdapter countryAdapter = new FndCountryAdapter(this, countryList);
        spin_country.setAdapter(countryAdapter);

        // The flag array and the names array must be the same length and in the same order,
        // because index i is used on both. getIdentifier returns 0 when no drawable of that name
        // exists.
        for(int i=0; i<getResources().getStringArray(R.array.fnd_countries_array).length;i++)
        {
            FndCountry countryObj = new FndCountry();
            countryObj.SetFlag(getResources().getIdentifier(getResources().getStringArray(R.array.fnd_countries_flag_array)[i],"drawable",getPackageName()));
            countryObj.SetName(getResources().getStringArray(R.array.fnd_countries_array)[i]);

            countryList.add(countryObj);
        }
        countryAdapter.notifyDataSetChanged();
        spin_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Relies on fnd_en_countries_array having the same order as the displayed array,
                // so the English name is sent whatever the device language.
                p_country = getResources().getStringArray(R.array.fnd_en_countries_array)[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Spinner profession
        spin_profession = registrationDialog.findViewById(R.id.spin_profession);
        final FndProfessionAdapter professionAdapter = new FndProfessionAdapter(this, professionList);
        spin_profession.setAdapter(professionAdapter);

        for(int i=0; i<getResources().getStringArray(R.array.fnd_professions_array).length;i++)
        {
            FndProfession professionObj = new FndProfession();
            professionObj.SetName(getResources().getStringArray(R.array.fnd_professions_array)[i]);

            professionList.add(professionObj);
        }
        professionAdapter.notifyDataSetChanged();
        spin_profession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Same index mapping as the country spinner, using the English professions array.
                p_profession = getResources().getStringArray(R.array.fnd_en_professions_array)[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Google Account
        GoogleSignInAccount acct = getIntent().getParcelableExtra("GOOGLE_ACCOUNT");

        // Requires the caller to pass a GoogleSignInAccount in the extra. Its email becomes the
        // account's identifier for the server and the local store.
        p_email = acct.getEmail();

        // show registrant email
        int start = getResources().getString(R.string.fnd_registered_as, "%1$s").indexOf("%1$s");
        String regAs = getResources().getString(R.string.fnd_registered_as, p_email);
        Spannable spanRegAs = new SpannableString(regAs);
        spanRegAs.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.fnd_signout_email)), start, start+p_email.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtRegisteredAs.setText(spanRegAs);


        //Google Account Image
        Uri personPhoto = acct.getPhotoUrl();
        if (personPhoto != null) {
            // The photo URL goes to SetProfilePic, inherited from FndActivity.
            // DiskCacheStrategy.NONE keeps the image out of Glide's disk cache, and the
            // placeholder shows while it loads.
            SetProfilePic(personPhoto.toString());
            Glide.with(this)
                    .load(personPhoto)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.fnd_profile)
                    .into(imgProfile);
        }


        //Show
        if(!isFinishing())registrationDialog.show();
    }

    @Override
    public void onClick(View v)
    {
        if(v == fnd_btnRegister)
        {
            // Every field is checked before anything is sent, so all errors appear at once. Focus
            // ends on the last invalid field in the order first name, last name, country,
            // profession.
            boolean err=false;

            if(etxtfisrtname.getText().toString().length() == 0)
            {
                etxtfisrtname.requestFocus();
                etxtfisrtname.setError(getResources().getString(R.string.fnd_reg_empty));
                err = true;
            }
            else
            {
                // The name is stored only when it is non-empty. A stale value left from an earlier
                // click is never sent, because err then blocks the request.
                p_firstname = etxtfisrtname.getText().toString();
            }

            if(etxtlastname.getText().toString().length() == 0)
            {
                etxtlastname.requestFocus();
                etxtlastname.setError(getResources().getString(R.string.fnd_reg_empty));
                err = true;
            }
            else
            {
                p_lastname = etxtlastname.getText().toString();
            }

            if (p_country==null || p_country.isEmpty())
            {
                spin_country.requestFocus();
                // Assumes the adapter's row view is a LinearLayout containing a txtName TextView.
                // The error is shown on that row, since a Spinner has no error text of its own.
                TextView errorText = (TextView) ((LinearLayout)spin_country.getSelectedView()).findViewById(R.id.txtName);
                errorText.setError(getResources().getString(R.string.fnd_country_title));
                err = true;
            }

            if (p_profession==null || p_profession.isEmpty())
            {
                spin_profession.requestFocus();
                TextView errorText = (TextView) ((LinearLayout)spin_profession.getSelectedView()).findViewById(R.id.txtName);
                errorText.setError(getResources().getString(R.string.fnd_profession_title));
                err = true;
            }

            if(!err)
            {
                // server params
                Map<String, String> params = new HashMap<String, String>();
                params.put("device", GetDeviceName());
                params.put("version", Build.VERSION.RELEASE);
                params.put("firstname", p_firstname);
                params.put("lastname", p_lastname);
                params.put("email", p_email);
                // Mobile and gender are not collected by this dialog and are always sent as NA.
                params.put("mobile", "NA");
                params.put("country", p_country);
                params.put("gender", "NA");
                params.put("profession", p_profession);
                params.put("referrer",FndConfig.REFERRER);
                params.put("firebase_token", firebase_token == null ? "" : firebase_token);

                //Invoke Server
                InvokeServer("REGISTER", FndConfig.URL_REGISTRATION, params);
            }
        }
        else if(v == txtSignout)
        {
            // sign out caller of this activity
            regDAO.ClearRegistration();

            // go back to login activity
            Intent intent = new Intent(this, FndLoginActivity.class);
            // The SIGNOUT extra tells FndLoginActivity that it was reached through sign-out.
            intent.putExtra("SIGNOUT", true);
            startActivity(intent);

            // finish current activity
            registrationDialog.dismiss();
            this.finish();
        }
    }
    private void GetFirebaseId()
    {
        // Task listeners run on the main thread, so firebase_token is written on the same thread
        // that reads it in onClick.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {

                        if (!task.isSuccessful())
                        {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // get the Firebase token
                        firebase_token = task.getResult();

                        // Log
                        Log.d(TAG, firebase_token);
                    }
                });
    }
    /**
     * The response must contain "hash". Otherwise getString throws a JSONException out of this
     * method before anything is stored or launched.
     */
    @Override
    protected void onInvokeSuccess(String tag, JSONObject response) throws JSONException
    {
        super.onInvokeSuccess(tag, response);
        //get hash from server response
        String hash         = response.getString("hash");

        // toast
        ShowToast(getResources().getString(R.string.fnd_registered_successfully), R.drawable.fnd_profile_black);

        // register data in device db
        regDAO.Register(new FndUser(p_email, p_firstname, p_lastname,
                p_country, p_profession, hash));

        LaunchActivity(FndDummyActivity.class);

    }

    @Override
    protected void onInvokeUnsuccess(String tag, JSONObject response) throws JSONException
    {
        super.onInvokeUnsuccess(tag, response);
        // The server's info text is shown as it is sent, and the dialog stays open so the user can
        // retry.
        String info = response.getString("info");
        ShowToast(info, R.drawable.fnd_error_black);
    }

    /**
     * Both overrides only delegate to FndActivity and add no registration-specific handling.
     */
    @Override
    protected void onInvokeException(String tag, Exception e) {
        super.onInvokeException(tag, e);
    }

    @Override
    protected void onInvokeErrorResponse(String tag, VolleyError error) {
        super.onInvokeErrorResponse(tag, error);
    }
}
