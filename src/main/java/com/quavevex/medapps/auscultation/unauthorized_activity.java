/*
 * Explains why access was refused, choosing the cause and description text from the REASON_DB int
 * extra, and offers a way out. The back icon just closes the screen. Contact opens a chooser for a
 * plain-text message whose subject is the cause shown. Register is visible only for reason 3; it
 * clears the stored registration and reopens login_activity with SIGNOUT set. Each button and its
 * surrounding layout share one handler.
 */
package com.quavevex.medapps.auscultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.fndbas.util.LocaleHelper;
import com.quavevex.medapps.auscultation.database.RegistrationUtilDAO;

public class unauthorized_activity extends AppCompatActivity implements View.OnClickListener
{

    TextView txtTitle, txtCause, txtDescription;
    ImageView imgicon, imgback;
    Button btnRegister, btnContact;
    RelativeLayout layoutbtnRegister, layoutbtnContact;
    /**
     * Reason code to show; it stays 1 when the intent carries no extras at all.
     */
    int reason_db=1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.unauthorized_layout);

        //Hide Action Bar
        getSupportActionBar().hide();

        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.app_name));

        imgicon = (ImageView)findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.toolbar_unauthorized);

        imgback = (ImageView)findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        txtCause = (TextView)findViewById(R.id.txtCause);
        txtDescription = (TextView)findViewById(R.id.txtDescription);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            // getInt gives 0 when extras exist without REASON_DB, and 0 matches no case below, so
            // the two texts keep their layout defaults.
            reason_db = bundle.getInt("REASON_DB");
        }

        layoutbtnContact = (RelativeLayout)findViewById(R.id.layoutbtnContact);
        btnContact = (Button)findViewById(R.id.btnContact);
        layoutbtnContact.setOnClickListener(this);
        btnContact.setOnClickListener(this);

        layoutbtnRegister = (RelativeLayout)findViewById(R.id.layoutbtnRegister);
        btnRegister = (Button)findViewById(R.id.btnRegister);
        layoutbtnRegister.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // Register is hidden by default; only case 3 shows it.
        layoutbtnRegister.setVisibility(View.GONE);

        switch (reason_db)
        {
            case 1:
                txtCause.setText(getResources().getString(R.string.account_suspended));
                txtDescription.setText(getResources().getString(R.string.invalid_user));
                break;
            case 2:
                txtCause.setText(getResources().getString(R.string.unauthorized_application));
                txtDescription.setText(getResources().getString(R.string.non_googleplay_user));
                break;
            case 3:
                txtCause.setText(getResources().getString(R.string.unauthorized_access));
                txtDescription.setText(getResources().getString(R.string.unauthenticated_user));
                layoutbtnRegister.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view == imgback)
        {
            finish();
        }
        else if (view == layoutbtnContact || view == btnContact)
        {
            Intent emailSelectorIntent = new Intent(Intent.ACTION_SEND);
            emailSelectorIntent.setType("text/plain");
            // The recipient is fixed and the body is empty, so the cause text on screen becomes
            // the subject.
            emailSelectorIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
            emailSelectorIntent.putExtra(Intent.EXTRA_SUBJECT, txtCause.getText());
            emailSelectorIntent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(emailSelectorIntent, ""));

            // This screen closes right after the chooser is launched, so it is not there when the
            // user returns.
            finish();
        }
        else if (view == layoutbtnRegister || view == btnRegister)
        {
            RegistrationUtilDAO regdao = new RegistrationUtilDAO(this);
            // The DAO call returns before login_activity is started, and the finish below drops
            // this screen so back from login does not return here.
            regdao.ClearRegistration();

            Intent intent = new Intent(this, login_activity.class);

            intent.putExtra("SIGNOUT",true);

            startActivity(intent);

            finish();
        }
    }
}
