/*
 * Starts the secured gate activity against prepared server data and checks where it leads: into
 * the main screen after a library sync, or into a blocking dialog for updates, suspension, wrong
 * installer, another device or an unreachable server. gate() runs the activity through its full
 * start, gateDialog() waits for the server's answer to show a dialog, and waitForMain() waits for
 * the start of the main screen. Most tests register the device first with registeredDevice, then
 * change server.data or the installer before the gate starts, since the gate reads them during its
 * check. Tests that pass the gate twice clear the recorded started activity in between so the
 * second wait sees a new start.
 */
package com.quavevex.medapps.auscultation.fndbas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quavevex.medapps.auscultation.AppTest;
import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.app.AppMainActivity;
import com.quavevex.medapps.auscultation.app.AppSecuredActivity;
import com.quavevex.medapps.auscultation.app.database.AppUtilDAO;
import com.quavevex.medapps.auscultation.app.objects.LibraryItem;
import com.quavevex.medapps.auscultation.fndbas.database.RegistrationUtilDAO;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Dialogs and started intents are read through Robolectric shadows, so each check sees what the
 * gate did in this test only.
 */
public class GateTest extends AppTest {

    private static AppSecuredActivity gate() {
        // setup() runs create, start, post-create, resume and visible in order, so the gate's
        // server check begins before this returns.
        return Robolectric.buildActivity(AppSecuredActivity.class).setup().get();
    }

    /** The dialog the gate shows once the server has answered. */
    private static Dialog gateDialog() {
        // The server answers asynchronously, so this waits until a dialog exists and is showing
        // before handing it back.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void waitForMain() {
        // Waits for any started intent, then requires that it is the main screen, so a dialog or
        // other screen fails here instead of later.
        waitUntil(() -> startedIntent() != null);
        assertEquals(AppMainActivity.class.getName(), startedIntent().getComponent().getClassName());
    }

    @Test
    public void registeredUserPassesTheGateWithTheLibraryStored() throws Exception {
        registeredDevice("ada@example.org");
        AppSecuredActivity gate = gate();
        waitForMain();

        List<LibraryItem> heart = new AppUtilDAO(gate).GetLibAudio("HEART");
        // The stored heart library has 3 sounds, the first free and the third locked.
        assertEquals(3, heart.size());
        assertEquals("aud_1_0_1", heart.get(0).getAudioPath());
        assertTrue(heart.get(0).getIsFree());
        assertFalse(heart.get(2).getIsFree());
        assertEquals(3, new AppUtilDAO(gate).GetLibAudio("LUNG").size());
        // A non-zero CLIENT_HASH records the synced library, which lets a later gate pass skip the
        // sync.
        assertTrue(gate.getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE).getInt("CLIENT_HASH", 0) != 0);
        String code = server.user("ada@example.org").getString("referral_code");
        // The share link is built from FIREBASE_SHARE_LINK, the user's referral code from the
        // server, and "&apn=" followed by the package name.
        assertEquals(FndConfig.FIREBASE_SHARE_LINK + code + "&apn=" + gate.getPackageName(), FndConfig.SHARE_LINK);
        assertEquals("https://app.example/", FndConfig.WEBSITE_URL);
    }

    @Test
    public void shareLinkIsStoredWhenTheGateStopsBeforeItArrives() throws Exception {
        registeredDevice("ada@example.org");
        // Empties the static link first, so the check below sees only what this gate run stored.
        FndConfig.SHARE_LINK = "";
        ActivityController<AppSecuredActivity> gate = Robolectric.buildActivity(AppSecuredActivity.class).create().start().resume();
        stepUntil(() -> startedIntent() != null);
        // Pausing and stopping the gate right after it starts the main screen checks that work
        // still pending afterwards stores the share link.
        gate.pause().stop();
        idle();
        assertTrue(FndConfig.SHARE_LINK.contains(server.user("ada@example.org").getString("referral_code")));
    }

    @Test
    public void noSyncWhenTheHashesMatch() throws Exception {
        registeredDevice("ada@example.org");
        AppSecuredActivity first = gate();
        waitForMain();
        // Empties the stored library after the first sync, so a second sync would show up as
        // restored content.
        new AppUtilDAO(first).ClearContent();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        gate();
        waitForMain();
        // The second gate found the same hash and skipped the sync, so the library stays at 0
        // items.
        assertEquals(0, new AppUtilDAO(first).GetAllLibAudio().size());
    }

    @Test
    public void updateDialogLaterGoesOnAndMandatoryOnlyExits() throws Exception {
        registeredDevice("ada@example.org");
        // A newer latest version makes the update optional: the exit button is hidden and the
        // later button is offered.
        server.data.put("latestVersionCode", 22).put("latestVersion", "3.1");
        AppSecuredActivity gate = gate();
        Dialog update = gateDialog();
        assertEquals(gate.getString(R.string.fnd_appupdate, gate.getString(R.string.fnd_app_name), "3.1"), text(update, R.id.txtContent));
        assertEquals(View.GONE, update.findViewById(R.id.fnd_btnExit).getVisibility());
        update.findViewById(R.id.fnd_btnUpdate).performClick();
        assertEquals("market://details?id=" + gate.getString(R.string.fnd_package_name), startedIntent().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Choosing later lets the gate continue to the main screen.
        update.findViewById(R.id.fnd_btnUpdateLater).performClick();
        waitForMain();

        // Raising minVersionCode to the same code makes the update mandatory: later is hidden and
        // exit only finishes the gate.
        server.data.put("minVersionCode", 22);
        AppSecuredActivity forced = gate();
        Dialog mandatory = gateDialog();
        assertEquals(gate.getString(R.string.fnd_app_update_required_topic), text(mandatory, R.id.txtTopic));
        assertEquals(View.GONE, mandatory.findViewById(R.id.fnd_btnUpdateLater).getVisibility());
        mandatory.findViewById(R.id.fnd_btnExit).performClick();
        assertTrue(forced.isFinishing());
    }

    @Test
    public void suspendedAccountIsStopped() throws Exception {
        registeredDevice("ada@example.org");
        // Listing the user's email as suspended makes the gate show the suspension dialog without
        // a sign-in button.
        server.data.put("suspended", new JSONArray().put("ada@example.org"));
        AppSecuredActivity gate = gate();
        Dialog dialog = gateDialog();
        assertEquals(gate.getString(R.string.fnd_suspended_topic), text(dialog, R.id.txtTopic));
        assertEquals(View.GONE, dialog.findViewById(R.id.fnd_btnSignin).getVisibility());
        dialog.findViewById(R.id.fnd_btnContact).performClick();
        Intent mail = startedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        // The contact button opens a chooser for a mail whose subject is the suspension topic, " -
        // " and the user's email, and the gate finishes.
        assertEquals(gate.getString(R.string.fnd_suspended_topic) + " - ada@example.org", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void unauthorizedInstallerIsStopped() throws Exception {
        registeredDevice("ada@example.org");
        // An installer package the gate does not accept leads to the unauthorized dialog with no
        // contact button.
        installedBy("com.other.store");
        AppSecuredActivity gate = gate();
        Dialog dialog = gateDialog();
        assertEquals(gate.getString(R.string.fnd_unauthorized_topic), text(dialog, R.id.txtTopic));
        assertEquals(View.GONE, dialog.findViewById(R.id.fnd_btnContact).getVisibility());
        dialog.findViewById(R.id.fnd_btnExit).performClick();
        assertTrue(gate.isFinishing());
    }

    @Test
    public void copyInstalledByHandIsStopped() throws Exception {
        registeredDevice("ada@example.org");
        // A null installer, as when the app was installed by hand, also leads to the unauthorized
        // dialog.
        installedBy(null);
        assertEquals(gate().getString(R.string.fnd_unauthorized_topic), text(gateDialog(), R.id.txtTopic));
    }

    @Test
    public void registrationOnAnotherDeviceAsksToSignInAgain() throws Exception {
        registeredDevice("ada@example.org");
        // Registering the same account on another device makes the gate name that device and ask
        // the user to sign in again.
        registerOnServer("ada@example.org", "Other Phone");
        AppSecuredActivity gate = gate();
        Dialog dialog = gateDialog();
        assertEquals(gate.getString(R.string.fnd_suspicious, "Other Phone"), text(dialog, R.id.txtContent));
        dialog.findViewById(R.id.fnd_btnSignin).performClick();
        assertEquals(FndLoginActivity.class.getName(), startedIntent().getComponent().getClassName());
        assertTrue(startedIntent().getBooleanExtra("SIGNOUT", false));
        // Signing in again clears the local registration before the login screen opens with
        // SIGNOUT set.
        assertFalse(new RegistrationUtilDAO(gate).isRegistered());
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        registeredDevice("ada@example.org");
        String url = FndConfig.URL_SERVICE_AVAILABLE;
        // The static URL is pointed at local port 1, which the request cannot reach; the finally
        // block restores it, because the changed value would otherwise remain for later tests.
        FndConfig.URL_SERVICE_AVAILABLE = "http://127.0.0.1:1/fndbas/server.php";
        try {
            AppSecuredActivity gate = gate();
            Dialog dialog = gateDialog();
            assertEquals(gate.getString(R.string.fnd_serverdown_topic), text(dialog, R.id.txtTopic));
            // Retry restarts from FndDummyActivity, which begins the whole start again.
            dialog.findViewById(R.id.fnd_btnRetry).performClick();
            assertEquals(FndDummyActivity.class.getName(), startedIntent().getComponent().getClassName());
        } finally {
            FndConfig.URL_SERVICE_AVAILABLE = url;
        }
    }
}
