/*
 * Tests of the registration screen that follows sign-in. registration() signs in on the login
 * screen with a given account and returns the next activity; fill() types into the registration
 * dialog and picks spinner entries by position. A successful registration sends the details,
 * referrer and messaging token to the fake server. It stores the hash the server returns through
 * RegistrationUtilDAO and restarts through FndDummyActivity. Bad fields are flagged with no
 * request sent, a server refusal leaves the device unregistered, and sign-out clears the
 * registration.
 */
package com.quavevex.medapps.auscultation.fndbas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quavevex.medapps.auscultation.AppTest;
import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.fndbas.database.RegistrationUtilDAO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RegistrationTest extends AppTest {

    /** Signs in on the sign-in screen, which hands the account to the registration screen. */
    private static FndRegistrationActivity registration(String email, String photo) {
        FndLoginActivity login = Robolectric.buildActivity(FndLoginActivity.class).setup().get();
        login.findViewById(R.id.fnd_btnSignIn).performClick();
        answerSignIn(login, email, photo);
        return next();
    }

    private static Dialog fill(String first, String last, int country, int profession) {
        // The registration form is the latest dialog shown, so this must run after the
        // registration screen has opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etxtfisrtname)).setText(first);
        ((EditText) dialog.findViewById(R.id.etxtlastname)).setText(last);
        ((Spinner) dialog.findViewById(R.id.spin_country)).setSelection(country);
        ((Spinner) dialog.findViewById(R.id.spin_profession)).setSelection(profession);
        // idle() lets the spinner selection listeners run before the caller checks or submits the
        // form.
        idle();
        return dialog;
    }

    @Test
    public void registerStoresTheUserUnderTheServersHashAndRestarts() throws Exception {
        // The deep link's nested link carries code=REF42; FndDummyActivity stores it in
        // FndConfig.REFERRER asynchronously, so the test polls for it.
        Robolectric.buildActivity(FndDummyActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.app.example/?link=http://www.service.app.example?code=REF42"))).setup();
        waitUntil(() -> "REF42".equals(FndConfig.REFERRER));
        // The intents started by the deep-link activity are cleared, so later startedIntent()
        // calls see only what registration starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        FndRegistrationActivity registration = registration("ada@example.org", "https://photos.example/ada.png");
        // The account's photo URL is saved in the PROFILE_PIC preference.
        assertEquals("https://photos.example/ada.png",
                registration.getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE).getString("PROFILE_PIC", null));
        // Country index 3 gives "France" and profession index 1 gives "Doctor", as the server
        // record confirms below.
        Dialog dialog = fill("Ada", "Lovelace", 3, 1);
        assertEquals(registration.getString(R.string.fnd_registered_as, "ada@example.org"),
                ((TextView) dialog.findViewById(R.id.txtRegisteredAs)).getText().toString());

        dialog.findViewById(R.id.fnd_btnRegister).performClick();
        waitUntil(() -> startedIntent() != null);
        // A successful registration restarts the app through FndDummyActivity.
        assertEquals(FndDummyActivity.class.getName(), startedIntent().getComponent().getClassName());

        JSONObject user = server.user("ada@example.org");
        RegistrationUtilDAO dao = new RegistrationUtilDAO(registration);
        assertTrue(dao.isRegistered());
        // The hash stored on the device is the one the server generated for this user.
        assertEquals(user.getString("hash"), dao.GetHash());
        assertEquals("France", user.getString("country"));
        assertEquals("Doctor", user.getString("profession"));
        assertEquals("France", dao.GetCountry());
        assertEquals("REF42", user.getString("referrer"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), user.getString("firebase_token"));
        assertEquals(registration.getString(R.string.fnd_registered_successfully), toastText());
    }

    @Test
    public void registerGoesThroughWithoutAMessagingToken() throws Exception {
        FndRegistrationActivity registration = registration("ada@example.org", null);
        // Clearing the token before submitting shows that registration still reaches the server
        // when no messaging token is present.
        registration.firebase_token = null;
        fill("Ada", "Lovelace", 3, 1).findViewById(R.id.fnd_btnRegister).performClick();
        waitUntil(() -> server.user("ada@example.org") != null);
    }

    @Test
    public void emptyFieldsAreFlaggedAndNothingIsSent() {
        registration("ada@example.org", null);
        // Index 0 of each spinner counts as no choice. Errors are set on the txtName view of the
        // selected row.
        Dialog dialog = fill("", "", 0, 0);
        dialog.findViewById(R.id.fnd_btnRegister).performClick();
        assertNotNull(((EditText) dialog.findViewById(R.id.etxtfisrtname)).getError());
        assertNotNull(((EditText) dialog.findViewById(R.id.etxtlastname)).getError());
        assertNotNull(((TextView) ((Spinner) dialog.findViewById(R.id.spin_country)).getSelectedView().findViewById(R.id.txtName)).getError());
        assertNotNull(((TextView) ((Spinner) dialog.findViewById(R.id.spin_profession)).getSelectedView().findViewById(R.id.txtName)).getError());

        // With a country chosen but the profession still at 0, only the profession is flagged.
        fill("Ada", "Lovelace", 2, 0);
        dialog.findViewById(R.id.fnd_btnRegister).performClick();
        assertNotNull(((TextView) ((Spinner) dialog.findViewById(R.id.spin_profession)).getSelectedView().findViewById(R.id.txtName)).getError());
        // idle() drains pending work, so the absent server record and the absent started intent
        // show that nothing was sent.
        idle();
        assertNull(server.user("ada@example.org"));
        assertNull(startedIntent());
    }

    @Test
    public void refusedRegistrationShowsTheServersReason() {
        FndRegistrationActivity registration = registration("ada@example.org", null);
        // A first name made only of spaces gets past the form's check, and the fake server refuses
        // it; the refusal arrives as a toast.
        fill("  ", "Lovelace", 2, 2).findViewById(R.id.fnd_btnRegister).performClick();
        waitUntil(() -> toastText().startsWith("Registration refused"));
        assertFalse(new RegistrationUtilDAO(registration).isRegistered());
        assertNull(startedIntent());
    }

    @Test
    public void signOutClearsTheRegistrationAndReturnsToSignIn() {
        FndRegistrationActivity registration = registration("ada@example.org", null);
        // Signing out from the dialog opens sign-in with SIGNOUT set, clears the local
        // registration and finishes this screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSignout).performClick();
        Intent next = startedIntent();
        assertEquals(FndLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("SIGNOUT", false));
        assertFalse(new RegistrationUtilDAO(registration).isRegistered());
        assertTrue(registration.isFinishing());
    }
}
