/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications, and uploads a
 * refreshed messaging token for a user who is already registered. onMessageReceived reads the data
 * map's TYPE value and hands the message to one of three builders, each with its own channel; the
 * offer and premium builders also attach an intent that opens AppMainActivity with the message's
 * ids. onNewToken checks the stored registration and, if one exists, posts the token through a
 * Volley request queue that is created on first use. All three builders post under the same
 * notification id, so a newer notification replaces the one shown before.
 */
package com.quavevex.medapps.auscultation.fndbas;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.app.AppMainActivity;
import com.quavevex.medapps.auscultation.app.database.AppUtilDAO;
import com.quavevex.medapps.auscultation.fndbas.database.RegistrationUtilDAO;

import java.util.HashMap;
import java.util.Map;

// Receives Firebase messages and shows them as notifications


public class FndNotificationService extends FirebaseMessagingService {

    /**
     * Serves as the log tag, and as the request tag when AddToRequestQueue is given an empty tag.
     */
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Each string is both the channel id and the channel name shown to the user in system settings
     * on Android O and later.
     */
    String  CH_OFFER    = "CH_OFFER",
            CH_IAP      = "CH_IAP",
            CH_APP      = "CH_APP";

    AppUtilDAO appDAO;
    /**
     * Starts as null and is created by getRequestQueue on first use, so one queue serves every
     * token upload made by this service instance.
     */
    private RequestQueue mRequestQueue;

    /**
     * Only messages with a data payload and a notification part, which gives the title and body,
     * produce a notification. TYPE "OFFER" goes to the offer
     * notification and "IAP" to the premium one. Any other or missing TYPE gets the general
     * notification. The comparison is case-sensitive.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {

        // Check if message contains a data payload and a text to show.
        if (remoteMessage.getData().size() > 0 && remoteMessage.getNotification() != null)
        {
            // A data payload without a TYPE key falls through to the general notification.
            if(remoteMessage.getData().get("TYPE")!=null)
            {
                if(remoteMessage.getData().get("TYPE").equals("OFFER"))
                    showOfferNotification(remoteMessage.getData().get("CASE_ID"), remoteMessage.getData().get("SUBCASE_ID"), remoteMessage);

                else if(remoteMessage.getData().get("TYPE").equals("IAP"))
                    showPremiumNotification(remoteMessage);

                else showNotification(remoteMessage);
            }
            else
                showNotification(remoteMessage);
        }
    }

    private void showOfferNotification(String caseId, String subCaseId, RemoteMessage message)
    {
        appDAO = new AppUtilDAO(this);

        // The extras carry the offer's case ids to AppMainActivity. CLEAR_TOP clears any
        // activities that sit above an existing AppMainActivity in the task.
        Intent intent = new Intent(this, AppMainActivity.class);
        intent.putExtra("NOTIFICATION", true);
        intent.putExtra("TYPE", "OFFER");
        intent.putExtra("CASE_ID", caseId);
        intent.putExtra("SUBCASE_ID", subCaseId);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The offer and premium intents use the same request code and target the same activity,
        // and extras are ignored when intents are matched. Both therefore resolve to one
        // PendingIntent, and FLAG_UPDATE_CURRENT overwrites its extras with those of the latest
        // message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CH_OFFER)
                        .setSmallIcon(R.mipmap.fnd_logo)
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        //Text for notification
                        .setContentTitle(message.getNotification().getTitle())
                        .setContentText(message.getNotification().getBody())
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset the user's settings for
            // it, so calling this on every message is harmless.
            NotificationChannel channel = new NotificationChannel(CH_OFFER, CH_OFFER, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 1 makes this notification replace whichever of the three kinds was shown
        // last.
        notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
    }

    private void showPremiumNotification(RemoteMessage message)
    {
        appDAO = new AppUtilDAO(this);

        Intent intent = new Intent(this, AppMainActivity.class);
        intent.putExtra("NOTIFICATION", true);
        intent.putExtra("TYPE", "IAP");
        // The IAP and DISCOUNT values are copied from the data map as they arrive. A missing key
        // puts a null extra.
        intent.putExtra("IAP", message.getData().get("IAP"));
        intent.putExtra("DISCOUNT", message.getData().get("DISCOUNT"));

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CH_IAP)
                        .setSmallIcon(R.mipmap.fnd_logo)
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        //Text for notification
                        .setContentTitle(message.getNotification().getTitle())
                        .setContentText(message.getNotification().getBody())
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CH_IAP, CH_IAP, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * No content intent is set here, so tapping a general notification opens no activity.
     */
    private void showNotification(RemoteMessage message)
    {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CH_APP)
                .setSmallIcon(R.mipmap.fnd_logo)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                //Text for notification
                .setContentTitle(message.getNotification().getTitle())
                .setContentText(message.getNotification().getBody())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CH_APP, CH_APP, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
    }
    // Called when a new Firebase token is generated.
    @Override
    public void onNewToken(final String token)
    {
        // A non-empty stored email is the test for a registered device. An unregistered device
        // skips the upload, and FndRegistrationActivity sends the current token when it registers.
        regdao = new RegistrationUtilDAO(FndNotificationService.this);
        if (regdao.GetEmail().length()>0) // registered
        {
            // update firebase token on the server
            sendRegistrationToServer(token);
        }
    }

    /**
     * The field is shared with sendRegistrationToServer, whose getParams reads email and hash from
     * it when Volley builds the request body.
     */
    RegistrationUtilDAO regdao;
    private void sendRegistrationToServer(final String token) {
        regdao = new RegistrationUtilDAO(FndNotificationService.this);
        StringRequest strReq;
        // Posts a form request to FndConfig.URL_GET_INFO. The tag parameter UPDATE_TOKEN selects
        // the server action.
        strReq = new StringRequest(Request.Method.POST, FndConfig.URL_GET_INFO, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // The reply is only logged; no stored state changes whatever the server answers.
                Log.d(TAG, "Response: " + response.toString());
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Error in request
            }
        }) {

            // The email and hash identify the user to the server, and firebase_token carries the
            // new token.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", regdao.GetEmail());
                params.put("hash", regdao.GetHash());
                params.put("tag", "UPDATE_TOKEN");
                params.put("firebase_token", token);
                return params;
            }
        };

        int MY_DEFAULT_TIMEOUT = 8000;
        int MY_DEFAULT_MAX_RETRIES = 1;
        float MY_DEFAULT_BACKOFF_MULT = 1f;
        // DefaultRetryPolicy increases the timeout by timeout times the multiplier on each retry.
        // The first attempt therefore waits 8000 ms and the single retry 16000 ms before the error
        // listener runs.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(MY_DEFAULT_TIMEOUT, MY_DEFAULT_MAX_RETRIES, MY_DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(retryPolicy);
        // Adding request to request queue
        AddToRequestQueue(strReq, "update token");
    }

    /**
     * The tag allows the request to be cancelled by tag through the queue. An empty or null tag
     * falls back to TAG.
     */
    public <T> void AddToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * The queue is built with the application context rather than the service itself, and is
     * reused by later calls.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());

        return mRequestQueue;
    }
}
