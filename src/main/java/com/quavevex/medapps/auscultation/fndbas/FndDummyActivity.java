/*
 * Entry activity that shows a placeholder layout and sets the global language code from the stored
 * default. It starts reading a referral code from any dynamic link that opened the app and resets
 * the device's push topics. It then forwards to the splash activity. The link lookup completes
 * asynchronously, so REFERRER may be filled in after the splash activity has already been started.
 */
package com.quavevex.medapps.auscultation.fndbas;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quavevex.medapps.auscultation.R;

//********************************************
public class FndDummyActivity extends FndActivity
{
  private static final String TAG = "FndDummyActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_fnd_dummy_layout);

    // Must run before Subscribe, which builds the language topic name from this value.
    FndConfig.LANGUAGE_CODE = GetDefaultLanguage();

    SetReferLink();

    Subscribe();

    Bundle extras = getIntent().getExtras();
    // Extras from the launching intent are passed on unchanged so the splash activity receives
    // them.
    if (extras != null)
      LaunchActivity(FndSplashActivity.class, extras);
    else
      LaunchActivity(FndSplashActivity.class);
  }

  //*****************************************************
  private void SetReferLink()
  {
    FirebaseDynamicLinks.getInstance()
      .getDynamicLink(getIntent())
      .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>()
      {
        @Override
        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData)
        {
          Uri deepLink = null;
          // Null data means the app was not opened through a dynamic link, and REFERRER then keeps
          // its current value.
          if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null)
          {
            deepLink = pendingDynamicLinkData.getLink();
            Log.d(TAG, "Referer Link "+deepLink.toString());
            String referlink = deepLink.toString();
            try
            {
              // Takes everything after the last '='; a link ending "?code=AB12" yields "AB12".
              // With no '=', lastIndexOf gives -1 and the whole link is stored.
              int lastIndex = referlink.lastIndexOf("=");
              FndConfig.REFERRER = referlink.substring(lastIndex+1);
            }
            catch (Exception e)
            {
              Log.e(TAG, " error "+e.toString());
            }
          }

        }
      })
      .addOnFailureListener(this, new OnFailureListener()
      {
        @Override
        public void onFailure(Exception e)
        {
          Log.e(TAG, "getDynamicLink:onFailure", e);
        }
      });

  }

  //************************************************
  private void Subscribe()
  {
    FirebaseMessaging.getInstance().subscribeToTopic("global");

    // Leaves all seven language topics and then joins the current one last, so the device ends up
    // on the global topic plus only its current language's topic.
    FirebaseMessaging.getInstance().unsubscribeFromTopic("app_en");
    FirebaseMessaging.getInstance().unsubscribeFromTopic("app_es");
    FirebaseMessaging.getInstance().unsubscribeFromTopic("app_de");
    FirebaseMessaging.getInstance().unsubscribeFromTopic("app_pt");
    FirebaseMessaging.getInstance().unsubscribeFromTopic("app_zh");
    FirebaseMessaging.getInstance().unsubscribeFromTopic("app_ru");
    FirebaseMessaging.getInstance().unsubscribeFromTopic("app_fr");
    FirebaseMessaging.getInstance().subscribeToTopic("app_"+FndConfig.LANGUAGE_CODE);

  }
}
