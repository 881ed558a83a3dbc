/*
 * Drives the older entry screens through Robolectric against the fake server and preference store
 * inherited from AppTest, and checks where each screen sends the user. It covers dummy_activity's
 * routing of deep links and notification extras, then splash_activity's availability, network and
 * launch-count handling, then sign-in, registration and the unauthorized screen. Each test builds
 * its activities fresh, acts through views and reads results from recorded activity starts,
 * toasts, view errors, preferences, local DAOs and the server's stored user. Recorded starts are
 * cleared whenever a test moves to a second step, so that each assertion sees only the starts from
 * the step being checked.
 */
package com.quavevex.medapps.auscultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.database.AppUtilDAO;
import com.quavevex.medapps.auscultation.database.RegistrationUtilDAO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The older screens from their own entry, dummy_activity, to the start-up gate. */
public class OldEntryTest extends AppTest {

    /**
     * Default shared preferences of the Robolectric application, the store the screens write their
     * settings and counters to, so values put here before building a screen act as already saved
     * settings.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits until some activity start is recorded, then names it by class for an explicit intent,
     * or by action when the intent has no component, as with a browser view.
     */
    private static String started() {
        waitUntil(() -> startedIntent() != null);
        return startedIntent().getComponent() == null ? startedIntent().getAction() : startedIntent().getComponent().getClassName();
    }

    @Test
    public void entryGoesToSplashOrOpensTheNotificationsLink() {
        // Seeding "de" first shows that the entry copies the stored language into AppConfig and
        // subscribes to the "de" messaging topic instead of "en".
        prefs().edit().putString("LANG_CODE", "de").commit();
        // A view intent carrying a referral code still routes to splash; the code reaches
        // AppConfig.REFERRER only later, hence the wait rather than a plain assertion.
        Robolectric.buildActivity(dummy_activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/?link=x?code=OLD7"))).setup();
        assertEquals(splash_activity.class.getName(), started());
        assertEquals("de", AppConfig.LANGUAGE_CODE);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("de"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("en"));
        waitUntil(() -> "OLD7".equals(AppConfig.REFERRER));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // With NOTI_URL alone, the link is opened at once as a view intent, with no notification
        // screen in between.
        Robolectric.buildActivity(dummy_activity.class, new Intent().putExtra("NOTI_URL", "https://app.example/news")).setup();
        assertEquals("https://app.example/news", startedIntent().getDataString());

        // Adding NOTI_IMAGEURL routes to notification_activity instead, where tapping the image
        // opens the same link and finishes the screen.
        Robolectric.buildActivity(dummy_activity.class, new Intent().putExtra("NOTI_URL", "https://app.example/news")
                .putExtra("NOTI_IMAGEURL", "https://app.example/news.png")).setup();
        assertEquals(notification_activity.class.getName(), started());
        notification_activity notification = next();
        notification.findViewById(R.id.imageview_main).performClick();
        assertEquals("https://app.example/news", startedIntent().getDataString());
        assertTrue(notification.isFinishing());
        // A second screen built from the same intent checks the close text separately, because the
        // first one is already finishing.
        notification_activity closed = Robolectric.buildActivity(notification_activity.class, notification.getIntent()).setup().get();
        closed.findViewById(R.id.txtClose).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void splashGoesToSignInWhenTheServerIsUpAndCountsTheLaunch() {
        // Both launch counters read 0 in a fresh store, so a value of 1 shows that a single splash
        // adds exactly one to each.
        Robolectric.buildActivity(splash_activity.class).setup();
        assertEquals(login_activity.class.getName(), started());
        assertEquals(1, prefs().getInt("RATE_LOGINS", 0));
        assertEquals(1, prefs().getInt("NO_OF_LOGS", 0));
    }

    @Test
    public void splashGoesToMaintenanceWhenTheServerIsDown() throws Exception {
        // The flag makes the fake server report the service as down, which splash treats as
        // maintenance.
        server.data.put("maintenance", true);
        Robolectric.buildActivity(splash_activity.class).setup();
        assertEquals(maintainance_activity.class.getName(), started());
        maintainance_activity maintenance = next();
        maintenance.findViewById(R.id.btnExit).performClick();
        assertTrue(maintenance.isFinishing());
    }

    @Test
    public void splashClosedDuringItsDelayLoadsNothing() throws Exception {
        // Finishing splash during its delay must stop it from loading anything: the test joins the
        // background worker, drains the main looper, sleeps 500 ms for any delayed post and drains
        // again before checking that nothing was started.
        splash_activity splash = Robolectric.buildActivity(splash_activity.class).setup().get();
        splash.finish();
        splash.background.join();
        idle();
        Thread.sleep(500);
        idle();
        assertNull(startedIntent());
    }

    @Test
    public void splashGoesToMaintenanceWhenTheServerCannotBeReached() {
        // The URL is saved and restored in finally so that later tests keep the fake server
        // address; loopback port 1 gives a request that cannot reach the server, which splash must
        // also treat as maintenance.
        String url = AppConfig.URL_SERVICE_AVAILABLE;
        AppConfig.URL_SERVICE_AVAILABLE = "http://127.0.0.1:1/";
        try {
            Robolectric.buildActivity(splash_activity.class).setup();
            assertEquals(maintainance_activity.class.getName(), started());
        } finally {
            AppConfig.URL_SERVICE_AVAILABLE = url;
        }
    }

    @Test
    public void splashGoesOnWhenTheNetworkCameBackWhilePaused() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Removing the active network makes splash show its no-network dialog instead of checking
        // the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<splash_activity> splash = Robolectric.buildActivity(splash_activity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The network comes back only while splash is paused, so the resume alone must re-check
        // it, dismiss the dialog and carry on to sign-in.
        splash.pause();
        shadowOf(cm).setActiveNetworkInfo(online);
        splash.resume();
        assertEquals(login_activity.class.getName(), started());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void splashWithoutNetworkShowsItsDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        splash_activity splash = Robolectric.buildActivity(splash_activity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // OK opens the wireless settings, and Cancel then finishes splash.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, startedIntent().getAction());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(splash.isFinishing());
    }

    /**
     * Taps the given sign-in control, then answers the pending sign-in with the given email, so a
     * test can exercise each of the three sign-in controls the screen offers.
     */
    private static void signIn(login_activity login, int button, String email) {
        View view = login.findViewById(button);
        // Google's button passes a tap on its inner button on
        (button == R.id.sign_in_button ? ((android.view.ViewGroup) view).getChildAt(0) : view).performClick();
        answerSignIn(login, email, null);
    }

    @Test
    public void signInChecksTheRegisteredEmail() throws Exception {
        // Tapping the Portuguese flag both stores "pt" and sets AppConfig, before any sign-in
        // happens.
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        login.findViewById(R.id.txt_pt).performClick();
        assertEquals("pt", prefs().getString("LANG_CODE", null));
        assertEquals("pt", AppConfig.LANGUAGE_CODE);
        // An email with no registration on the device goes to registration_activity, carrying the
        // Google account as the "google_account" extra.
        signIn(login, R.id.sign_in_button, "ada@example.org");
        assertEquals(registration_activity.class.getName(), started());
        assertEquals("ada@example.org", startedIntent().<GoogleSignInAccount>getParcelableExtra("google_account").getEmail());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Once the device is registered to ada, signing in as bob is refused with a toast naming
        // the registered email, and nothing is started.
        registeredOldDevice("ada@example.org");
        login_activity registered = Robolectric.buildActivity(login_activity.class, new Intent().putExtra("SIGNOUT", true)).setup().get();
        signIn(registered, R.id.btnSignIn, "bob@example.org");
        assertEquals(registered.getString(R.string.differenct_login, "ada@example.org"), toastText());
        assertNull(startedIntent());
        // Signing in as the registered email goes to the gate with the hash the server holds for
        // that user.
        signIn(registered, R.id.layoutbtnSignIn, "ada@example.org");
        assertEquals(secured_activity.class.getName(), started());
        assertEquals(server.user("ada@example.org").getString("hash"), startedIntent().getStringExtra("HASH"));
    }

    /**
     * Reaches the registration screen through an unregistered sign-in, which works only while the
     * device has no stored registration.
     */
    private static registration_activity registration() throws Exception {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        signIn(login, R.id.btnSignIn, "ada@example.org");
        return next();
    }

    @Test
    public void registrationStoresTheAdsAndTheUserThenOpensTheGate() throws Exception {
        // A page 2 ad is added on the server; registration stores the ad list locally, so the DAO
        // returns its link for page 2 and "NA" for page 1, which has no ad.
        server.data.getJSONArray("adzLst").put(new JSONObject("{page_id: 2, lang_code: 'en', imageurl: 'http://127.0.0.1:1/more.png',"
                + " navurl: 'https://app.example/more', action_type: 'URL', timeout: 5}"));
        registration_activity registration = registration();
        waitUntil(() -> new AppUtilDAO(registration).GetNavUrl("en", 2).equals("https://app.example/more"));
        assertEquals("NA", new AppUtilDAO(registration).GetImageUrl("en", 1));
        // The email field is filled in from the signed-in account.
        assertEquals("ada@example.org", ((EditText) registration.findViewById(R.id.etxtmail)).getText().toString());
        ((Spinner) registration.findViewById(R.id.spin_country)).setSelection(2);
        ((Spinner) registration.findViewById(R.id.spin_profession)).setSelection(1);
        ((EditText) registration.findViewById(R.id.etxtmobile)).setText("0123456789");
        // Spinner position 2 is stored as "France" and the radio button as "Female"; the first
        // name is never typed, so the stored "Ada" comes from what the screen filled in itself.
        registration.findViewById(R.id.rbfemale).performClick();
        registration.findViewById(R.id.btnRegister).performClick();
        assertEquals(secured_activity.class.getName(), started());
        JSONObject user = server.user("ada@example.org");
        assertEquals(user.getString("hash"), startedIntent().getStringExtra("HASH"));
        // The same hash ends up in the gate intent and in the local registration store.
        assertEquals(user.getString("hash"), new RegistrationUtilDAO(registration).GetHash());
        assertEquals("France", user.getString("country"));
        assertEquals("Female", user.getString("gender"));
        assertEquals("0123456789", user.getString("mobile"));
        assertEquals("Ada", user.getString("firstname"));
    }

    @Test
    public void registrationGoesThroughWithoutAMessagingToken() throws Exception {
        registration_activity registration = registration();
        // A missing messaging token must not block registration.
        registration.firebase_token = null;
        ((Spinner) registration.findViewById(R.id.spin_country)).setSelection(2);
        ((Spinner) registration.findViewById(R.id.spin_profession)).setSelection(1);
        ((EditText) registration.findViewById(R.id.etxtmobile)).setText("0123456789");
        registration.findViewById(R.id.btnRegister).performClick();
        assertEquals(secured_activity.class.getName(), started());
    }

    @Test
    public void registrationChecksEachField() throws Exception {
        // Emptying the first name, giving a five-digit mobile and leaving both spinners unchanged
        // must flag all four fields at once.
        registration_activity registration = registration();
        ((EditText) registration.findViewById(R.id.etxtfisrtname)).setText("");
        ((EditText) registration.findViewById(R.id.etxtmobile)).setText("12345");
        registration.findViewById(R.id.layoutbtnRegister).performClick();
        assertEquals(registration.getString(R.string.reg_empty), ((EditText) registration.findViewById(R.id.etxtfisrtname)).getError().toString());
        assertEquals(registration.getString(R.string.reg_invalid_mobile), ((EditText) registration.findViewById(R.id.etxtmobile)).getError().toString());
        // Spinner errors are set on the textCountry view of the selected row; both spinners use
        // that same view id.
        TextView country = ((Spinner) registration.findViewById(R.id.spin_country)).getSelectedView().findViewById(R.id.textCountry);
        assertEquals(registration.getString(R.string.country_title), country.getError().toString());
        TextView profession = ((Spinner) registration.findViewById(R.id.spin_profession)).getSelectedView().findViewById(R.id.textCountry);
        assertEquals(registration.getString(R.string.profession_title), profession.getError().toString());
        // Idling lets any request that was queued run, so the missing server user shows that
        // nothing was sent.
        idle();
        assertNull(server.user("ada@example.org"));
    }

    @Test
    public void unauthorizedExplainsEachReason() throws Exception {
        // Cause and description strings for each REASON_DB value, indexed as reason minus one, so
        // reason 1 reads row 0.
        int[][] texts = {{R.string.account_suspended, R.string.invalid_user}, {R.string.unauthorized_application, R.string.non_googleplay_user},
                {R.string.unauthorized_access, R.string.unauthenticated_user}};
        for (int reason = 1; reason <= 3; reason++) {
            unauthorized_activity screen = Robolectric.buildActivity(unauthorized_activity.class, new Intent().putExtra("REASON_DB", reason)).setup().get();
            assertEquals(screen.getString(texts[reason - 1][0]), ((TextView) screen.findViewById(R.id.txtCause)).getText().toString());
            assertEquals(screen.getString(texts[reason - 1][1]), ((TextView) screen.findViewById(R.id.txtDescription)).getText().toString());
            // Only reason 3 shows the register button.
            assertEquals(reason == 3 ? View.VISIBLE : View.GONE, screen.findViewById(R.id.layoutbtnRegister).getVisibility());
        }
        unauthorized_activity suspended = Robolectric.buildActivity(unauthorized_activity.class, new Intent().putExtra("REASON_DB", 1)).setup().get();
        // Contact wraps a mail intent in EXTRA_INTENT, as a chooser does, with the cause as its
        // subject, and finishes the screen.
        suspended.findViewById(R.id.btnContact).performClick();
        Intent mail = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(suspended.getString(R.string.account_suspended), mail.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
        assertTrue(suspended.isFinishing());

        registeredOldDevice("ada@example.org");
        // For reason 3, Register clears the local registration and returns to sign-in with SIGNOUT
        // set.
        unauthorized_activity stale = Robolectric.buildActivity(unauthorized_activity.class, new Intent().putExtra("REASON_DB", 3)).setup().get();
        stale.findViewById(R.id.btnRegister).performClick();
        assertFalse(new RegistrationUtilDAO(stale).isRegistered());
        assertEquals(login_activity.class.getName(), started());
        assertTrue(startedIntent().getBooleanExtra("SIGNOUT", false));
    }
}
