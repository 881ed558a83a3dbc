/*
 * Tests of the Firebase messaging service and of messages shown on the splash screen. deliver
 * turns key/value strings into a RemoteMessage, hands it to a newly created FndNotificationService
 * and returns the newest notification posted. The notification tests check the channel, title,
 * text and tap intent for each TYPE. The splash tests put emergency messages on the fake server,
 * wait out the splash delay and stand in for the page load, then press the dialog's buttons. They
 * check that a one-time message's id ends up in the MSG_LIST preference and that a repeating
 * message appears again.
 */
package com.quavevex.medapps.auscultation.fndbas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.quavevex.medapps.auscultation.AppTest;
import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.app.AppMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

public class MessagesTest extends AppTest {

    /** Delivers a message to the app's messaging service, as Firebase would. */
    private static Notification deliver(String... keysAndValues) {
        // Arguments alternate between key and value; an odd count throws at keysAndValues[i + 1].
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2)
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        // The gcm.n.title and gcm.n.body keys form the notification part of a RemoteMessage, so a
        // bundle without them is a data-only message.
        Robolectric.buildService(FndNotificationService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Notifications from earlier deliveries in the same test stay in the manager, so the last
        // one is returned; if nothing was posted, the result is null.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    @Test
    public void offerOpensTheMainScreenWithTheCase() {
        // OFFER goes to channel CH_OFFER. Its tap intent opens AppMainActivity with NOTIFICATION
        // set to true and TYPE, CASE_ID and SUBCASE_ID copied as strings.
        Notification offer = deliver("TYPE", "OFFER", "CASE_ID", "4", "SUBCASE_ID", "2", "gcm.n.title", "Case of the week", "gcm.n.body", "A new murmur");
        assertEquals("CH_OFFER", offer.getChannelId());
        assertEquals("Case of the week", offer.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new murmur", offer.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the Intent wrapped in the PendingIntent without sending it.
        Intent open = shadowOf(offer.contentIntent).getSavedIntent();
        assertEquals(AppMainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("NOTIFICATION", false));
        assertEquals("OFFER", open.getStringExtra("TYPE"));
        assertEquals("4", open.getStringExtra("CASE_ID"));
        assertEquals("2", open.getStringExtra("SUBCASE_ID"));
    }

    @Test
    public void premiumOfferCarriesTheProductAndTheMessageText() {
        // IAP goes to channel CH_IAP and passes the product id and the discount on to the tap
        // intent.
        Notification iap = deliver("TYPE", "IAP", "IAP", "premium_unlock", "DISCOUNT", "30", "gcm.n.title", "Premium", "gcm.n.body", "30% off today");
        assertEquals("CH_IAP", iap.getChannelId());
        assertEquals("Premium", iap.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("30% off today", iap.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(iap.contentIntent).getSavedIntent();
        assertEquals("premium_unlock", open.getStringExtra("IAP"));
        assertEquals("30", open.getStringExtra("DISCOUNT"));
    }

    @Test
    public void otherMessagesOnlyInform() {
        Notification news = deliver("TYPE", "NEWS", "gcm.n.title", "New sounds", "gcm.n.body", "Five lung sounds added");
        assertEquals("CH_APP", news.getChannelId());
        assertEquals("New sounds", news.extras.getString(Notification.EXTRA_TITLE));
        // An informational message has no tap action.
        assertNull(news.contentIntent);
        // A message with no TYPE key at all also lands on CH_APP.
        assertEquals("CH_APP", deliver("KIND", "x", "gcm.n.title", "t", "gcm.n.body", "b").getChannelId());
    }

    @Test
    public void dataOnlyMessagesShowNothing() {
        // Without the gcm.n keys nothing is posted, whatever the TYPE.
        assertNull(deliver("TYPE", "IAP", "IAP", "premium_unlock", "DISCOUNT", "30"));
        assertNull(deliver("TYPE", "OFFER", "CASE_ID", "4", "SUBCASE_ID", "2"));
        assertNull(deliver("TYPE", "NEWS"));
    }

    @Test
    public void aNewTokenIsKeptByTheServerForTheUser() throws Exception {
        registeredDevice("ada@example.org");
        // The new token reaches the server asynchronously for the registered user, so the test
        // polls the server record.
        Robolectric.buildService(FndNotificationService.class).create().get().onNewToken("token-2");
        waitUntil(() -> "token-2".equals(server.user("ada@example.org").optString("firebase_token")));
    }

    /**
     * Waits through the splash delay, polls until the splash has built its message dialog, then
     * stands in for the page load so the dialog is shown.
     */
    private static Dialog splashMessage(FndSplashActivity splash) {
        wait(Duration.ofSeconds(3));
        waitUntil(() -> splash.customDialog != null);
        WebView web = splash.customDialog.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        return splash.customDialog;
    }

    @Test
    public void emergencyMessageOnceIsShownOnce() throws Exception {
        // The cancel, explore, premium and invite flags are set to 1, yet the test expects those
        // buttons hidden on the splash screen; only Ok and Visit stay usable here.
        server.data.getJSONArray("emergencyMsgLst").put(new JSONObject("{id: 9, onetime: 1, content: '<html><body>Moved</body></html>', btn_ok: 1,"
                + " btn_cancel: 1, btn_explore: 1, btn_premium: 1, btn_visit: 1, btn_download: 0, btn_invite: 1, case_subcase_id: 0, iap: '',"
                + " navigate_url: 'https://app.example/new', tablet_height: 0, mobile_height: 400}"));
        FndSplashActivity splash = Robolectric.buildActivity(FndSplashActivity.class).setup().get();
        Dialog message = splashMessage(splash);
        assertTrue(message.isShowing());
        for (int hidden : new int[]{R.id.fnd_cust_btnCancel, R.id.fnd_cust_btnExploreCase, R.id.fnd_cust_btnGoPremium, R.id.fnd_cust_btnInvite, R.id.fnd_cust_btnDownload})
            assertEquals(View.GONE, message.findViewById(hidden).getVisibility());
        message.findViewById(R.id.fnd_cust_btnVisit).performClick();
        // Visit opens navigate_url as the data of the started intent.
        assertEquals("https://app.example/new", startedIntent().getDataString());
        // Ok finishes the splash and records id "9" in the MSG_LIST string set.
        message.findViewById(R.id.fnd_cust_btnOk).performClick();
        assertTrue(splash.isFinishing());
        assertTrue(splash.getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE).getStringSet("MSG_LIST", null).contains("9"));

        // On the second launch the message id is already in MSG_LIST, so no dialog appears and the
        // splash goes on to sign-in.
        Robolectric.buildActivity(FndSplashActivity.class).setup();
        wait(Duration.ofSeconds(3));
        // The Visit intent carries only data and no component, so the poll waits for an intent
        // that names an activity.
        waitUntil(() -> startedIntent() != null && startedIntent().getComponent() != null);
        assertEquals(FndLoginActivity.class.getName(), startedIntent().getComponent().getClassName());
    }

    @Test
    public void emergencyMessageEveryTimeStaysUntilItIsWithdrawn() throws Exception {
        // onetime is 0, so the message is shown on every launch until the server list drops it.
        server.data.getJSONArray("emergencyMsgLst").put(new JSONObject("{id: 10, onetime: 0, content: '<html><body>Closed</body></html>', btn_ok: 1,"
                + " btn_cancel: 0, btn_explore: 0, btn_premium: 0, btn_visit: 0, btn_download: 1, btn_invite: 0, case_subcase_id: 0, iap: '',"
                + " navigate_url: 'https://app.example/get', tablet_height: 0, mobile_height: 0}"));
        splashMessage(Robolectric.buildActivity(FndSplashActivity.class).setup().get());
        // The first launch's dialog is left open without being dismissed; a second launch must
        // show the same message again.
        Dialog again = splashMessage(Robolectric.buildActivity(FndSplashActivity.class).setup().get());
        assertTrue(again.isShowing());
        again.findViewById(R.id.fnd_cust_btnDownload).performClick();
        assertEquals("https://app.example/get", startedIntent().getDataString());
    }

    @Test
    public void appOpenAdThatNeverLoadsLetsTheLaunchGoOn() {
        // ADMOB_APPOPEN set to true sends the splash down the app-open ad path, which sets
        // appOpenManager.
        RuntimeEnvironment.getApplication().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putBoolean("ADMOB_APPOPEN", true).commit();
        FndSplashActivity splash = Robolectric.buildActivity(FndSplashActivity.class).setup().get();
        assertNotNull("the ad path was taken", splash.appOpenManager);
        // No ad ever loads here, yet after the delay the launch still continues to sign-in and
        // never builds a message dialog.
        wait(Duration.ofSeconds(3));
        waitUntil(() -> startedIntent() != null);
        assertEquals(FndLoginActivity.class.getName(), startedIntent().getComponent().getClassName());
        assertFalse(splash.customDialog != null);
    }
}
