/*
 * Robolectric tests of playback: MusicPlayByService, opened from a list row, drives servicePlayer
 * through the binder Phone registered, and the tests read the state back through Phone.player.
 * They cover play, pause, resume, seeking, the seek bar's progress loop, leaving the screen, a
 * second episode replacing the first, and destroying a service whose player was stopped.
 */
package com.dorsabex;

import static com.dorsabex.EpisodesTest.ONE;
import static com.dorsabex.EpisodesTest.ONE_URL;
import static com.dorsabex.EpisodesTest.TWO_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Playing an episode through servicePlayer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public final TestRule phone = Phone.on();

    /**
     * Clicking the row starts MusicPlayByService; following that intent opens it, and idling lets
     * its setup and binding work run.
     */
    static MusicPlayByService open(episodesList list, int position) throws Exception {
        list.getListView().performItemClick(null, position, position);
        MusicPlayByService screen = Phone.follow(list);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void playPauseResumeSeekAndBackToTheList() throws Exception {
        MusicPlayByService screen = open(EpisodesTest.loaded(), 0);
        assertEquals(ONE, ((TextView) screen.findViewById(R.id.myTextView1)).getText().toString());
        assertEquals("The first episode, about how this show began and who is on it.",
                ((TextView) screen.findViewById(R.id.description)).getText().toString());

        // With nothing playing the button starts playback, and the test waits until the service
        // reports it.
        screen.findViewById(R.id.pause).performClick();
        Phone.waitFor(() -> Phone.player.isPlaying());
        assertEquals(ONE_URL, Phone.player.getUrl());
        // Moving the looper clock 5 s lets the screen's periodic update set the bar; its progress
        // must be within 100 ms of the player's time and at least 4900.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekBar1);
        assertEquals(Phone.DURATION, bar.getMax());
        assertEquals(Phone.player.getCurrentTime(), bar.getProgress(), 100);
        assertTrue(bar.getProgress() >= 4900);

        // setProgress alone doesn't seek; the seek happens when a drag ends, so
        // onStopTrackingTouch is called as a finished drag would.
        bar.setProgress(30000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, Phone.player.getCurrentTime(), 100);

        // The second click pauses; the third resumes at 30000, not from the start.
        screen.findViewById(R.id.pause).performClick();
        assertFalse(Phone.player.isPlaying());
        screen.findViewById(R.id.pause).performClick();
        Phone.waitFor(() -> Phone.player.isPlaying());
        assertEquals(30000, Phone.player.getCurrentTime(), 100);

        // The list button finishes the screen; once destroyed, no message 0 may be left queued, or
        // the progress loop would keep posting after the screen is gone.
        screen.findViewById(R.id.list).performClick();
        assertTrue(screen.isFinishing());
        Phone.destroyLast();
        assertFalse("the progress loop runs on", screen.mHandler.hasMessages(0));
    }

    @Test
    public void serviceEndsAfterItsClientStoppedThePlayer() throws Exception {
        // as on a device, a call that a released player can't take throws
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> shadow.setInvalidStateBehavior(EMULATE));
        // There is no assertion: the test passes when destroying the service after stop makes no
        // call that the stopped player rejects.
        ServiceController<servicePlayer> service = Robolectric.buildService(servicePlayer.class).create();
        // Calls go to the service's stub field directly, without any binding.
        service.get().stub.prepare(ONE_URL);
        service.get().stub.play();
        service.get().stub.stop();
        service.destroy();
    }

    @Test
    public void anotherEpisodeStopsTheOldOneAndPlaysTheNew() throws Exception {
        episodesList list = EpisodesTest.loaded();
        open(list, 0).findViewById(R.id.pause).performClick();
        Phone.waitFor(() -> Phone.player.isPlaying());

        MusicPlayByService other = open(list, 1);
        // While an episode plays, the next screen is started with the "bind" extra set to "bind".
        assertEquals("bind", other.getIntent().getStringExtra("bind"));
        other.findViewById(R.id.pause).performClick();
        // On a different episode the button switches the service to TWO_URL and plays it, rather
        // than pausing episode one.
        Phone.waitFor(() -> TWO_URL.equals(Phone.player.getUrl()) && Phone.player.isPlaying());
        // same url now: the button pauses
        other.findViewById(R.id.pause).performClick();
        assertFalse(Phone.player.isPlaying());
    }
}
