/*
 * Runs the registration screen that a Google sign-in hands off to. It pre-fills the name and
 * e-mail fields from the GoogleSignInAccount passed in the intent and fills the country and
 * profession spinners from parallel resource arrays. Spinner listeners and onClick store the
 * chosen values in the p_* fields, and DoRegister's getParams and response handler read those same
 * fields. On success the user is saved to preferences and RegistrationUtilDAO, then
 * secured_activity opens. Separately, onCreate starts an ad-list request and a Firebase token
 * lookup, and both finish asynchronously; the ad request may go on to download an image in the
 * GetAdz background task.
 */
package com.quavevex.medapps.auscultation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavevex.medapps.auscultation.adapters.CustomCountryAdapter;
import com.quavevex.medapps.auscultation.adapters.CustomProfessionAdapter;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.fndbas.util.AppController;
import com.quavevex.medapps.auscultation.fndbas.util.LocaleHelper;
import com.quavevex.medapps.auscultation.database.AppUtilDAO;
import com.quavevex.medapps.auscultation.database.RegistrationUtilDAO;
import com.quavevex.medapps.auscultation.objects.Country;
import com.quavevex.medapps.auscultation.objects.Profession;
import com.quavevex.medapps.auscultation.objects.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class registration_activity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = registration_activity.class.getSimpleName();
    private ProgressDialog pDialog;
    public static final String GOOGLE_ACCOUNT = "google_account";
    /**
     * Filled asynchronously by GetFirebaseId; it stays null if that task fails or has not
     * finished, and getParams then sends an empty string.
     */
    String firebase_token;
    RegistrationUtilDAO regdao;
    EditText firstname,lastname,email,mobile;
    RadioGroup rbggender;
    RadioButton rbmale,rbfemale;
    /**
     * Form values captured by the spinner listeners and by onClick; DoRegister reads them later,
     * when Volley builds the request body and when the response arrives. They are not cleared
     * between clicks.
     */
    String p_firstname,p_lastname,p_email,p_mobile,p_country,p_profession,p_gender;
    private Spinner spin_country,spin_profession;
    private CustomCountryAdapter spinnercountryAdapter;
    private CustomProfessionAdapter spinnerProfessionAdapter;
    private Country c;
    private Profession p;
    private List<Country> countries = new ArrayList<Country>();
    private List<Profession> professions = new ArrayList<Profession>();
    Dialog noConnection;
    private Button btnRegister;
    RelativeLayout layoutbtnRegister;
    AppUtilDAO appDAO;
    @Override
    protected void attachBaseContext(Context newBase) {
            // Wraps the base context with the configured locale before any resources are resolved,
            // so the display arrays and strings loaded later come out in AppConfig.LANGUAGE_CODE.
            super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
        }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_layout);
        getSupportActionBar().hide();
        appDAO = new AppUtilDAO(this);
        // Both calls only start asynchronous work and return at once; their results land later in
        // appDAO and firebase_token.
        GetAdvertisement();
        GetFirebaseId();
        // Progress dialog
        pDialog = new ProgressDialog(this,R.style.WaitDialogStyle);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        //DAO
        regdao = new RegistrationUtilDAO(this);
        layoutbtnRegister = (RelativeLayout)findViewById(R.id.layoutbtnRegister);
        btnRegister = (Button)findViewById(R.id.btnRegister);
        layoutbtnRegister.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        firstname = (EditText)findViewById(R.id.etxtfisrtname);
        lastname= (EditText)findViewById(R.id.etxtlastname);
        email= (EditText)findViewById(R.id.etxtmail);
        mobile= (EditText)findViewById(R.id.etxtmobile);
        rbggender = (RadioGroup)findViewById(R.id.rbggender);
        rbmale = (RadioButton)findViewById(R.id.rbmale);
        rbfemale = (RadioButton)findViewById(R.id.rbfemale);
        // The e-mail field comes from the Google account and is locked, so the user cannot
        // register under a different address.
        email.setEnabled(false);
        //Spinner Country
        spin_country = (Spinner) findViewById(R.id.spin_country);
        spinnercountryAdapter = new CustomCountryAdapter(this,
                                countries);
        spin_country.setAdapter(spinnercountryAdapter);
        // countries_array and countries_flag_array are read by the same index i, so the flag array
        // must be at least as long as the name array. Each flag entry is a drawable name that is
        // resolved to a resource ID.
        for (int i = 0; i < getResources().getStringArray(R.array.countries_array).length; i++) {
            c = new Country();
            String mDrawableName = getResources().getStringArray(R.array.countries_flag_array)[i];
            int resID = getResources().getIdentifier(mDrawableName , "drawable", getPackageName());
            c.setFlag(resID);
            c.setName(getResources().getStringArray(R.array.countries_array)[i]);
            countries.add(c);
        }
        // The adapter was attached before the list was filled, so it must be told that its data
        // changed.
        spinnercountryAdapter.notifyDataSetChanged();
        spin_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // store the English country name for the selected position
                p_country = getResources().getStringArray(R.array.en_countries_array)[pos].toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //Spinner Profession
        spin_profession = (Spinner) findViewById(R.id.spin_profession);
        spinnerProfessionAdapter = new CustomProfessionAdapter(this,
                professions);
        spin_profession.setAdapter(spinnerProfessionAdapter);
        for (int i = 0; i < getResources().getStringArray(R.array.professions_array).length; i++) {
            p = new Profession();
            String mDrawableName = "";
            // The drawable name is empty, so no flag resource is looked up for professions.
            int resID = getResources().getIdentifier(mDrawableName , "drawable", getPackageName());
            p.setFlag(resID);
            p.setName(getResources().getStringArray(R.array.professions_array)[i]);
            professions.add(p);
        }
        spinnerProfessionAdapter.notifyDataSetChanged();
        spin_profession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // store the English profession name for the selected position
                p_profession = getResources().getStringArray(R.array.en_professions_array)[pos].toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The activity requires the GOOGLE_ACCOUNT extra; if it is missing, account is null and
        // the calls below throw.
        GoogleSignInAccount account = getIntent().getParcelableExtra(GOOGLE_ACCOUNT);
        firstname.setText(account.getGivenName());
        lastname.setText(account.getFamilyName());
        email.setText(account.getEmail());
    }
    public void LoadMainActivity(){
        startActivity(new Intent(getBaseContext(), main_activity.class));
        finish();
    }
    @Override
    public void onClick(View v) {
        // Both the button and its surrounding layout start registration, so a tap on either area
        // behaves the same.
        if(v  == btnRegister || v == layoutbtnRegister) {
            // Every field is checked rather than stopping at the first failure, so all errors show
            // at once. Each failing check calls requestFocus, so focus ends on the last invalid
            // field.
            boolean isError = false;
            if (firstname.getText().toString().length() == 0) {
                isError = true;
                firstname.requestFocus();
                firstname.setError(getResources().getString(R.string.reg_empty));
            }else{p_firstname = firstname.getText().toString();}
            if (lastname.getText().toString().length() == 0) {
                isError = true;
                lastname.requestFocus();
                lastname.setError(getResources().getString(R.string.reg_empty));
            }else{p_lastname = lastname.getText().toString();}
            if (email.getText().toString().length() == 0) {
                isError = true;
                email.requestFocus();
                email.setError(getResources().getString(R.string.reg_empty));
            }else{p_email = email.getText().toString();}
            // Gender defaults to "Male" unless the female option is checked, so an untouched radio
            // group still yields a value.
            if(rbfemale.isChecked()){p_gender = "Female";}else{p_gender = "Male";}

            if (p_country == null || p_country.isEmpty()) {
                isError = true;
                spin_country.requestFocus();
                // The error is shown on the spinner's selected row, found through the textCountry
                // view in that row's layout. The profession check below looks up the same ID.
                TextView errorText = (TextView)((LinearLayout)spin_country.getSelectedView()).findViewById(R.id.textCountry);
                errorText.setError(getResources().getString(R.string.country_title));
            }
            if (p_profession == null || p_profession.isEmpty()) {
                isError = true;
                spin_profession.requestFocus();
                TextView errorText = (TextView)((LinearLayout)spin_profession.getSelectedView()).findViewById(R.id.textCountry);
                errorText.setError(getResources().getString(R.string.profession_title));
            }

            // Mobile is optional. Empty stores the "NA" marker, 1 to 9 characters is an error, and
            // 10 or more is accepted as typed: "" gives "NA", "12345" gives an error, and
            // "0123456789" is kept.
            if(mobile.getText().toString().length() == 0 || mobile.getText().toString().length() < 10){
                if (mobile.getText().toString().length() != 0) {
                    isError = true;
                    mobile.requestFocus();
                    mobile.setError(getResources().getString(R.string.reg_invalid_mobile));
                }else{p_mobile = "NA";}
            }else{p_mobile = mobile.getText().toString();}

            // The network check comes after validation, so the no-connection dialog only appears
            // for a form that would otherwise be sent.
            if(!isError) {
                if (isNetworkAvailable()) {
                    DoRegister();
                } else {
                    showNoConnectionDialog();
                }
            }
        }

    }


    private void GetFirebaseId(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed lookup simply returns and leaves firebase_token as it was.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token
                        firebase_token = task.getResult().getToken();
                    }
                });
    }

    private void DoRegister(){
        // Tag used to cancel the request
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        // The progress dialog cannot be cancelled, so it blocks the screen until onResponse or
        // onErrorResponse calls hideDialog.
        showDialog();
        String tag_string_req = "registration";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_REGISTRATION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Registration response received");
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "success" key throws JSONException, and the catch below shows that
                    // exception's message as a toast.
                    boolean success = jObj.getBoolean("success");
                    if (success) {

                        String hash = jObj.getString("hash");
                        //Register Shared Prefrences
                        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        sp.putString("name_preference", p_firstname);
                        sp.putString("profession_preference", p_profession);
                        sp.putString("gender_preference", p_gender);
                        sp.putString("REG_COUNTRY",p_country);
                        // commit writes synchronously, so the stored preferences are in place
                        // before secured_activity starts.
                        sp.commit();
                        ShowToast(getResources().getString(R.string.registered_successfully), R.drawable.profile_black);
                        // This reference comparison matches because onClick assigns this very "NA"
                        // literal when the mobile field is left blank. The marker is turned back
                        // into an empty string before the user is stored locally.
                        if(p_mobile == "NA"){p_mobile = "";}
                        //Register DataBase
                        User u = new User(p_firstname,
                                p_lastname,
                                p_gender,
                                p_country,
                                p_profession,
                                p_email,
                                p_mobile,
                                hash);
                        // The server-issued hash is stored with the user locally and is also
                        // passed to the next screen.
                        regdao.Register(u);
                        Intent i = new Intent(getApplicationContext(), secured_activity.class);
                        i.putExtra("EMAIL",p_email);
                        i.putExtra("HASH",hash);
                        i.putExtra("CONNECT",true);
                        startActivity(i);
                        // Finishing removes registration from the back stack, so Back from
                        // secured_activity does not return here.
                        finish();

                    } else {
                        // When success is false, the server's "info" text is shown to the user
                        // as-is.
                        ShowToast(jObj.getString("info"),R.drawable.error_black);
                    }

                } catch (JSONException e) {
                    // JSON error
                    ShowToast(e.getMessage(),R.drawable.error_black);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only close the progress dialog; the form stays filled
                // so the user can tap Register again.
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to registration url
                Map<String, String> params = new HashMap<String, String>();
                // The "tag" value tells the endpoint which operation is requested.
                // GetAdvertisement posts to the same URL with a different tag.
                params.put("tag", ("REGISTER"));
                params.put("device", getDeviceName());
                params.put("version", Build.VERSION.RELEASE);
                params.put("firstname", p_firstname);
                params.put("lastname", p_lastname);
                params.put("email", p_email);
                params.put("mobile", p_mobile);
                params.put("country", p_country);
                params.put("gender", p_gender);
                params.put("profession", p_profession);
                params.put("referrer", AppConfig.REFERRER);
                // The token may not have arrived yet, so null is replaced with an empty string.
                params.put("firebase_token", firebase_token == null ? "" : firebase_token);
                return params;
            }

        };

        // Sets the first attempt's timeout to 8000 ms and keeps Volley's default retry count and
        // backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    private void showDialog() {
        // Both helpers check isShowing first, so repeated show or hide calls do nothing instead of
        // stacking or dismissing twice.
        if (!pDialog.isShowing())
            pDialog.show();

    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. For example, manufacturer "HTC" with model "HTC One"
        // gives "HTC One", while "Google" with "Pixel 4" gives "Google Pixel 4".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    private static String capitalize(String s) {
        // Empty or null input is returned unchanged, so Build values that are blank pass straight
        // through.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        // Uppercases the first letter at the start and the first letter after each whitespace.
        // Characters that are not letters keep the flag set, so "1abc def" becomes "1Abc Def".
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
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so both checks are
        // needed before calling isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNoConnectionDialog(){
        // Each call builds a new dialog and replaces the noConnection reference, which the button
        // handlers use to dismiss it.
        noConnection = new Dialog(this,R.style.FullHeightDialog);
        // Window features must be requested before setContentView, so this order is required.
        noConnection.requestWindowFeature(1);
        noConnection.setCancelable(false);
        noConnection.setCanceledOnTouchOutside(false);
        noConnection.setContentView(R.layout.dialog_no_internet);
        Button btnCancel = noConnection.findViewById(R.id.btnCancel);
        Button btnOK = noConnection.findViewById(R.id.btnOK);
        RelativeLayout layoutCancel = noConnection.findViewById(R.id.layoutbtnCancel);
        RelativeLayout layoutOK = noConnection.findViewById(R.id.layoutbtnOK);
        // The buttons and their wrapping layouts share handlers, so a tap on either part of a
        // button gives the same result.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnection.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen opens on top of this activity, and the dialog stays shown
                // until the user dismisses it.
                ShowDataIntent();
            }
        });
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnection.dismiss();
            }
        });
        layoutOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDataIntent();
            }
        });
        noConnection.show();
    }

    public void ShowDataIntent(){
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    private void ShowToast(String message, int image){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_view,null);
        // A custom view replaces the default toast layout, so the icon and message come from
        // custom_toast_view.
        Toast toast = new Toast(getBaseContext());
        TextView txtToastText = (TextView)layout.findViewById(R.id.txtToastText);
        ImageView imgToastImage = (ImageView)layout.findViewById(R.id.imgToastImage);
        imgToastImage.setImageResource(image);
        txtToastText.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private void GetAdvertisement(){
        // Tag used to cancel the request
        String tag_string_req = "advertisement";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_REGISTRATION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");
                    if (success) {
                        JSONArray setting = jObj.getJSONArray("adzLst");
                        // All stored entries are cleared before the loop, so after a successful
                        // response the local store holds only what this response lists.
                        appDAO.RemoveAllADz();
                        boolean adzUpdated = false;
                        for (int i = 0; i < setting.length(); i++) {
                                try {
                                    JSONObject jsonObject = setting.getJSONObject(i);
                                    int ad_id = jsonObject.getInt("page_id");
                                    String lang = jsonObject.getString("lang_code");
                                    String imageUrl = jsonObject.getString("imageurl");
                                    String nav_url = jsonObject.getString("navurl");
                                    String action = jsonObject.getString("action_type");
                                    // An image URL of "NA" or an empty string means there is no ad
                                    // for that language and page, so the entry is removed instead
                                    // of updated.
                                    if(imageUrl.equals("NA") || imageUrl.length() == 0) {
                                        appDAO.RemoveAD(lang, ad_id);
                                    }else {
                                        appDAO.UpdateAD(lang, ad_id, nav_url, imageUrl, action);
                                        adzUpdated = true;
                                    }
                                } catch (JSONException e) {
                                    // skip malformed entry
                                }
                        }
                        // Images are downloaded only if at least one entry was written with a real
                        // URL.
                        if(adzUpdated) {
                            new GetAdz().execute();
                        }

                    }

                } catch (JSONException e) {
                    // JSON error
                    ShowToast(e.getMessage(),R.drawable.error_black);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to registration url
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", ("GET_ADVERTISEMENTS"));

                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private class GetAdz extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            Log.e("TAG","Start downloading images from server");
            // Only the configured language and page 1 are downloaded, so the loop runs once.
            String[] lang = new String[] {AppConfig.LANGUAGE_CODE};

            int ad_id = 1;
            Bitmap bm;
            for (int j = 0; j < lang.length; j++) {
                try{
                String imgurl = appDAO.GetImageUrl(lang[j],ad_id);
                // Uses the same "NA" or empty marker as GetAdvertisement to skip entries that have
                // no image.
                if(imgurl.equals("NA") || imgurl.length() == 0){continue;}
                try {
                    URL aURL = new URL(imgurl);
                    Log.e("imageurl",imgurl);
                    URLConnection conn = aURL.openConnection();
                    conn.connect();
                    // try-with-resources closes the stream after decoding. decodeStream yields
                    // null if the bytes are not an image, and getBytes then passes null to
                    // UpdateADImage.
                    try (InputStream is = conn.getInputStream()) {
                        bm = BitmapFactory.decodeStream(is);
                    }
                        appDAO.UpdateADImage(lang[j], ad_id, getBytes(bm));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // Every inner failure is rethrown as a RuntimeException so that the outer
                    // catch handles it.
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }catch (Exception e){
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }}catch(Exception e){
                    // stop downloading on any failure
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if(bitmap != null) {
            // PNG is lossless, so the quality argument of 0 does not reduce image quality. A null
            // bitmap returns null instead of an empty array.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        }return null;
    }


}
