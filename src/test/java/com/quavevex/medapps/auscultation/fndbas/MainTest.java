/*
 * Robolectric tests of the main screen: the drawer header and menu, the menu button, the headset
 * broadcast, switching between day and night themes, the token and feedback dialogs, server
 * messages and the rating prompt. Each test puts its data in place before the screen is built: the
 * fake server's user record, its message lists or shared preferences. It then reads the activity's
 * views or the latest dialog. The static flags AppConfig.HEADSET_PLUGGED and FndConfig.MAIN_LOADED
 * outlive a single activity, so the test that builds a second screen resets MAIN_LOADED first.
 */
package com.quavevex.medapps.auscultation.fndbas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.quavevex.medapps.auscultation.AppTest;
import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.app.AppMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


public class MainTest extends AppTest {

    /**
     * Returns the text of the TextView with this id inside the dialog, as a String; it throws if
     * the view is missing or is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsTheUserTheDrawerAndTheTheme() throws Exception {
        AppMainActivity main = mainScreen("ada@example.org");
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Header view 0 of the navigation view holds the signed-in user's name and email.
        assertEquals("Ada Lovelace", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtName)).getText().toString());
        assertEquals("ada@example.org", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtEmail)).getText().toString());
        // With the default test setup, four of the six menu entries checked below are expected to
        // be visible, and the two group and similar-apps entries are expected to be hidden.
        Menu menu = nav.getMenu();
        assertTrue(menu.findItem(R.id.nav_buy_premium).isVisible());
        assertTrue(menu.findItem(R.id.nav_collect_tokens).isVisible());
        assertTrue(menu.findItem(R.id.nav_visit_website).isVisible());
        assertFalse(menu.findItem(R.id.nav_join_whatsapp).isVisible());
        assertFalse(menu.findItem(R.id.nav_similar_apps).isVisible());
        assertTrue(menu.findItem(R.id.nav_explore_apps_in_main).isVisible());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // A one-element array lets the anonymous listener record the most recent drawer state,
        // since a plain local captured by the listener could not be reassigned.
        int[] drawerState = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        main.findViewById(R.id.imgMenu).performClick();
        // The assertion runs before the slide finishes, so the last state reported is SETTLING
        // rather than IDLE.
        assertEquals("the drawer slides open", DrawerLayout.STATE_SETTLING, drawerState[0]);

        // An extra "state" of 1 marks the headset as plugged in; idle() lets the looper deliver
        // the broadcast before the static flag is read.
        main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertTrue(AppConfig.HEADSET_PLUGGED);
    }

    @Test
    public void themeIconSwitchesBetweenNightAndDay() throws Exception {
        registeredDevice("ada@example.org");
        // The controller is kept rather than its activity, because each theme change recreates the
        // activity and only main.get() returns the current instance.
        ActivityController<AppMainActivity> main = throughGate();
        // The first tap is expected to give day mode and the second night mode, so this order
        // depends on the mode the screen starts in.
        for (int mode : new int[]{AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES}) {
            AppMainActivity before = main.get();
            before.findViewById(R.id.imgTheme).performClick();
            idle();
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode());
            // A new instance shows that the theme change recreated the activity.
            assertNotSame(before, main.get());
            // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits. For example,
            // MODE_NIGHT_YES must yield UI_MODE_NIGHT_YES.
            assertEquals(mode == AppCompatDelegate.MODE_NIGHT_YES ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO,
                    main.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        }
    }

    @Test
    public void enoughTokensOfferFreePremiumFirst() throws Exception {
        registeredDevice("ada@example.org");
        // The user has 50 tokens and also a resolved feedback item, so two dialogs qualify; the
        // latest one must still be the token offer.
        server.user("ada@example.org").put("current_tokens", 50)
                .put("feedback", new JSONArray().put(new JSONObject().put("id", 7).put("subject", "s").put("message", "m").put("resolution", "r").put("resolved", 1)));
        AppMainActivity main = mainScreen("ada@example.org");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.fnd_50_tokens_earned, 50), text(dialog, R.id.txtTopic));
        assertEquals(main.getString(R.string.fnd_tokens, 50, 50), text(dialog, R.id.txtTokens));
    }

    @Test
    public void answeredFeedbackIsShownOnceAndAcknowledged() throws Exception {
        registeredDevice("ada@example.org");
        // A reference to the same object is kept so the test can watch the fake server mark this
        // record as acknowledged.
        JSONObject feedback = new JSONObject().put("id", 7).put("subject", "Crackles").put("message", "Too quiet").put("resolution", "Louder now").put("resolved", 1);
        server.user("ada@example.org").put("feedback", new JSONArray().put(feedback));
        mainScreen("ada@example.org");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Louder now", text(dialog, R.id.txtResolution));
        // A resolved item shows the second resolution layout and hides the first.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_Resolve2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_Resolve1).getVisibility());
        // The acknowledgement reaches the server asynchronously, so the test polls instead of
        // asserting at once.
        waitUntil(() -> feedback.optBoolean("acknowledged"));
    }

    @Test
    public void serverMessageIsShownWithItsButtons() throws Exception {
        // This message is one-time and enables the Ok, Premium and Invite buttons; the Visit
        // button is turned off.
        server.data.getJSONArray("customMsgLst").put(new JSONObject("{id: 3, onetime: 1, content: '<html><body>News</body></html>', btn_ok: 1, btn_cancel: 0,"
                + " btn_explore: 0, btn_premium: 1, btn_visit: 0, btn_download: 0, btn_invite: 1, case_subcase_id: 0, iap: 'premium_unlock',"
                + " navigate_url: '', tablet_height: 0, mobile_height: 0}"));
        AppMainActivity main = mainScreen("ada@example.org");
        // The cast exposes customDialog and works only because the activity being built is an
        // FndMainActivity.
        Dialog dialog = ((FndMainActivity) main).customDialog;
        assertFalse("shown once its content has loaded", dialog.isShowing());
        WebView web = dialog.findViewById(R.id.webview);
        // Calling the WebView client's onPageFinished stands for the page finishing its load,
        // which is when the dialog is shown.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fnd_cust_btnGoPremium).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.fnd_cust_btnVisit).getVisibility());
        dialog.findViewById(R.id.fnd_cust_btnInvite).performClick();
        // The invite button starts a chooser. Its EXTRA_INTENT holds the share intent, whose text
        // embeds FndConfig.SHARE_LINK.
        assertEquals(main.getString(R.string.fnd_check_it_out, FndConfig.SHARE_LINK),
                startedIntent().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void everyFifthLoginAsksForARating() throws Exception {
        // The counter starts at 3. The first login raises it to 4 and shows no prompt; the second
        // raises it to 5 and shows the rating dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE).edit().putInt("RATE_LOGINS", 3).commit();
        mainScreen("ada@example.org");
        assertTrue(ShadowDialog.getLatestDialog() == null);
        // MAIN_LOADED is reset so the second activity runs its first-load work again instead of
        // skipping it.
        FndConfig.MAIN_LOADED = false;
        AppMainActivity again = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.smile_rating) != null);
        // After the prompt, the stored counter reads 5.
        assertEquals(5, again.getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE).getInt("RATE_LOGINS", 0));
    }
}
