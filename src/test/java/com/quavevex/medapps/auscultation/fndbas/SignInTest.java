/*
 * Tests of the sign-in screen: the language rows, the network check, where a signed-in account is
 * sent depending on the device's registration, and the cached-account shortcut. registerDevice
 * writes a user straight into RegistrationUtilDAO, so the device counts as registered without
 * going through the server. signIn taps the button and answers the sign-in request with the given
 * email. A launch intent carrying SIGNOUT=true stops the screen from continuing on its own with a
 * cached account.
 */
package com.quavevex.medapps.auscultation.fndbas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.quavevex.medapps.auscultation.AppTest;
import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.app.AppSecuredActivity;
import com.quavevex.medapps.auscultation.fndbas.database.RegistrationUtilDAO;
import com.quavevex.medapps.auscultation.fndbas.objects.FndUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends AppTest {

    /**
     * A null intent gives a plain launch.
     */
    private static FndLoginActivity login(Intent intent) {
        return Robolectric.buildActivity(FndLoginActivity.class, intent).setup().get();
    }

    /** Taps "Sign in" and answers the sign-in intent with the given account, as Google would. */
    private static void signIn(FndLoginActivity login, String email) {
        login.findViewById(R.id.fnd_btnSignIn).performClick();
        answerSignIn(login, email, null);
    }

    private static void registerDevice(String email) {
        // The hash "h1" is a fixed value, so the device counts as registered without any server
        // call.
        new RegistrationUtilDAO(RuntimeEnvironment.getApplication()).Register(new FndUser(email, "Ada", "Lovelace", "France", "Doctor", "h1"));
    }

    @Test
    public void eachLanguageRowSwitchesTheScreenLanguage() {
        FndLoginActivity login = login(null);
        // The arrays run in parallel: index i is the same language in each, in the order en, zh,
        // es, pt, de, ru, fr.
        String[] codes = {"en", "zh", "es", "pt", "de", "ru", "fr"};
        int[][] views = {
                {R.id.layout_en, R.id.img_en, R.id.txt_en}, {R.id.layout_zh, R.id.img_zh, R.id.txt_zh},
                {R.id.layout_es, R.id.img_es, R.id.txt_es}, {R.id.layout_pt, R.id.img_pt, R.id.txt_pt},
                {R.id.layout_de, R.id.img_de, R.id.txt_de}, {R.id.layout_ru, R.id.img_ru, R.id.txt_ru},
                {R.id.layout_fr, R.id.img_fr, R.id.txt_fr}};
        int[] captions = {R.string.fnd_login_caption_en, R.string.fnd_login_caption_zh, R.string.fnd_login_caption_es,
                R.string.fnd_login_caption_pt, R.string.fnd_login_caption_de, R.string.fnd_login_caption_ru, R.string.fnd_login_caption_fr};
        int[] buttons = {R.string.fnd_btnSignIn_en, R.string.fnd_btnSignIn_zh, R.string.fnd_btnSignIn_es,
                R.string.fnd_btnSignIn_pt, R.string.fnd_btnSignIn_de, R.string.fnd_btnSignIn_ru, R.string.fnd_btnSignIn_fr};
        int[] titles = {R.drawable.fnd_language_title_en, R.drawable.fnd_language_title_zh, R.drawable.fnd_language_title_es,
                R.drawable.fnd_language_title_pt, R.drawable.fnd_language_title_de, R.drawable.fnd_language_title_ru, R.drawable.fnd_language_title_fr};
        for (int i = 0; i < codes.length; i++) {
            // The row layout, the flag image and the text of each language must each switch the
            // language on their own.
            for (int view : views[i]) {
                // Another row is tapped first, Russian when the target is the English row layout
                // and English otherwise, then the target is tapped.
                login.findViewById(R.id.layout_en == view ? R.id.txt_ru : R.id.txt_en).performClick();
                login.findViewById(view).performClick();
                assertEquals(codes[i], FndConfig.LANGUAGE_CODE);
                // The choice is kept in the LANG_CODE preference as well as in the static
                // FndConfig.LANGUAGE_CODE.
                assertEquals(codes[i], login.getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE).getString("LANG_CODE", null));
                assertEquals(login.getString(captions[i]), ((TextView) login.findViewById(R.id.txtCaption)).getText().toString());
                assertEquals(login.getString(buttons[i]), ((Button) login.findViewById(R.id.fnd_btnSignIn)).getText().toString());
                // getCreatedFromResId shows which title drawable the caption image was loaded
                // from.
                assertEquals(titles[i], shadowOf(((ImageView) login.findViewById(R.id.imgCaption)).getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void signInWithoutNetworkOnlyShowsToast() {
        FndLoginActivity login = login(null);
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline: a toast appears and no sign-in request is
        // started.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.findViewById(R.id.fnd_btnSignIn).performClick();
        assertEquals(login.getString(R.string.fnd_no_connection), toastText());
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }

    @Test
    public void unregisteredDeviceGoesToRegistrationWithTheAccount() {
        FndLoginActivity login = login(null);
        signIn(login, "ada@example.org");
        Intent next = startedIntent();
        assertEquals(FndRegistrationActivity.class.getName(), next.getComponent().getClassName());
        // The account reaches registration as the Parcelable extra GOOGLE_ACCOUNT, and the login
        // screen finishes.
        assertEquals("ada@example.org", next.<GoogleSignInAccount>getParcelableExtra("GOOGLE_ACCOUNT").getEmail());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registeredDeviceAcceptsOnlyItsOwnEmail() {
        registerDevice("ada@example.org");
        // SIGNOUT keeps the login screen open so the test can sign in by hand.
        FndLoginActivity login = login(new Intent().putExtra("SIGNOUT", true));
        signIn(login, "bob@example.org");
        // A different email is rejected with a toast naming the registered one; nothing is started
        // and the Google account is signed out again.
        assertEquals(login.getString(R.string.fnd_different_login, "ada@example.org"), toastText());
        assertNull(startedIntent());
        assertNull(GoogleSignIn.getLastSignedInAccount(login));

        signIn(login, "ada@example.org");
        // The registered email continues to AppSecuredActivity.
        assertEquals(AppSecuredActivity.class.getName(), startedIntent().getComponent().getClassName());
    }

    @Test
    public void cachedAccountContinuesUnlessSignedOut() {
        registerDevice("ada@example.org");
        // This sign-in leaves a cached Google account for the launches below.
        signIn(login(new Intent().putExtra("SIGNOUT", true)), "ada@example.org");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Even with a cached account, a SIGNOUT launch stays on the screen and starts nothing.
        FndLoginActivity signedOut = login(new Intent().putExtra("SIGNOUT", true));
        assertNull(startedIntent());
        assertFalse(signedOut.isFinishing());

        signIn(signedOut, "ada@example.org");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A plain launch with a cached account that matches the registered email goes straight to
        // AppSecuredActivity without a tap.
        login(null);
        assertEquals(AppSecuredActivity.class.getName(), startedIntent().getComponent().getClassName());
    }
}
