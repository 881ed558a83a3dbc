/*
 * Shows a full-screen page from its layout with the app name as title and a fixed toolbar icon;
 * tapping the back image, the exit button or the layout around the button closes the activity.
 */
package com.quavevex.medapps.auscultation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.fndbas.util.LocaleHelper;

public class maintainance_activity extends AppCompatActivity implements View.OnClickListener {

    TextView txtTitle;
    ImageView imgback;
    ImageView imgicon;
    RelativeLayout layoutbtnExit;
    Button btnExit;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the configured language before the activity uses it, so
        // resources read in onCreate, such as the app_name title, come from that locale.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE) );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintainance_layout);
        getSupportActionBar().hide();
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.app_name));
        imgicon = findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.toolbar_maintainance);
        imgback = findViewById(R.id.imgback);
        imgback.setOnClickListener(this);
        layoutbtnExit = findViewById(R.id.layoutbtnExit);
        btnExit = findViewById(R.id.btnExit);
        // Both the exit button and its container get the listener, so a tap anywhere on the button
        // area is handled.
        layoutbtnExit.setOnClickListener(this);
        btnExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both branches call finish, so every registered view ends the activity.
        if (v == imgback) {
            finish();
        } else if (v == layoutbtnExit || v == btnExit) {
            finish();
        }
    }
}
