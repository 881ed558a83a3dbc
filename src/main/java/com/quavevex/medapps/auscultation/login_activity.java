/*
 * Entry screen for signing in with a Google account, with a language picker. Sign-in is launched
 * with request code 101. Its result, or an account the Google client already holds at onStart,
 * goes to onLoggedIn, which compares it with the registration stored by RegistrationUtilDAO. A
 * matching email opens secured_activity, a different email is signed out, and with no stored
 * registration the account is handed to registration_activity. Six language choices, each
 * clickable as a layout, an image and a label, go through SetLanguage, which saves the code in
 * preferences and in AppConfig.LANGUAGE_CODE and highlights the chosen entry.
 */
package com.quavevex.medapps.auscultation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.fndbas.util.LocaleHelper;
import com.quavevex.medapps.auscultation.database.RegistrationUtilDAO;

public class login_activity extends AppCompatActivity implements View.OnClickListener {
    RegistrationUtilDAO regDAO;
    LinearLayout l_SignIn;RelativeLayout layoutbtnSignIn;Button btnSignIn;
    private static final String TAG = "AndroidClarified";
    private SignInButton googleSignInButton;LinearLayout layout_ru,layout_en,layout_de,layout_pt,layout_zh,layout_es;
    private GoogleSignInClient googleSignInClient;
    ImageView img_ru,img_en,img_de,img_pt,img_zh,img_es;TextView txt_ru,txt_en,txt_de,txt_pt,txt_zh,txt_es;
    /**
     * When true, onStart signs the Google client out before it looks for a cached account.
     */
    Boolean signout;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        getSupportActionBar().hide();
        // signout defaults to false; extras with SIGNOUT true ask for a sign-out, and extras
        // without that key also yield false.
        Bundle signoutBundle = getIntent().getExtras();signout=false;
        if(signoutBundle!=null){signout = signoutBundle.getBoolean("SIGNOUT");}

        regDAO = new RegistrationUtilDAO(this);
        // Without a local registration the Google client is signed out as well, so a cached
        // account is not reused before registering.
        if (!regDAO.isRegistered())
        {signout=true;}

        l_SignIn=(LinearLayout)findViewById(R.id.l_SignIn);
        layoutbtnSignIn=(RelativeLayout)findViewById(R.id.layoutbtnSignIn);
        btnSignIn=(Button)findViewById(R.id.btnSignIn);

        googleSignInButton= (SignInButton)findViewById(R.id.sign_in_button);
        googleSignInButton.setSize(1);
        // The email scope is requested because onLoggedIn compares the account email with the
        // stored registration.
        googleSignInClient=GoogleSignIn.getClient(this,new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build());

        googleSignInButton.setOnClickListener(this);
        layoutbtnSignIn.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);

        layout_zh=(LinearLayout)findViewById(R.id.layout_zh);
        layout_en=(LinearLayout)findViewById(R.id.layout_en);
        layout_de=(LinearLayout)findViewById(R.id.layout_de);
        layout_pt=(LinearLayout)findViewById(R.id.layout_pt);
        layout_ru=(LinearLayout)findViewById(R.id.layout_ru);
        layout_es=(LinearLayout)findViewById(R.id.layout_es);

        img_zh=(ImageView) findViewById(R.id.img_zh);
        img_en=(ImageView) findViewById(R.id.img_en);
        img_de=(ImageView) findViewById(R.id.img_de);
        img_pt=(ImageView) findViewById(R.id.img_pt);
        img_ru=(ImageView) findViewById(R.id.img_ru);
        img_es=(ImageView) findViewById(R.id.img_es);

        txt_zh=(TextView)findViewById(R.id.txt_zh);
        txt_en=(TextView)findViewById(R.id.txt_en);
        txt_de=(TextView)findViewById(R.id.txt_de);
        txt_pt=(TextView)findViewById(R.id.txt_pt);
        txt_ru=(TextView)findViewById(R.id.txt_ru);
        txt_es=(TextView)findViewById(R.id.txt_es);

        layout_zh.setOnClickListener(this);layout_en.setOnClickListener(this);layout_de.setOnClickListener(this);layout_pt.setOnClickListener(this);
        layout_ru.setOnClickListener(this);layout_es.setOnClickListener(this);
        img_zh.setOnClickListener(this);img_en.setOnClickListener(this);img_de.setOnClickListener(this);img_pt.setOnClickListener(this);
        img_ru.setOnClickListener(this);img_es.setOnClickListener(this);
        txt_zh.setOnClickListener(this);txt_en.setOnClickListener(this);txt_de.setOnClickListener(this);txt_pt.setOnClickListener(this);txt_ru.setOnClickListener(this);
        txt_es.setOnClickListener(this);
        SetLanguage(AppConfig.LANGUAGE_CODE);
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 101, the code onClick uses, is handled; a
        // cancelled picker returns without any message.
        if (resultCode == RESULT_OK && requestCode == 101) {

            final Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed, and the exception message is
                // what the error toast shows.
                final GoogleSignInAccount account = task.getResult(ApiException.class);
                onLoggedIn(account);
            } catch (final ApiException e) {
                Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                ShowToast(e.getMessage(),R.drawable.error_black);
            }
        }
    }
    private void onLoggedIn(final GoogleSignInAccount googleSignInAccount) {
        if(regDAO.isRegistered())
        {
            // Equal emails go straight to the secured screen; otherwise the Google session is
            // signed out and the toast names the email that is registered on this device.
            if(regDAO.GetEmail().equals(googleSignInAccount.getEmail()))
            LoadSecuredActivity();
            else{
                googleSignInClient.signOut();
                ShowToast(getResources().getString(R.string.differenct_login,  regDAO.GetEmail()),
                        R.drawable.profile_black);
            }
        }
        else {
            final Intent intent = new Intent(this, registration_activity.class);
            // GoogleSignInAccount is Parcelable, so registration_activity receives the whole
            // account; finish removes the login screen from the back stack.
            intent.putExtra("google_account", googleSignInAccount);
            startActivity(intent);
            finish();
        }

    }
    public void LoadSecuredActivity()
    {
        // Passes the stored email and hash with CONNECT false; finish keeps back from returning to
        // the login screen.
        Intent regIntent=new Intent(getBaseContext(),secured_activity.class);
        regIntent.putExtra("EMAIL",regDAO.GetEmail());
        regIntent.putExtra("HASH",regDAO.GetHash());
        regIntent.putExtra("CONNECT",Boolean.FALSE);
        startActivity(regIntent);
        finish();
    }
    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onCreate has settled signout, so any forced sign-out is requested
        // before the cached-account lookup below.
        if(signout){
            googleSignInClient.signOut();
        }
        // An account cached from an earlier sign-in logs in without showing the picker; null means
        // the user must press a sign-in control.
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            onLoggedIn(account);
        } else {
            Log.d(TAG, "Not logged in");
        }
    }
    private void ShowToast(String Text,int Image){
        LayoutInflater inflater = getLayoutInflater();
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

    @Override
    public void onClick(View view) {
        // All three sign-in controls share one path; when offline a toast appears instead of the
        // picker.
        if(view==googleSignInButton||view==layoutbtnSignIn||view==btnSignIn)
        {
            if(!isNetworkAvailable()){
                ShowToast(getResources().getString(R.string.no_connection),R.drawable.error_black);
            }
            else
                startActivityForResult(googleSignInClient.getSignInIntent(), 101);

        }
        // This chain is independent of the sign-in check above; each language reacts to its
        // layout, its image or its label.
        if(view==layout_ru||view==img_ru||view==txt_ru){
            SetLanguage("ru");
        }
        else if(view==layout_en||view==img_en||view==txt_en){
            SetLanguage("en");
        }
        else if(view==layout_de||view==img_de||view==txt_de){
            SetLanguage("de");
        }
        else if(view==layout_pt||view==img_pt||view==txt_pt){
            SetLanguage("pt");
        }
        else if(view==layout_zh||view==img_zh||view==txt_zh){
            SetLanguage("zh");
        }
        else if(view==layout_es||view==img_es||view==txt_es){
            SetLanguage("es");
        }
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    private void SetLanguage(String languagecode){
        // Persists the code and updates the static AppConfig.LANGUAGE_CODE, which
        // attachBaseContext reads when activities are created; the current screen's texts are not
        // reloaded here.
        SetDefaultLanguage(languagecode);
        AppConfig.LANGUAGE_CODE=languagecode;
        // All six entries are first reset to the accent background and opaque white text, then the
        // switch highlights only the match; an unknown code leaves none highlighted.
        layout_ru.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
        layout_en.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
        layout_de.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
        layout_pt.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
        layout_zh.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
        layout_es.setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
        txt_ru.setTextColor(Color.argb(255,255,255,255));
        txt_en.setTextColor(Color.argb(255,255,255,255));
        txt_de.setTextColor(Color.argb(255,255,255,255));
        txt_pt.setTextColor(Color.argb(255,255,255,255));
        txt_zh.setTextColor(Color.argb(255,255,255,255));
        txt_es.setTextColor(Color.argb(255,255,255,255));

        switch (languagecode) {
            case "ru":
                layout_ru.setBackgroundResource(R.drawable.roundedbutton_white);
                // The selected entry gets a rounded white background and a distinct opaque text
                // color.
                txt_ru.setTextColor(Color.argb(255,21,129,249));
                break;
            case "en":
                layout_en.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_en.setTextColor(Color.argb(255,21,129,249));
                break;
            case "de":
                layout_de.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_de.setTextColor(Color.argb(255,21,129,249));
                break;
            case "pt":
                layout_pt.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_pt.setTextColor(Color.argb(255,21,129,249));
                break;
            case "zh":
                layout_zh.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_zh.setTextColor(Color.argb(255,21,129,249));
                break;
            case "es":
                layout_es.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_es.setTextColor(Color.argb(255,21,129,249));
                break;
            default:
                break;
        }
    }
    private void SetDefaultLanguage(String languagecode){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LANG_CODE",languagecode);
        // commit writes synchronously, so LANG_CODE is stored before SetLanguage goes on.
        editor.commit();
    }


}
