/*
 * Robolectric tests of how the app starts up. Each test builds the launcher or splash activity,
 * sets the condition it checks, and asserts on the screen or dialog that follows. The conditions
 * are a "maintenance" entry in the test server's data, or no active network. Driving the flow and
 * waiting rest on AppTest's helpers.
 */
package com.quavevex.medapps.auscultation.fndbas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.quavevex.medapps.auscultation.AppTest;
import com.quavevex.medapps.auscultation.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void launcherReachesSignInThroughTheServer() {
        // The flow starts at FndDummyActivity with the launcher intent, and next() is expected to
        // give the FndSplashActivity it hands on to.
        Robolectric.buildActivity(FndDummyActivity.class, launcherIntent()).setup();
        FndSplashActivity splash = next();
        // The three-second wait comes before asking for the login screen, so the splash has time
        // to move on; the caption must then be the English one.
        wait(Duration.ofSeconds(3));
        FndLoginActivity login = next();
        TextView caption = login.findViewById(R.id.txtCaption);
        assertEquals(login.getString(R.string.fnd_login_caption_en), caption.getText().toString());
    }

    @Test
    public void serverUnderMaintenanceShowsMaintenanceDialog() throws Exception {
        // The flag goes in before the splash is built, so the splash sees maintenance from its
        // start.
        server.data.put("maintenance", true);
        FndSplashActivity splash = Robolectric.buildActivity(FndSplashActivity.class).setup().get();
        wait(Duration.ofSeconds(3));
        // The dialog can appear after further work, so the test polls for it instead of reading
        // the latest dialog once.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.fnd_maintainance_topic), ((TextView) dialog.findViewById(R.id.txtTopic)).getText().toString());
        // Under maintenance the dialog hides retry and leaves only exit, and clicking exit must
        // finish the splash.
        assertEquals(View.GONE, dialog.findViewById(R.id.fnd_btnRetry).getVisibility());
        dialog.findViewById(R.id.fnd_btnExit).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noConnectionShowsNoInternetDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the splash is built, so the
        // no-internet dialog is already showing here with no wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        FndSplashActivity splash = Robolectric.buildActivity(FndSplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Retry is expected to start the flow again from FndDummyActivity.
        dialog.findViewById(R.id.fnd_btnRetry).performClick();
        assertEquals(FndDummyActivity.class.getName(), startedIntent().getComponent().getClassName());
    }

    @Test
    public void goingOnlineClosesTheNoInternetDialogAfterRepeatedChecks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept before going offline so it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<FndSplashActivity> splash = Robolectric.buildActivity(FndSplashActivity.class).setup();
        // Pausing and resuming makes the splash check the network again while still offline,
        // giving the repeated checks the test name speaks of.
        splash.pause().resume();
        shadowOf(cm).setActiveNetworkInfo(online);
        // The callback is called by hand after the network is restored; afterwards no dialog shown
        // so far may still be open.
        splash.get().onNetworkConnectionChanged(true);
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
    }
}
