package com.quavevex.medapps.auscultation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.quavevex.medapps.auscultation.fndbas.FndConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.quavevex.medapps.auscultation.fndbas.database.RegistrationUtilDAO;
import com.quavevex.medapps.auscultation.fndbas.objects.FndUser;

import server.AppServer;

/**
 * Runs the app as Android would, against the server stand-in on this machine: the server is
 * started once, before FndConfig reads fnd.service.url, and reset before every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static AppServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = AppServer.start(new File("stubs/server/server-data.json"));
            System.setProperty("fnd.service.url", server.url());
        }
        server.reset();
        com.android.billingclient.api.PaidStore.set(false);
        com.quavevex.medapps.auscultation.util.PaidIab.set(false);
        // the app keeps these in static fields, which outlive a test
        FndConfig.LANGUAGE_CODE = "en";
        FndConfig.REFERRER = "";
        FndConfig.MAIN_LOADED = false;
        FndConfig.RESOLUTION = null;
        FndConfig.CUSTOM_MESSAGE = null;
        com.quavevex.medapps.auscultation.app.AppConfig.LANGUAGE_CODE = "en";
        com.quavevex.medapps.auscultation.app.AppConfig.REFERRER = "";
        com.quavevex.medapps.auscultation.app.AppConfig.ACTIVE_ACTIVITY = 0;
        installedBy("com.android.vending");
    }

    /** AppCompat keeps each activity a test leaves open, and recreates them all when the night mode changes. */
    @After
    public void forgetActivities() throws Exception {
        java.lang.reflect.Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
    }

    /** Records the installer the package manager reports, as an install from the store does; null for a copy installed by hand. */
    public static void installedBy(String installer) {
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), installer);
    }

    /** The text of the custom toast the app showed last. */
    public static String toastText() {
        if (ShadowToast.getLatestToast() == null)
            return "";
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastText)).getText().toString();
    }

    /** Runs the main looper, and lets the network threads answer, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        until(condition, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** The same, one main looper task at a time, so a test can act between two of them. */
    public static void stepUntil(BooleanSupplier condition) {
        until(condition, () -> shadowOf(Looper.getMainLooper()).runOneTask());
    }

    private static void until(BooleanSupplier condition, Runnable step) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            step.run();
            if (!condition.getAsBoolean() && shadowOf(Looper.getMainLooper()).isIdle()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's timers run for the given time. */
    public static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The activity the app started last, not yet started by the host, or null. */
    public static Intent startedIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Starts the activity the app asked for, as Android would, once it has asked. */
    public static <T extends Activity> T next() {
        return AppTest.<T>nextController().get();
    }

    /** The same, giving the controller, which follows the activity when it is recreated. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> nextController() {
        waitUntil(() -> startedIntent() != null && startedIntent().getComponent() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the sign-in intent the activity started with the given Google account, as Google would. */
    public static void answerSignIn(Activity activity, String email, String photoUrl) {
        Intent signInIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK, new Intent().putExtra("email", email)
                .putExtra("given_name", "Ada").putExtra("family_name", "Lovelace").putExtra("photo_url", photoUrl));
    }

    /** Registers the user with the server from the given device, as the app does; gives the hash. */
    public static String registerOnServer(String email, String device) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "fndbas/registration.php").openConnection();
        http.setDoOutput(true);
        String form = "tag=REGISTER&firstname=Ada&lastname=Lovelace&country=France&profession=Doctor&email="
                + URLEncoder.encode(email, "UTF-8") + "&device=" + URLEncoder.encode(device, "UTF-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new org.json.JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("hash");
    }

    /** A device registered, with the server and in its own database, as the given user. */
    public static void registeredDevice(String email) throws Exception {
        new RegistrationUtilDAO(RuntimeEnvironment.getApplication())
                .Register(new FndUser(email, "Ada", "Lovelace", "France", "Doctor", registerOnServer(email, "Robolectric robolectric")));
    }

    /** A registered user who has passed the start-up gate: the main screen, with the library synced. */
    public static <T extends Activity> T mainScreen(String email) throws Exception {
        registeredDevice(email);
        return AppTest.<T>throughGate().get();
    }

    /** Passes the start-up gate on a registered device, as a start does: the main screen it opens. */
    public static <T extends Activity> ActivityController<T> throughGate() throws Exception {
        Robolectric.buildActivity(loadClass("app.AppSecuredActivity")).setup();
        return nextController();
    }

    @SuppressWarnings("unchecked")
    public static Class<Activity> loadClass(String name) throws ClassNotFoundException {
        return (Class<Activity>) Class.forName("com.quavevex.medapps.auscultation." + name);
    }

    /**
     * Tells Robolectric's media player about each bundled sound, a minute long. Its player calls a
     * completion listener that restarts the sound (a loop) again at once, so a test lets virtual time
     * pass the end only when nothing loops.
     */
    public static void registerSounds() {
        for (java.lang.reflect.Field sound : R.raw.class.getFields()) {
            try {
                org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                        "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + sound.getInt(null)),
                        new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A device registered as the given user by the older screens, in medapps.db and with the server. */
    public static void registeredOldDevice(String email) throws Exception {
        new com.quavevex.medapps.auscultation.database.RegistrationUtilDAO(RuntimeEnvironment.getApplication()).Register(
                new com.quavevex.medapps.auscultation.objects.User("Ada", "Lovelace", "Female", "France", "Doctor", email, "",
                        registerOnServer(email, "Robolectric robolectric")));
    }

    /** The launcher's intent for the app. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.quavevex.medapps.auscultation.fndbas.FndDummyActivity");
    }
}
