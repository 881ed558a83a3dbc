package com.quavevex.medapps.auscultation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.fndbas.util.LocaleHelper;

/**
 * The main ad (page 1) shown between the start-up gate and main_activity: the downloaded image, or
 * the one at IMAGE_URL. A tap opens NAVI_URL; the app goes on to main_activity after the tap, or
 * after the TIMEOUT (seconds) the server set with the ads.
 */
public class advertiesment_activity extends AppCompatActivity implements View.OnClickListener {
    ImageView imgAd;
    String naviUrl;
    Handler mHandler = new Handler();
    Runnable loadMain = this::LoadMainActivity;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertiesment_layout);
        getSupportActionBar().hide();
        naviUrl = getIntent().getStringExtra("NAVI_URL");
        imgAd = findViewById(R.id.imageview_main);
        if (AppConfig.MAIN_AD_IMAGE != null)
            imgAd.setImageBitmap(AppConfig.MAIN_AD_IMAGE);
        else
            Glide.with(this).load(getIntent().getStringExtra("IMAGE_URL")).placeholder(R.drawable.banner).into(imgAd);
        imgAd.setOnClickListener(this);
        int timeout = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("TIMEOUT", 5);
        mHandler.postDelayed(loadMain, timeout * 1000L);
    }

    @Override
    public void onClick(View v) {
        if (naviUrl != null && !naviUrl.equals("NA") && naviUrl.length() > 0)
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(naviUrl)));
        LoadMainActivity();
    }

    public void LoadMainActivity() {
        mHandler.removeCallbacks(loadMain);
        startActivity(new Intent(getBaseContext(), main_activity.class));
        finish();
    }
}
