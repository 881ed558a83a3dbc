/*
 * Runs the older gate, secured_activity, for a device registered on the fake server and checks
 * what it stores and where it routes. A helper registers the device and builds the gate with the
 * extras the older sign-in screen would pass, and the gate then syncs the library, settings, ads,
 * notifications and share link before opening main. Server data seeded before the gate is built
 * decides the branch taken: a stored main ad, an update dialog, a refusal reason or maintenance.
 * Tests read results from recorded starts, posted notifications, preferences, AppConfig statics
 * and the server's stored user.
 */
package com.quavevex.medapps.auscultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.database.AppUtilDAO;
import com.quavevex.medapps.auscultation.objects.Library;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The older start-up gate, secured_activity, and the advertisement screen after it. */
public class OldGateTest extends AppTest {

    /**
     * Default shared preferences of the Robolectric application, where the gate stores its
     * settings and counters.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The gate as the older sign-in screen opens it for a registered device. */
    private static secured_activity gate(String email) throws Exception {
        // Registering first gives the server a hash for this email, which gateIntent then reads
        // back.
        registeredOldDevice(email);
        return Robolectric.buildActivity(secured_activity.class, gateIntent(email)).setup().get();
    }

    /** What the older sign-in screen hands the gate for a registered device. */
    private static Intent gateIntent(String email) throws Exception {
        // The hash is taken from the fake server, so it always matches the current registration
        // for that email.
        return new Intent().putExtra("EMAIL", email).putExtra("HASH", server.user(email).getString("hash")).putExtra("CONNECT", false);
    }

    /**
     * Waits for a start that names a component, so view intents such as opened links are not taken
     * for the next screen.
     */
    private static String started() {
        waitUntil(() -> startedIntent() != null && startedIntent().getComponent() != null);
        return startedIntent().getComponent().getClassName();
    }

    @Test
    public void gateStoresTheLibraryAndSettingsThenOpensMain() throws Exception {
        // Notification 4 from the server must be posted under id 4, with a content intent that
        // opens its link.
        server.data.getJSONArray("notificationLst").put(new JSONObject("{noti_id: 4, title: 'New', description: 'Five new sounds', link: 'https://app.example/new'}"));
        // A stored FAIL_3 of 2 must be sent to the server as fail3Adz and then reset to 0 locally.
        prefs().edit().putInt("FAIL_3", 2).commit();
        secured_activity gate = gate("ada@example.org");
        assertEquals(main_activity.class.getName(), started());

        // In German, the first heart sound has a translated name, the second is flagged as
        // untranslated and the third has an availability of 0.
        List<Library> heart = new AppUtilDAO(gate).GetLibAudio("HEART", "de");
        assertEquals(3, heart.size());
        assertEquals("Normale Herztöne", heart.get(0).getName());
        assertTrue(heart.get(0).isTranslated());
        assertEquals(false, heart.get(1).isTranslated());
        assertEquals(0, heart.get(2).getAvailable());
        assertTrue(prefs().getInt("CLIENT_HASH", 0) != 0);
        assertTrue(prefs().getBoolean("ADMOB_FULL", false));
        // The default of true makes this assertion prove that the gate wrote false.
        assertEquals(false, prefs().getBoolean("PURCHASED", true));
        assertEquals("premium_unlock", AppConfig.PURCHASE_IAP);
        assertEquals(0, prefs().getInt("FAIL_3", -1));
        assertEquals(2, server.user("ada@example.org").getInt("fail3Adz"));
        assertTrue(AppConfig.SHARE_LINK.contains("code=" + server.user("ada@example.org").getString("referral_code")));
        NotificationManager manager = (NotificationManager) gate.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification news = shadowOf(manager).getNotification(4);
        assertEquals("Five new sounds", news.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("https://app.example/new", shadowOf(news.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void shareLinkIsStoredWhenTheGateStopsBeforeItArrives() throws Exception {
        registeredOldDevice("ada@example.org");
        // Clearing the link first means any link found afterwards was stored by this gate.
        AppConfig.SHARE_LINK = "";
        // The gate is stopped right after it starts its next screen, so the share link must still
        // be stored after the stop.
        ActivityController<secured_activity> gate = Robolectric.buildActivity(secured_activity.class, gateIntent("ada@example.org")).create().start().resume();
        stepUntil(() -> startedIntent() != null);
        gate.pause().stop();
        idle();
        assertTrue(AppConfig.SHARE_LINK.contains("code=" + server.user("ada@example.org").getString("referral_code")));
    }

    @Test
    public void aStoredMainAdComesBeforeMain() throws Exception {
        // A stored page 1 ad with a timeout of 4 is shown before main.
        server.data.getJSONArray("adzLst").put(new JSONObject("{page_id: 1, lang_code: 'en', imageurl: 'http://127.0.0.1:1/main.png',"
                + " navurl: 'https://app.example/offer', action_type: 'URL', timeout: 4}"));
        gate("ada@example.org");
        assertEquals(advertiesment_activity.class.getName(), started());
        assertEquals("https://app.example/offer", startedIntent().getStringExtra("NAVI_URL"));
        advertiesment_activity ad = next();
        // After the 4 second timeout the ad screen starts main itself and finishes.
        wait(Duration.ofSeconds(4));
        assertEquals(main_activity.class.getName(), started());
        assertTrue(ad.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Tapping the image on a second copy of the ad starts main and also opens the ad link.
        advertiesment_activity tapped = Robolectric.buildActivity(advertiesment_activity.class, ad.getIntent()).setup().get();
        tapped.findViewById(R.id.imageview_main).performClick();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(main_activity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://app.example/offer", startedIntent().getDataString());
    }

    @Test
    public void updateDialogLaterGoesOnAndMandatoryHasNoLater() throws Exception {
        // A latest version of 3.1 raises an update dialog whose Update button opens the store page
        // and whose Later button carries on to main.
        server.data.put("latestVersion", "3.1");
        secured_activity gate = gate("ada@example.org");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(gate.getString(R.string.appupdate, "3.1"), ((TextView) update.findViewById(R.id.txtContent)).getText().toString());
        update.findViewById(R.id.btnUpdate).performClick();
        assertEquals("market://details?id=com.quavevex.medapps.auscultation", startedIntent().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        update.findViewById(R.id.layoutbtnLater).performClick();
        assertEquals(main_activity.class.getName(), started());

        // Once the minimum version is 3.1 as well, the update is required: the wait is for a new
        // dialog, and that dialog has no Later button.
        server.data.put("minVersion", "3.1");
        Robolectric.buildActivity(secured_activity.class, gate.getIntent()).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != update);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.layoutbtnLater).getVisibility());
    }

    @Test
    public void eachRefusalGoesToUnauthorizedWithItsReason() throws Exception {
        // A suspended email is refused with reason 1.
        server.data.put("suspended", new JSONArray().put("ada@example.org"));
        gate("ada@example.org");
        assertEquals(unauthorized_activity.class.getName(), started());
        assertEquals(1, startedIntent().getIntExtra("REASON_DB", 0));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        server.data.put("suspended", new JSONArray());
        // An installer other than the Play store gives reason 2, and so does having no installer
        // at all.
        installedBy("com.other.store");
        gate("bob@example.org");
        // Called only to wait for the start; the reason is read from the start it waited for.
        started();
        assertEquals(2, startedIntent().getIntExtra("REASON_DB", 0));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        installedBy(null);
        gate("dan@example.org");
        started();
        assertEquals(2, startedIntent().getIntExtra("REASON_DB", 0));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // With the Play installer back, registering cy again on another phone makes the first hash
        // stale, which gives reason 3.
        installedBy("com.android.vending");
        registeredOldDevice("cy@example.org");
        String stale = server.user("cy@example.org").getString("hash");
        registerOnServer("cy@example.org", "Other Phone");
        Robolectric.buildActivity(secured_activity.class, new Intent().putExtra("EMAIL", "cy@example.org").putExtra("HASH", stale)).setup();
        started();
        assertEquals(3, startedIntent().getIntExtra("REASON_DB", 0));
    }

    @Test
    public void serverDownGoesToMaintenance() throws Exception {
        server.data.put("maintenance", true);
        gate("ada@example.org");
        assertEquals(maintainance_activity.class.getName(), started());
    }
}
