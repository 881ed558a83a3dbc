/*
 * Launch router that picks its next screen from the "NOTI_URL" and "NOTI_IMAGEURL" intent extras
 * and then finishes. With neither value it loads the stored language into AppConfig.LANGUAGE_CODE,
 * resets the messaging topic subscriptions, starts a dynamic-link lookup that may set
 * AppConfig.REFERRER, and opens splash_activity. With only a URL it hands the URL to an
 * ACTION_VIEW intent, and with a URL plus an image it opens notification_activity with both
 * values.
 */
package com.quavevex.medapps.auscultation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.fndbas.util.LocaleHelper;

public class dummy_activity extends AppCompatActivity {

    private static final String TAG = dummy_activity.class.getSimpleName();
    /**
     * Both stay null unless the launching intent carries the matching extras.
     */
    String notiNavigateURL, notiImageURL;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before onCreate, from AppConfig.LANGUAGE_CODE as it stands at that
        // moment; the stored language is only loaded later, in onCreate.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dummy_layout);

        // retrive data from bundle
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            notiNavigateURL = extras.getString("NOTI_URL");
            notiImageURL = extras.getString("NOTI_IMAGEURL");
        }


        // for normal launcher
        if((notiNavigateURL == null || notiNavigateURL.length() == 0)  && (notiImageURL == null || notiImageURL.length() == 0)){

            // Loaded before LoadSplashActivity because the topic subscription there uses it.
            AppConfig.LANGUAGE_CODE = GetDefaultLanguage();
            LoadSplashActivity();
        }

        // for notification and url link to browser
        else if((notiNavigateURL != null && notiNavigateURL.length() > 0)  && (notiImageURL == null || notiImageURL.length() == 0)){
            // ACTION_VIEW leaves the URL to whichever installed app handles it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notiNavigateURL));
            startActivity(intent);
            finish();
        }


        // for notification and url link to in app browser
        else if((notiNavigateURL != null && notiNavigateURL.length() > 0)  && (notiImageURL != null || notiImageURL.length() > 0)){
            // Launch in-app webpage
            Intent intent = new Intent(getBaseContext(), notification_activity.class);
            // Both values are passed on unchanged under the same keys.
            intent.putExtra("NOTI_URL", notiNavigateURL);
            intent.putExtra("NOTI_IMAGEURL", notiImageURL);
            startActivity(intent);
            finish();
        }
        else{
            // Any other combination falls back to a normal launch.
            AppConfig.LANGUAGE_CODE = GetDefaultLanguage();
            LoadSplashActivity();
        }


    }


    /**
     * Subscribes to "global", drops every one of the six language topics, then resubscribes to the
     * current one; with LANGUAGE_CODE "es" the device ends up with "global" and "es".
     */
    public void LoadSplashActivity(){
        // subscribe the notification to a topic
        FirebaseMessaging.getInstance().subscribeToTopic("global");

        FirebaseMessaging.getInstance().unsubscribeFromTopic("en");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("es");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("de");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("pt");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("zh");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("ru");

        FirebaseMessaging.getInstance().subscribeToTopic(AppConfig.LANGUAGE_CODE);


        // The lookup runs asynchronously and is not awaited, so splash_activity is started at once
        // and REFERRER may be set later.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null) {
                            deepLink = pendingDynamicLinkData.getLink();

                            Log.e(TAG, " my referlink " + deepLink.toString());

                            String link = deepLink.toString();
                            try{
                                // The referrer is the text after the last "="; a link ending in
                                // "?code=X12" gives "X12", and a link with no "=" gives index -1,
                                // so substring(0) returns the whole link.
                                int index = link.lastIndexOf("=");
                                AppConfig.REFERRER = link.substring(index  + 1);

                            }catch(Exception e){
                                Log.e(TAG, " error " + e.toString());
                            }
                        }


                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "getDynamicLink:onFailure", e);
                    }
                });

        startActivity(new Intent(getBaseContext(), splash_activity.class));
        finish();
    }



    private String GetDefaultLanguage() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to "en" when no language was stored.
        return preferences.getString("LANG_CODE","en");
    }


}
