package com.quavevex.medapps.auscultation;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The start, as a user starts the app: launches FndDummyActivity from the launcher against the
 * server stand-in and starts each activity the app starts, printing each screen reached, until a
 * screen waits for the user. With -Demail=..., it signs in with that Google account when the
 * sign-in screen waits. Run it with the README's start command; the test run leaves it out.
 */
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + server.url());
        Activity screen = Robolectric.buildActivity(loadClass("fndbas.FndDummyActivity"), launcherIntent()).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        screen = follow(screen);
        String email = System.getProperty("email");
        if (email != null && screen.getClass().getSimpleName().equals("FndLoginActivity")) {
            System.out.println("signing in as " + email);
            screen.findViewById(R.id.fnd_btnSignIn).performClick();
            answerSignIn(screen, email, null);
            screen = follow(screen);
        }
        System.out.println(screen.getClass().getSimpleName() + " waits for the user");
    }

    /** Starts each activity the app starts, until nothing happens for ten seconds; gives the last. */
    private static Activity follow(Activity screen) throws InterruptedException {
        for (int quiet = 0; quiet < 10; quiet++) {
            wait(Duration.ofSeconds(1));
            Thread.sleep(100);
            if (startedIntent() != null && startedIntent().getComponent() != null) {
                screen = next();
                System.out.println("screen: " + screen.getClass().getSimpleName());
                quiet = 0;
            }
        }
        return screen;
    }
}
