/*
 * Exercises the older main screen reached through the gate, its heart, lung and more tabs and
 * their dialogs, and the translation and feedback screens. A @Before step resets statics that
 * would otherwise carry over between tests, and helpers return the main screen after the library
 * sync, the fragment in the tab frame, the shared text and the server's ad log. Tests seed
 * preferences or server data, act through views and dialogs, then check recorded starts, toasts,
 * preferences, AppConfig and the server's stored user. Several flows run one after another on the
 * same screen, so the order of steps in a test matters.
 */
package com.quavevex.medapps.auscultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hsalf.smilerating.SmileRating;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.util.PaidIab;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The older main screen with its tabs and dialogs, and the translation and feedback screens. */
public class OldMainTest extends AppTest {

    /**
     * audio_fragment keeps play, selected and replay in static fields, and AppConfig.AD_TIME is
     * static too, so all of them are reset here; otherwise a test would start from the previous
     * test's player and ad state.
     */
    @Before
    public void resetStatics() {
        audio_fragment.play = audio_fragment.selected = audio_fragment.replay = -1;
        AppConfig.AD_TIME = false;
        registerSounds();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A registered user through the older gate: the main screen with the library synced. */
    private static main_activity main() throws Exception {
        // The device is registered first, so the gate accepts it and opens main instead of a
        // refusal.
        registeredOldDevice("ada@example.org");
        Robolectric.buildActivity(secured_activity.class, new Intent().putExtra("EMAIL", "ada@example.org")
                .putExtra("HASH", server.user("ada@example.org").getString("hash"))).setup();
        main_activity main = next();
        // Idling lets the gate's background sync finish before the test reads the library through
        // main.
        idle();
        return main;
    }

    /**
     * Idling first commits pending fragment transactions, so the frame holds the tab that was just
     * selected.
     */
    private static Fragment tab(main_activity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_technique);
    }

    /**
     * Share actions start a wrapper intent, so the text is read from the intent inside
     * EXTRA_INTENT.
     */
    private static String shared() {
        return startedIntent().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * optJSONArray returns null until the first ad event reaches the server, which is why tests
     * wait for non-null before reading it.
     */
    private static JSONArray adLog() {
        return server.user("ada@example.org").optJSONArray("ad_log");
    }

    @Test
    public void tabsSwapTheFragmentAndComeBackAfterRecreate() throws Exception {
        main_activity main = main();
        assertEquals(main.getString(R.string.heart_sound), ((TextView) tab(main).getView().findViewById(R.id.txtCategory)).getText().toString());
        // Switching to lungs sets ACTIVE_ACTIVITY to 1, and a recreated main reopens that same
        // tab.
        main.findViewById(R.id.txtLung).performClick();
        assertEquals(main.getString(R.string.lung_sound), ((TextView) tab(main).getView().findViewById(R.id.txtCategory)).getText().toString());
        assertEquals(1, AppConfig.ACTIVE_ACTIVITY);
        main_activity recreated = Robolectric.buildActivity(main_activity.class).setup().get();
        assertEquals(main.getString(R.string.lung_sound), ((TextView) tab(recreated).getView().findViewById(R.id.txtCategory)).getText().toString());
        // The more tab sets ACTIVE_ACTIVITY to 2.
        recreated.findViewById(R.id.imgMore).performClick();
        assertTrue(tab(recreated) instanceof more_fragment);
        assertEquals(2, AppConfig.ACTIVE_ACTIVITY);
    }

    @Test
    public void languageDialogChangesTheLanguageAndTopics() throws Exception {
        main_activity main = main();
        main.findViewById(R.id.txtLangCode).performClick();
        // A language is only picked on the flag; it is applied when Change is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_es).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChange).performClick();
        assertEquals("es", prefs().getString("LANG_CODE", null));
        assertEquals("es", AppConfig.LANGUAGE_CODE);
        assertTrue(com.google.firebase.messaging.FirebaseMessaging.getInstance().getTopics().contains("es"));
        assertFalse(com.google.firebase.messaging.FirebaseMessaging.getInstance().getTopics().contains("en"));
    }

    @Test
    public void ratingPromptAfterEnoughLaunches() throws Exception {
        // A stored count of 6 launches makes main show the rating prompt, and Later resets the
        // count to 0.
        prefs().edit().putInt("RATE_LOGINS", 6).commit();
        main_activity main = main();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btnLater).performClick();
        assertEquals(0, prefs().getInt("RATE_LOGINS", -1));

        prefs().edit().putInt("RATE_LOGINS", 6).commit();
        Robolectric.buildActivity(main_activity.class).setup();
        Dialog good = ShadowDialog.getLatestDialog();
        ((SmileRating) good.findViewById(R.id.smile_rating)).getChildAt(SmileRating.GREAT).performClick();
        good.findViewById(R.id.btnlayout_RateIt).performClick();
        assertEquals("market://details?id=com.quavevex.medapps.auscultation", startedIntent().getDataString());
        assertEquals(1, prefs().getInt("RATED", 0));

        // Clearing RATED lets the prompt appear again; a BAD rating then leads to the feedback
        // screen instead, and is still marked as rated.
        prefs().edit().putInt("RATED", 0).commit();
        Robolectric.buildActivity(main_activity.class).setup();
        Dialog bad = ShadowDialog.getLatestDialog();
        ((SmileRating) bad.findViewById(R.id.smile_rating)).getChildAt(SmileRating.BAD).performClick();
        bad.findViewById(R.id.btnRateIt).performClick();
        assertEquals(feedback_activity.class.getName(), startedIntent().getComponent().getClassName());
        assertEquals(1, prefs().getInt("RATED", 0));
    }

    @Test
    public void premiumDialogBuysOnlyFromAPaidStore() throws Exception {
        // A server discount of 30 is shown as "30%", next to a referral count of 0.
        server.data.put("discount", 30);
        main_activity main = main();
        main.findViewById(R.id.imgMore).performClick();
        tab(main).getView().findViewById(R.id.txtPremium).performClick();
        Dialog iap = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.buy_premium_discount, "30%"), ((TextView) iap.findViewById(R.id.txtBuyPremium)).getText().toString());
        assertEquals(main.getString(R.string.refer_count, 0), ((TextView) iap.findViewById(R.id.txtreferralcount)).getText().toString());
        // Before PaidIab.set(true), buying ends with the purchase_cancelled toast.
        iap.findViewById(R.id.btnBuy).performClick();
        assertEquals(main.getString(R.string.purchase_cancelled), toastText());
        iap.findViewById(R.id.btnInvite).performClick();
        assertEquals("Check it out. " + AppConfig.SHARE_LINK, shared());

        // After PaidIab.set(true), the purchase succeeds: the server records the premium_unlock
        // SKU, CLIENT_HASH is reset to 0 and the app restarts at splash.
        PaidIab.set(true);
        iap.findViewById(R.id.layoutbtnBuy).performClick();
        waitUntil(() -> startedIntent() != null && startedIntent().getComponent() != null);
        assertEquals(splash_activity.class.getName(), startedIntent().getComponent().getClassName());
        assertEquals(main.getString(R.string.purchase_success), toastText());
        assertEquals("premium_unlock", server.user("ada@example.org").getJSONArray("purchases").getJSONObject(0).getString("sku"));
        assertEquals(0, prefs().getInt("CLIENT_HASH", -1));
    }

    @Test
    public void bottomAdIsLoggedAndOpensItsLinkElseTheBannerShows() throws Exception {
        // A page 3 ad appears at the bottom of main; its impression is logged with ad_unit "3" and
        // its link.
        server.data.getJSONArray("adzLst").put(new JSONObject("{page_id: 3, lang_code: 'en', imageurl: 'http://127.0.0.1:1/bottom.png',"
                + " navurl: 'https://app.example/bottom', action_type: 'URL', timeout: 5}"));
        main_activity main = main();
        waitUntil(() -> adLog() != null);
        JSONObject impression = adLog().getJSONObject(0);
        assertEquals("ADVERTISEMENT_IMPRESSION", impression.getString("event"));
        assertEquals("3", impression.getString("ad_unit"));
        assertEquals("https://app.example/bottom", impression.getString("navURL"));
        // A tap opens the ad link and adds a second event, a click.
        main.findViewById(R.id.imageView).performClick();
        assertEquals("https://app.example/bottom", startedIntent().getDataString());
        waitUntil(() -> adLog().length() == 2 && adLog().optJSONObject(1).optString("event").equals("ADVERTISEMENT_CLICK"));

        // Changing tab with no interstitial loaded raises FAIL_3 from 0 to 1.
        main.findViewById(R.id.txtLung).performClick();
        idle();
        assertEquals("no interstitial loads", 1, prefs().getInt("FAIL_3", 0));
    }

    @Test
    public void soundsPlayStopAndSendLockedOrUntranslatedOnes() throws Exception {
        prefs().edit().putString("LANG_CODE", "de").commit();
        AppConfig.LANGUAGE_CODE = "de";
        main_activity main = main();
        Fragment heart = tab(main);
        View view = heart.getView();
        ListView list = view.findViewById(R.id.ListView01);
        // Tapping row 0 plays the German-named sound and turns its row icon into a stop icon; the
        // row is rebuilt through the adapter to read the current icon.
        list.performItemClick(null, 0, 0);
        // The player is a private field, so it is read through reflection to check its playing
        // state.
        java.lang.reflect.Field field = audio_fragment.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        MediaPlayer first = (MediaPlayer) field.get(heart);
        assertTrue(first.isPlaying());
        assertEquals("Normale Herztöne", ((TextView) view.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.layoutnotranslation).getVisibility());
        ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.imgIcon);
        assertEquals(R.drawable.stop, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A second tap on the same row stops playback and puts the play icon back.
        list.performItemClick(null, 0, 0);
        assertFalse(((MediaPlayer) field.get(heart)).isPlaying());
        icon = list.getAdapter().getView(0, null, list).findViewById(R.id.imgIcon);
        assertEquals(R.drawable.play_blue, shadowOf(icon.getDrawable()).getCreatedFromResId());

        view.findViewById(R.id.layout_loop).performClick();
        // The default of true makes this assertion prove that the loop toggle wrote false.
        assertFalse(prefs().getBoolean("LOOPING", true));
        view.findViewById(R.id.txtReadmore).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutDescription).getVisibility());

        // Picking row 1 must end the first player, which checks that it was released, and show the
        // no-translation bar, whose link opens the translation screen.
        list.performItemClick(null, 1, 1);
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutnotranslation).getVisibility());
        view.findViewById(R.id.txtnotranslation).performClick();
        assertEquals(translation_activity.class.getName(), startedIntent().getComponent().getClassName());

        // Row 2 is the locked sound, so it opens the premium dialog instead of playing.
        list.performItemClick(null, 2, 2);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txtBuyPremium));
    }

    @Test
    public void moreRowsOpenWhatTheyName() throws Exception {
        // A page 2 ad is shown as the more tab's header; its impression is logged with ad_unit
        // "2", and tapping it opens its link.
        server.data.getJSONArray("adzLst").put(new JSONObject("{page_id: 2, lang_code: 'en', imageurl: 'http://127.0.0.1:1/more.png',"
                + " navurl: 'https://app.example/more', action_type: 'URL', timeout: 5}"));
        main_activity main = main();
        main.findViewById(R.id.layoutMore).performClick();
        View more = tab(main).getView();
        waitUntil(() -> adLog() != null);
        assertEquals("2", adLog().getJSONObject(0).getString("ad_unit"));
        more.findViewById(R.id.imgHeader).performClick();
        assertEquals("https://app.example/more", startedIntent().getDataString());
        more.findViewById(R.id.txtTranslation).performClick();
        assertEquals(translation_activity.class.getName(), startedIntent().getComponent().getClassName());
        more.findViewById(R.id.layoutContactUs).performClick();
        assertEquals(feedback_activity.class.getName(), startedIntent().getComponent().getClassName());
        more.findViewById(R.id.imgWebSite).performClick();
        assertEquals("http://www.appmaker.example/", startedIntent().getDataString());
        more.findViewById(R.id.txtMoreApps).performClick();
        assertTrue(startedIntent().getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
        more.findViewById(R.id.layoutShare).performClick();
        assertEquals("Check it out. " + AppConfig.SHARE_LINK, shared());
        more.findViewById(R.id.txtRateUs).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.smile_rating));
    }

    @Test
    public void translationVolunteersOnceTheyAccept() throws Exception {
        registeredOldDevice("ada@example.org");
        translation_activity screen = Robolectric.buildActivity(translation_activity.class).setup().get();
        // Name and email come filled in from the registration.
        assertEquals("Ada Lovelace", ((EditText) screen.findViewById(R.id.etxtname)).getText().toString());
        assertEquals("ada@example.org", ((EditText) screen.findViewById(R.id.etxtmail)).getText().toString());
        // Submit stays disabled until the terms box is checked.
        assertFalse(screen.findViewById(R.id.btnSubmit).isEnabled());
        screen.findViewById(R.id.chkAccept).performClick();
        assertTrue(screen.findViewById(R.id.btnSubmit).isEnabled());
        // Submitting with the language spinner still at position 0 puts an error on the selected
        // row.
        screen.findViewById(R.id.btnSubmit).performClick();
        TextView language = ((Spinner) screen.findViewById(R.id.spin_language)).getSelectedView().findViewById(R.id.textLanguage);
        assertEquals(screen.getString(R.string.language_title), language.getError().toString());

        ((Spinner) screen.findViewById(R.id.spin_language)).setSelection(2);
        screen.findViewById(R.id.layoutbtnSubmit).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.trans_message), toastText());
        JSONObject translator = server.user("ada@example.org").getJSONObject("translator");
        assertEquals("Spanish", translator.getString("language"));
        assertEquals("NA", translator.getString("otherinfo"));
        assertEquals("Doctor", translator.getString("profession"));
    }

    @Test
    public void feedbackIsSentUnlessEmptyOrOffline() throws Exception {
        registeredOldDevice("ada@example.org");
        feedback_activity screen = Robolectric.buildActivity(feedback_activity.class).setup().get();
        // An empty message only shows a toast asking for feedback.
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals(screen.getString(R.string.write_feedback), toastText());
        ((EditText) screen.findViewById(R.id.etxtFeedback)).setText("Please add murmurs");
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Without an active network, sending shows the switch-on-data alert, and the message is
        // kept in the field.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.layoutbtnSend).performClick();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.switchondata), shadowOf(offline).getMessage().toString());

        // With the network restored, the same send goes through: the screen finishes with a
        // thank-you toast, and the server stores the message.
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.findViewById(R.id.layoutbtnSend).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.thanks_feedback), toastText());
        assertEquals("Please add murmurs", server.user("ada@example.org").getJSONArray("feedback").getJSONObject(0).getString("message"));
    }
}
