/*
 * Sign-in screen where the user picks one of seven languages and signs in with a Google account.
 * onCreate wires each language's row, flag and label to one click handler and applies the current
 * language. onStart may sign out first, then continues with any account already signed in. A
 * signed-in account reaches the secured activity only when its email equals the stored
 * registration; otherwise it is signed out. With no registration stored, the account is handed to
 * the registration activity.
 */
package com.quavevex.medapps.auscultation.fndbas;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.app.AppSecuredActivity;

//*********************************************************
public class FndLoginActivity extends FndActivity implements View.OnClickListener
{
  private static final String TAG = "FndLoginActivity";

  Button btnSignIn;
  private GoogleSignInClient googleSignInClient;
  /**
   * When true, onStart signs the Google client out before looking for a cached account. It comes
   * from the SIGNOUT extra and is forced true while no registration is stored. Nothing here resets
   * it, so the sign-out repeats on every start.
   */
  Boolean signout;

  TextView txtcaption;
  ImageView imgcaption;

  LinearLayout layout_zh;
  LinearLayout layout_en;
  LinearLayout layout_de;
  LinearLayout layout_pt;
  LinearLayout layout_ru;
  LinearLayout layout_es;
  LinearLayout layout_fr;

  ImageView img_zh;
  ImageView img_en;
  ImageView img_de;
  ImageView img_pt;
  ImageView img_ru;
  ImageView img_es;
  ImageView img_fr;

  TextView txt_zh;
  TextView txt_en;
  TextView txt_de;
  TextView txt_pt;
  TextView txt_ru;
  TextView txt_es;
  TextView txt_fr;

  //********************************************
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fnd_login_layout);

    Log.d(TAG, "onCreate");


    Bundle extras = getIntent().getExtras();
    signout = false;
    if (extras != null)
      signout = extras.getBoolean("SIGNOUT");

    if (!regDAO.isRegistered())
        signout = true;

    btnSignIn = findViewById(R.id.fnd_btnSignIn);

    txtcaption = findViewById(R.id.txtCaption);
    imgcaption = findViewById(R.id.imgCaption);

    // Requests the email because onLoggedIn compares it with the registered one.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
      .requestEmail()
      .build();

    googleSignInClient = GoogleSignIn.getClient(this, gso);

    btnSignIn.setOnClickListener(this);

    layout_zh = findViewById(R.id.layout_zh);
    layout_en = findViewById(R.id.layout_en);
    layout_de = findViewById(R.id.layout_de);
    layout_pt = findViewById(R.id.layout_pt);
    layout_ru = findViewById(R.id.layout_ru);
    layout_es = findViewById(R.id.layout_es);
    layout_fr = findViewById(R.id.layout_fr);

    img_zh = findViewById(R.id.img_zh);
    img_en = findViewById(R.id.img_en);
    img_de = findViewById(R.id.img_de);
    img_pt = findViewById(R.id.img_pt);
    img_ru = findViewById(R.id.img_ru);
    img_es = findViewById(R.id.img_es);
    img_fr = findViewById(R.id.img_fr);

    txt_zh = findViewById(R.id.txt_zh);
    txt_en = findViewById(R.id.txt_en);
    txt_de = findViewById(R.id.txt_de);
    txt_pt = findViewById(R.id.txt_pt);
    txt_ru = findViewById(R.id.txt_ru);
    txt_es = findViewById(R.id.txt_es);
    txt_fr = findViewById(R.id.txt_fr);

    layout_zh.setOnClickListener(this);
    layout_en.setOnClickListener(this);
    layout_de.setOnClickListener(this);
    layout_pt.setOnClickListener(this);
    layout_ru.setOnClickListener(this);
    layout_es.setOnClickListener(this);
    layout_fr.setOnClickListener(this);

    img_zh.setOnClickListener(this);
    img_en.setOnClickListener(this);
    img_de.setOnClickListener(this);
    img_pt.setOnClickListener(this);
    img_ru.setOnClickListener(this);
    img_es.setOnClickListener(this);
    img_fr.setOnClickListener(this);

    txt_zh.setOnClickListener(this);
    txt_en.setOnClickListener(this);
    txt_de.setOnClickListener(this);
    txt_pt.setOnClickListener(this);
    txt_ru.setOnClickListener(this);
    txt_es.setOnClickListener(this);
    txt_fr.setOnClickListener(this);

    // Must run after every view is looked up, since SetLanguage restyles all of them.
    SetLanguage(FndConfig.LANGUAGE_CODE);


  }

  //************************************************
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Results other than RESULT_OK, such as a cancelled picker, are ignored without a message.
    if (resultCode == RESULT_OK)
    {
      // Must match the request code passed to startActivityForResult in onClick.
      if (requestCode == 101)
      {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try
        {
          // getResult throws ApiException when sign-in failed; its message is shown as a toast.
          GoogleSignInAccount account = task.getResult(ApiException.class);
          onLoggedIn(account);
        }
        catch (com.google.android.gms.common.api.ApiException e)
        {
          Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
          ShowToast(e.getMessage(), R.drawable.fnd_error_black);
        }

      }

    }
  }

  //************************************************
  private void onLoggedIn(GoogleSignInAccount account)
  {
    if (regDAO.isRegistered())
    {
      Log.d(TAG, "isRegistered");
      // Compared with equals, so an email that differs only in letter case counts as a different
      // account. The stored email must not be null.
      if (regDAO.GetEmail().equals(account.getEmail()))
      {
        Log.d(TAG, "AppSecuredActivity");
        // Forwards this activity's own extras to the secured activity.
        LaunchActivity(AppSecuredActivity.class, getIntent().getExtras());
      }
      else
      {
        // Signs the mismatched account out and keeps the user on this screen, with the toast
        // naming the registered email.
        googleSignInClient.signOut();
        ShowToast(getResources().getString(R.string.fnd_different_login, regDAO.GetEmail()), R.drawable.fnd_profile_black);
      }
    }
    else
    {
      Intent intent = new Intent(FndLoginActivity.this, FndRegistrationActivity.class);
      intent.putExtra("GOOGLE_ACCOUNT", account);
      startActivity(intent);
      // Finishes so that back navigation from registration does not return here.
      finish();
    }

  }

  //************************************************
  @Override
  public void onStart()
  {
    super.onStart();
    if (signout)
      googleSignInClient.signOut();

    // Returns the account cached from an earlier sign-in, or null. A non-null account skips the
    // button and goes straight to onLoggedIn.
    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
    if (account != null)
      onLoggedIn(account);
    else
      Log.d(TAG, "Not logged in");
  }

  //************************************************
  @Override
  public void onClick(View view)
  {
    if (view == btnSignIn)
    {
      // Offline, a toast is shown and the sign-in intent is never started.
      if (!isNetworkAvailable())
      {
        String message = getResources().getString(R.string.fnd_no_connection);
        ShowToast(message, R.drawable.fnd_error_black);
        return;
      }

      Intent signInIntent = googleSignInClient.getSignInIntent();
      // The result arrives in onActivityResult under code 101.
      startActivityForResult(signInIntent, 101);
    }
    else if (view == layout_ru || view == img_ru || view == txt_ru)
      SetLanguage("ru");
    else if (view == layout_en || view == img_en || view == txt_en)
      SetLanguage("en");
    else if (view == layout_de || view == img_de || view == txt_de)
      SetLanguage("de");
    else if (view == layout_pt || view == img_pt || view == txt_pt)
      SetLanguage("pt");
    else if (view == layout_zh || view == img_zh || view == txt_zh)
      SetLanguage("zh");
    else if (view == layout_es || view == img_es || view == txt_es)
      SetLanguage("es");
    else if (view == layout_fr || view == img_fr || view == txt_fr)
      SetLanguage("fr");
  }

  //************************************************
  private void SetLanguage(String code)
  {
    // Stores the choice as the default through the inherited SetDefaultLanguage and updates the
    // global code that FndConfig.GetTranslatedContent reads.
    SetDefaultLanguage(code);
    FndConfig.LANGUAGE_CODE = code;

    // Every row and label is reset to the unselected look first, so only the chosen language stays
    // highlighted afterwards.
    layout_ru.setBackgroundColor(0);
    layout_en.setBackgroundColor(0);
    layout_de.setBackgroundColor(0);
    layout_pt.setBackgroundColor(0);
    layout_zh.setBackgroundColor(0);
    layout_es.setBackgroundColor(0);
    layout_fr.setBackgroundColor(0);

    txt_ru.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
    txt_en.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
    txt_de.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
    txt_pt.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
    txt_zh.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
    txt_es.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
    txt_fr.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));

    // An unknown code leaves every row unselected and keeps the caption, button text and caption
    // image as they were. A null code makes the switch throw NullPointerException.
    switch (code)
    {
      case "en":
      {
        layout_en.setBackgroundResource(R.drawable.fnd_rounded_selection);
        txt_en.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
        txtcaption.setText(getResources().getString(R.string.fnd_login_caption_en));
        btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_en));
        imgcaption.setImageResource(R.drawable.fnd_language_title_en);
        break;
      }
      case "zh":
      {
        layout_zh.setBackgroundResource(R.drawable.fnd_rounded_selection);
        txt_zh.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
        txtcaption.setText(getResources().getString(R.string.fnd_login_caption_zh));
        btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_zh));
        imgcaption.setImageResource(R.drawable.fnd_language_title_zh);
        break;
      }
      case "es":
      {
        layout_es.setBackgroundResource(R.drawable.fnd_rounded_selection);
        txt_es.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
        txtcaption.setText(getResources().getString(R.string.fnd_login_caption_es));
        btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_es));
        imgcaption.setImageResource(R.drawable.fnd_language_title_es);
        break;
      }
      case "pt":
      {
        layout_pt.setBackgroundResource(R.drawable.fnd_rounded_selection);
        txt_pt.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
        txtcaption.setText(getResources().getString(R.string.fnd_login_caption_pt));
        btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_pt));
        imgcaption.setImageResource(R.drawable.fnd_language_title_pt);
        break;
      }
      case "de":
      {
        layout_de.setBackgroundResource(R.drawable.fnd_rounded_selection);
        txt_de.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
        txtcaption.setText(getResources().getString(R.string.fnd_login_caption_de));
        btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_de));
        imgcaption.setImageResource(R.drawable.fnd_language_title_de);
        break;
      }
      case "ru":
      {
        layout_ru.setBackgroundResource(R.drawable.fnd_rounded_selection);
        txt_ru.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
        txtcaption.setText(getResources().getString(R.string.fnd_login_caption_ru));
        btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_ru));
        imgcaption.setImageResource(R.drawable.fnd_language_title_ru);
        break;
      }
      case "fr":
      {
        layout_fr.setBackgroundResource(R.drawable.fnd_rounded_selection);
        txt_fr.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
        txtcaption.setText(getResources().getString(R.string.fnd_login_caption_fr));
        btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_fr));
        imgcaption.setImageResource(R.drawable.fnd_language_title_fr);
        break;
      }
    }


  }

}
