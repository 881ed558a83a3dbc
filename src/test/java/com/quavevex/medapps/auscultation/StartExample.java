package com.quavevex.medapps.auscultation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The start, as a user starts the app: launches FndDummyActivity from the launcher against the
 * server stand-in and starts each activity the app starts, printing each screen reached, until a
 * screen waits for the user. Run it with the README's start command; the test run leaves it out.
 */
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + server.url());
        Activity screen = Robolectric.buildActivity(loadClass("fndbas.FndDummyActivity"), launcherIntent()).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (int quiet = 0; quiet < 10; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
            if (startedIntent() != null && startedIntent().getComponent() != null) {
                screen = next();
                System.out.println("screen: " + screen.getClass().getSimpleName());
                quiet = 0;
            }
        }
        System.out.println(screen.getClass().getSimpleName() + " waits for the user");
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> loadClass(String name) throws ClassNotFoundException {
        return (Class<Activity>) Class.forName("com.quavevex.medapps.auscultation." + name);
    }
}
