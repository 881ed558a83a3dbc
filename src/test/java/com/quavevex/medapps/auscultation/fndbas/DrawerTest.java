/*
 * Opens the navigation drawer's items on a signed-in main screen and checks the dialogs,
 * preferences, started intents and server records each item leads to. select() performs a drawer
 * item as a tap and lets posted work run. dialog() and text() read the newest dialog, and shared()
 * reads the text of the share intent the app wrapped in a chooser. Tests that wait on the server
 * use waitUntil, because promo checks, purchases, feedback and token redemption answer
 * asynchronously. Several tests change server.data or the server's user record before opening the
 * main screen, so the screen reads those settings when it starts.
 */
package com.quavevex.medapps.auscultation.fndbas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.PaidStore;
import com.google.android.material.navigation.NavigationView;
import com.hsalf.smilerating.SmileRating;
import com.quavevex.medapps.auscultation.AppTest;
import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.app.AppMainActivity;
import com.quavevex.medapps.auscultation.app.database.AppUtilDAO;
import com.quavevex.medapps.auscultation.fndbas.database.RegistrationUtilDAO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test opens its own main screen through mainScreen, so the drawer's state never carries from
 * one test to the next.
 */
public class DrawerTest extends AppTest {

    /** Taps a drawer item, as a user does. */
    private static void select(AppMainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static Dialog dialog() {
        // Always the most recently shown dialog, so it must be read after the action that opens
        // the dialog wanted.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
    }

    /** What the app shared through the chooser it started. */
    private static String shared() {
        // A chooser intent carries the real share intent in EXTRA_INTENT, so the shared text is
        // read from that inner intent.
        return startedIntent().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void homeLoadsAFreshHome() throws Exception {
        AppMainActivity main = mainScreen("ada@example.org");
        idle();
        Object home = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // Choosing Home replaces the fragment with a new instance even though Home is already
        // showing.
        select(main, R.id.nav_home);
        assertNotSame(home, main.getSupportFragmentManager().findFragmentById(R.id.frame_layout));
    }

    @Test
    public void changeLanguageRestartsInThatLanguageWithAFreshSync() throws Exception {
        AppMainActivity main = mainScreen("ada@example.org");
        select(main, R.id.nav_change_language);
        // Tapping a flag only previews the dialog in German; nothing is stored until the
        // change-language button is pressed.
        dialog().findViewById(R.id.img_de).performClick();
        assertEquals(main.getString(R.string.fnd_select_language_de), text(R.id.txtTopic));
        assertEquals(main.getString(R.string.fnd_btnChangeLanguage_de), text(R.id.fnd_btnChangeLanguage));
        dialog().findViewById(R.id.fnd_btnChangeLanguage).performClick();
        assertEquals("de", prefs(main).getString("LANG_CODE", null));
        assertEquals("de", FndConfig.LANGUAGE_CODE);
        // CLIENT_HASH is reset to 0 so the next gate pass syncs the library again in the new
        // language; matching hashes would skip that sync.
        assertEquals(0, prefs(main).getInt("CLIENT_HASH", -1));
        assertEquals(FndSplashActivity.class.getName(), startedIntent().getComponent().getClassName());
        // Clearing the restart to the splash screen lets throughGate wait for a fresh start and
        // sync, after which the first heart sound has its German name.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        throughGate();
        assertEquals("Normale Herztöne", new AppUtilDAO(main).GetLibAudio("HEART").get(0).getName());
    }

    @Test
    public void promoCodesAreCheckedByTheServer() throws Exception {
        AppMainActivity main = mainScreen("ada@example.org");
        select(main, R.id.nav_buy_premium);
        assertEquals(View.GONE, dialog().findViewById(R.id.layoutVideo).getVisibility());
        ((EditText) dialog().findViewById(R.id.etxtPromo)).setText("WINTER2019");
        dialog().findViewById(R.id.fnd_btnValidate).performClick();
        // The server answers the check asynchronously, so the test waits until the expired-code
        // toast appears.
        waitUntil(() -> toastText().equals(main.getString(R.string.fnd_promo_expired)));
        ((EditText) dialog().findViewById(R.id.etxtPromo)).setText("NOPE");
        dialog().findViewById(R.id.fnd_btnValidate).performClick();
        waitUntil(() -> toastText().equals(main.getString(R.string.fnd_promo_invalid)));
        // An expired or unknown code leaves PROMO_CODE stored as an empty string.
        assertEquals("", prefs(main).getString("PROMO_CODE", null));
        // The create button opens the request form URL from the server's settings in a browser
        // intent.
        dialog().findViewById(R.id.fnd_btnCreate).performClick();
        assertEquals("https://forms.example/request", startedIntent().getDataString());
    }

    @Test
    public void buyingFromTheUnpaidStoreGrantsNothing() throws Exception {
        AppMainActivity main = mainScreen("ada@example.org");
        select(main, R.id.nav_buy_premium);
        // By default the store does not complete the payment, so nothing is flagged, nothing
        // restarts and the server records no purchase.
        dialog().findViewById(R.id.fnd_btnPremium).performClick();
        idle();
        assertFalse(prefs(main).getBoolean("PURCHASED", false));
        assertNull(startedIntent());
        assertFalse(server.user("ada@example.org").has("purchases"));
    }

    @Test
    public void aPaidPurchaseIsRegisteredWithTheServer() throws Exception {
        // The video_program setting makes the premium dialog show its video section, as the
        // VISIBLE check below confirms.
        server.data.getJSONObject("settings").put("video_program", true);
        AppMainActivity main = mainScreen("ada@example.org");
        // From here the store completes purchases, so the premium button leads to a real purchase
        // flow.
        PaidStore.set(true);
        select(main, R.id.nav_buy_premium);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.layoutVideo).getVisibility());
        dialog().findViewById(R.id.fnd_btnPremium).performClick();
        waitUntil(() -> startedIntent() != null);
        assertEquals(FndSplashActivity.class.getName(), startedIntent().getComponent().getClassName());
        assertEquals(main.getString(R.string.fnd_purchase_success), toastText());
        assertTrue(prefs(main).getBoolean("PURCHASED", false));
        // A paid purchase is acknowledged with the store and sent to the server with its sku and
        // the same purchase token, then the app restarts at the splash screen.
        assertTrue(PaidStore.owned().get(0).isAcknowledged());
        JSONObject purchase = server.user("ada@example.org").getJSONArray("purchases").getJSONObject(0);
        assertEquals("premium_unlock", purchase.getString("sku"));
        assertEquals(PaidStore.owned().get(0).getPurchaseToken(), purchase.getString("token"));
    }

    @Test
    public void contactUsSendsFeedbackWithADefaultSubject() throws Exception {
        AppMainActivity main = mainScreen("ada@example.org");
        select(main, R.id.nav_contact_us);
        Dialog contact = dialog();
        // Sending with an empty message only shows a toast and keeps the dialog open.
        contact.findViewById(R.id.fnd_btnSend).performClick();
        assertEquals(main.getString(R.string.fnd_feedback_required), toastText());
        ((EditText) contact.findViewById(R.id.etxtMessage)).setText("More lung sounds, please");
        contact.findViewById(R.id.fnd_btnSend).performClick();
        waitUntil(() -> !contact.isShowing());
        assertEquals(main.getString(R.string.fnd_feedback_success), toastText());
        JSONObject feedback = server.user("ada@example.org").getJSONArray("feedback").getJSONObject(0);
        // The user typed no subject, so the default subject is sent.
        assertEquals("Auscultation:3.0", feedback.getString("subject"));
        assertEquals("More lung sounds, please", feedback.getString("message"));
    }

    @Test
    public void collectTokensOffersAdsAndInvitations() throws Exception {
        AppMainActivity main = mainScreen("ada@example.org");
        select(main, R.id.nav_collect_tokens);
        // A new user has 0 of the 50 tokens needed, and 0 referrals.
        assertEquals(main.getString(R.string.fnd_tokens, 0, 50), text(R.id.txtTokens));
        assertEquals(main.getString(R.string.fnd_refer_count, 0), text(R.id.txtreferralcount));
        dialog().findViewById(R.id.fnd_btnWatchAd).performClick();
        // With no reward ad loaded, watching an ad only shows a toast.
        assertEquals(main.getString(R.string.fnd_no_reward_ad), toastText());
        dialog().findViewById(R.id.fnd_btnInvite).performClick();
        assertEquals(main.getString(R.string.fnd_check_it_out, FndConfig.SHARE_LINK), shared());
    }

    /**
     * With 52 tokens, opening the main screen offers free premium right away; accepting spends 50,
     * leaving 2, grants 7 days of premium and restarts at the splash screen.
     */
    @Test
    public void enoughTokensBuyFreePremium() throws Exception {
        registeredDevice("ada@example.org");
        server.user("ada@example.org").put("current_tokens", 52);
        AppMainActivity main = mainScreen("ada@example.org");
        dialog().findViewById(R.id.fnd_btnYes).performClick();
        waitUntil(() -> startedIntent() != null);
        assertEquals(FndSplashActivity.class.getName(), startedIntent().getComponent().getClassName());
        assertEquals(main.getString(R.string.fnd_free_premium_success, 7), toastText());
        assertEquals(2, server.user("ada@example.org").getInt("current_tokens"));
        assertTrue(server.user("ada@example.org").getLong("premium_until") > System.currentTimeMillis());
    }

    @Test
    public void ratingSendsHappyUsersToTheStoreAndOthersToFeedback() throws Exception {
        AppMainActivity main = mainScreen("ada@example.org");
        select(main, R.id.nav_rate_app);
        ((SmileRating) dialog().findViewById(R.id.smile_rating)).getChildAt(SmileRating.GOOD).performClick();
        dialog().findViewById(R.id.fnd_btnRate).performClick();
        assertEquals("market://details?id=" + main.getString(R.string.fnd_package_name), startedIntent().getDataString());
        assertTrue(prefs(main).getBoolean("RATED", false));

        // Resets RATED and sets RATE_LOGINS so the rating dialog can be shown again for the next
        // case.
        prefs(main).edit().putBoolean("RATED", false).putInt("RATE_LOGINS", 4).commit();
        select(main, R.id.nav_rate_app);
        Dialog rate = dialog();
        ((SmileRating) rate.findViewById(R.id.smile_rating)).getChildAt(SmileRating.BAD).performClick();
        rate.findViewById(R.id.fnd_btnRate).performClick();
        assertTrue(prefs(main).getBoolean("RATED", false));
        assertTrue(dialog().findViewById(R.id.etxtMessage) != null);

        select(main, R.id.nav_rate_app);
        // Later resets the login count to 0 so the prompt waits a full interval again.
        dialog().findViewById(R.id.fnd_btnLater).performClick();
        assertEquals(0, prefs(main).getInt("RATE_LOGINS", -1));
    }

    @Test
    public void inAppReviewNeedsThePlayStore() throws Exception {
        // googleReview switches from the smiley dialog to the in-app review, and loginsForRateApp
        // of 1 makes the first sign-in already ask.
        server.data.getJSONObject("settings").put("googleReview", true).put("loginsForRateApp", 1);
        AppMainActivity main = mainScreen("ada@example.org");
        assertNull("the in-app review replaces the smiley dialog", ShadowDialog.getLatestDialog());
        // The review request completes asynchronously, so the loop idles 20 times with short
        // sleeps to let it fail before checking.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
        assertFalse("without the Play Store the review fails and nothing is rated", prefs(main).getBoolean("RATED", false));
    }

    @Test
    public void shareAndExploreOpenWhatTheyName() throws Exception {
        AppMainActivity main = mainScreen("ada@example.org");
        select(main, R.id.nav_share_app);
        assertEquals(main.getString(R.string.fnd_check_it_out, FndConfig.SHARE_LINK), shared());
        select(main, R.id.nav_explore_apps);
        // The explore item opens the developer's page in the store, whatever the id after id= is.
        assertTrue(startedIntent().getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
    }

    @Test
    public void deleteAccountClearsTheRegistrationAfterConfirming() throws Exception {
        AppMainActivity main = mainScreen("ada@example.org");
        select(main, R.id.nav_delete_account);
        // No leaves the registration in place; only Yes clears it and returns to the login screen
        // with SIGNOUT set.
        dialog().findViewById(R.id.fnd_btnNo).performClick();
        assertTrue(new RegistrationUtilDAO(main).isRegistered());
        select(main, R.id.nav_delete_account);
        dialog().findViewById(R.id.fnd_btnYes).performClick();
        assertFalse(new RegistrationUtilDAO(main).isRegistered());
        assertEquals(FndLoginActivity.class.getName(), startedIntent().getComponent().getClassName());
        assertTrue(startedIntent().getBooleanExtra("SIGNOUT", false));
    }

    @Test
    public void linksAreShownWhenSetAndOpenTheirUrl() throws Exception {
        // Links set on the server make their drawer items visible, while an empty ecgAppUrl hides
        // the ECG item.
        server.data.getJSONObject("links").put("whatsappUrl", "https://chat.example/group").put("youtubeUrl", "https://video.example/channel")
                .put("xrayAppUrl", "https://store.example/xray").put("ecgAppUrl", "");
        AppMainActivity main = mainScreen("ada@example.org");
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_join_whatsapp).isVisible());
        assertTrue(menu.findItem(R.id.nav_similar_apps).isVisible());
        assertFalse(menu.findItem(R.id.nav_explore_apps_in_main).isVisible());
        assertFalse(menu.findItem(R.id.nav_ecg_app).isVisible());
        // items and urls are paired by index; each item must open exactly the URL at its position,
        // the website URL coming from the server's settings.
        int[] items = {R.id.nav_visit_website, R.id.nav_join_whatsapp, R.id.nav_join_youttube, R.id.nav_xray_app};
        String[] urls = {"https://app.example/", "https://chat.example/group", "https://video.example/channel", "https://store.example/xray"};
        for (int i = 0; i < items.length; i++) {
            select(main, items[i]);
            assertEquals(urls[i], startedIntent().getDataString());
        }
    }
}
