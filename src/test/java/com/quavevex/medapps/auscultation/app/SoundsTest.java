/*
 * Drives the main screen's sound tabs, sound list, loop switch, read-more panel and quiz the way a
 * user taps them, then checks what the screen shows and what the media player is doing. Each test
 * starts from openMain, which resets the audio fragment's static selection and opens the main
 * screen with sounds registered. tab() finds the fragment now shown inside the home fragment.
 * player() reads that fragment's current MediaPlayer. icon() renders a list row afresh to read its
 * icon. Because a tap can replace the player, tests fetch it again after each tap and keep older
 * references only to check that they were released.
 */
package com.quavevex.medapps.auscultation.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavevex.medapps.auscultation.AppTest;
import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.app.fragments.AppAudioFragment;
import com.quavevex.medapps.auscultation.app.fragments.AppHomeFragment;
import com.quavevex.medapps.auscultation.app.fragments.AppQuizFragment;
import com.quavevex.medapps.auscultation.fndbas.FndConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Tests here rely on AppTest helpers such as mainScreen, idle, toastText and wait, which run
 * before each assertion.
 */
public class SoundsTest extends AppTest {
    private AppMainActivity main;

    @Before
    public void openMain() throws Exception {
        // These fields are static, so they can carry over from an earlier test; setting them to -1
        // starts each test with no row playing, selected or replayed.
        AppAudioFragment.play = AppAudioFragment.selected = AppAudioFragment.replay = -1;
        registerSounds();
        main = mainScreen("ada@example.org");
        idle();
    }

    private Fragment tab() {
        // Runs pending work first, so a tab click's fragment transaction has committed before the
        // lookup.
        idle();
        // The tab fragment is nested: the home fragment sits in the activity's frame_layout and
        // holds the tab in its own child frame_layout with the same id.
        AppHomeFragment home = (AppHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        return home.getChildFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private static MediaPlayer player(Fragment fragment) throws Exception {
        // getDeclaredField searches only the fragment's own class, so a player field declared in a
        // superclass would throw NoSuchFieldException here.
        java.lang.reflect.Field field = fragment.getClass().getDeclaredField("mPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(fragment);
    }

    /** The icon a list row shows now. */
    private static int icon(ListView list, int row) {
        // Passing null as the convertView makes the adapter build a new row, so the icon reflects
        // the adapter's current state rather than a recycled view.
        ImageView icon = list.getAdapter().getView(row, null, list).findViewById(R.id.imgIcon);
        // getCreatedFromResId returns the drawable resource the image was loaded from, which lets
        // the test compare it with R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwapTheSoundsAndMarkTheTab() {
        Fragment heart = tab();
        assertTrue(heart instanceof AppAudioFragment);
        assertEquals(main.getString(R.string.heart_sound), ((TextView) heart.getView().findViewById(R.id.txtCategory)).getText().toString());
        // Tapping the lung tab swaps in a lung list of 3 rows and marks that tab's label bold.
        main.findViewById(R.id.txtLung).performClick();
        Fragment lung = tab();
        assertEquals(main.getString(R.string.lung_sound), ((TextView) lung.getView().findViewById(R.id.txtCategory)).getText().toString());
        assertEquals(3, ((ListView) lung.getView().findViewById(R.id.ListView01)).getAdapter().getCount());
        assertEquals(Typeface.BOLD, ((TextView) main.findViewById(R.id.txtLung)).getTypeface().getStyle());
        main.findViewById(R.id.layoutQuiz).performClick();
        assertTrue(tab() instanceof AppQuizFragment);
        main.findViewById(R.id.imgHeart).performClick();
        assertTrue(tab() instanceof AppAudioFragment);
        assertNotNull(main.findViewById(R.id.ad_view_container));
    }

    /**
     * Walks one list through play, stop, switch and locked: row 0 plays and shows stop, a second
     * tap stops it and leaves play_blue, tapping row 1 releases the first player (END) and resets
     * row 0 to play, and tapping locked row 2 stops playback and opens the premium dialog.
     */
    @Test
    public void tappingRowsPlaysStopsAndMarksThem() throws Exception {
        Fragment heart = tab();
        View view = heart.getView();
        ListView list = view.findViewById(R.id.ListView01);
        assertEquals(R.drawable.play, icon(list, 0));
        assertEquals(R.drawable.lock, icon(list, 2));

        list.performItemClick(null, 0, 0);
        MediaPlayer first = player(heart);
        assertTrue(first.isPlaying());
        assertEquals(R.drawable.stop, icon(list, 0));
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutSound).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layoutWelcome).getVisibility());
        assertEquals("Normal heart sounds", ((TextView) view.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(R.drawable.aud_1_0_1, shadowOf(((ImageView) view.findViewById(R.id.img_waveform)).getDrawable()).getCreatedFromResId());

        list.performItemClick(null, 0, 0);
        assertFalse(player(heart).isPlaying());
        assertEquals(R.drawable.play_blue, icon(list, 0));

        list.performItemClick(null, 1, 1);
        MediaPlayer second = player(heart);
        assertTrue(second.isPlaying());
        // END means the old player was released, not just paused, when another row started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.drawable.stop, icon(list, 1));
        assertEquals(R.drawable.play, icon(list, 0));

        list.performItemClick(null, 2, 2);
        assertFalse(second.isPlaying());
        assertEquals(R.drawable.lock, icon(list, 2));
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutWelcome).getVisibility());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.etxtPromo));

        // Switching tabs releases the player that was playing, as the END state of the second
        // player shows.
        main.findViewById(R.id.txtLung).performClick();
        tab();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void validPromoCodeUnlocksTheLockedSounds() throws Exception {
        // Makes the server accept SPRING as a valid promo code before it is entered.
        server.data.getJSONObject("promoCodes").put("SPRING", "VALID");
        ((ListView) tab().getView().findViewById(R.id.ListView01)).performItemClick(null, 2, 2);
        Dialog premium = ShadowDialog.getLatestDialog();
        ((EditText) premium.findViewById(R.id.etxtPromo)).setText("SPRING");
        premium.findViewById(R.id.fnd_btnValidate).performClick();
        // A valid code starts another activity; the test waits for that, clears it, and passes the
        // gate again to get a fresh main screen that knows about the unlock.
        waitUntil(() -> startedIntent() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main = AppTest.<AppMainActivity>throughGate().get();
        Fragment heart = tab();
        ListView list = heart.getView().findViewById(R.id.ListView01);
        // The row that was locked before the promo code now plays and shows the stop icon.
        list.performItemClick(null, 2, 2);
        assertTrue(player(heart).isPlaying());
        assertEquals(R.drawable.stop, icon(list, 2));
    }

    @Test
    public void loopPreferenceDecidesWhatHappensAtTheEnd() throws Exception {
        Fragment heart = tab();
        View view = heart.getView();
        ListView list = view.findViewById(R.id.ListView01);
        list.performItemClick(null, 0, 0);
        // With looping on, firing the completion callback leaves the player playing, so the sound
        // restarts instead of ending.
        shadowOf(player(heart)).invokeCompletionListener();
        assertTrue(player(heart).isPlaying());

        // Tapping the loop icon turns looping off, shows a toast and stores LOOPING as false in
        // the shared preferences.
        view.findViewById(R.id.img_loop).performClick();
        assertEquals(main.getString(R.string.loop_disabled), toastText());
        assertFalse(main.getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE).getBoolean("LOOPING", true));
        list.performItemClick(null, 1, 1);
        // After 61 seconds the sound has ended without restarting, so the row falls back to
        // play_blue.
        wait(Duration.ofSeconds(61));
        assertFalse(player(heart).isPlaying());
        assertEquals(R.drawable.play_blue, icon(list, 1));

        // The surrounding loop layout is a second tap target that turns looping back on, which
        // also updates the static AppConfig.LOOPING.
        view.findViewById(R.id.layout_loop).performClick();
        assertEquals(main.getString(R.string.loop_enabled), toastText());
        assertTrue(AppConfig.LOOPING);
    }

    @Test
    public void readMoreShowsAndHidesTheDescription() {
        View view = tab().getView();
        ((ListView) view.findViewById(R.id.ListView01)).performItemClick(null, 0, 0);
        // The read-more text and its image toggle the same description panel; the caption changes
        // to read-less while the panel is open.
        view.findViewById(R.id.txtReadmore).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutDescription).getVisibility());
        assertEquals(main.getString(R.string.caption_readless), ((TextView) view.findViewById(R.id.txtReadmore)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.txtDescription)).getText().toString().startsWith("Normal heart sounds"));
        view.findViewById(R.id.imgReadmore).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.layoutDescription).getVisibility());
    }

    @Test
    public void quizPlaysARandomSoundThenShowsItsAnswer() throws Exception {
        main.findViewById(R.id.txtQuiz).performClick();
        Fragment quiz = tab();
        // The first tap on the quiz image plays a random sound and reminds the user to use
        // headphones.
        quiz.getView().findViewById(R.id.gifImageView).performClick();
        assertEquals(main.getString(R.string.app_use_headphone), toastText());
        MediaPlayer sound = player(quiz);
        shadowOf(sound).invokeCompletionListener();
        assertTrue(sound.isPlaying());

        // A second tap shows the answer dialog with the sound's name and its description, with the
        // heading before the first <p cut from the description.
        quiz.getView().findViewById(R.id.gifImageView).performClick();
        Dialog answer = ShadowDialog.getLatestDialog();
        String name = ((TextView) answer.findViewById(R.id.txtName)).getText().toString();
        String description = ((TextView) answer.findViewById(R.id.txtDescription)).getText().toString();
        assertFalse(name.isEmpty());
        assertFalse("the heading before the first <p is cut", description.contains(name));
        assertFalse(description.trim().isEmpty());

        // Closing the answer dialog also stops and releases the quiz player.
        answer.findViewById(R.id.fnd_btnClose).performClick();
        idle();
        assertFalse(answer.isShowing());
        assertFalse(sound.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
    }
}
