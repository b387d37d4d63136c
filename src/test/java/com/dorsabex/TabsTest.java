/*
 * Robolectric tests of the downloaded and contact tabs and of the tab bar every screen shares.
 * Downloaded rows come from rows seeded straight into the database; contact details come from the
 * stub server, or from the string resources when the server is stopped. Navigation is checked by
 * clicking a view and reading the intent Robolectric recorded, without opening the next screen.
 */
package com.dorsabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The downloaded tab, the contact tab, and switching between the tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Rule
    public final TestRule phone = Phone.on();

    /** Clicks view on screen and gives the intent that it started. */
    static Intent click(Activity screen, int view) {
        screen.findViewById(view).performClick();
        // Also takes the intent off the queue, so each click is read once; null if the click
        // started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void downloadedTabPlaysAndDeletesItsEpisodes() throws Exception {
        // Arguments are title, url, local path, description and date, so the first row shows
        // "First | 1 Dec | da".
        EpisodesTest.db().insert("First", "http://localhost:18089/a.mp3", "/sdcard/podbean/a.mp3", "da", "1 Dec");
        EpisodesTest.db().insert("Second", "http://localhost:18089/b.mp3", "/sdcard/podbean/b.mp3", "db", "2 Dec");
        episodesList list = EpisodesTest.loaded();
        list.findViewById(R.id.downloaded).performClick();
        DownloadList screen = Phone.follow(list);
        Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("First | 1 Dec | da\nSecond | 2 Dec | db\n", Phone.rows(screen));

        // Deleting the first row refreshes the list, and the database keeps no row for that title.
        screen.getListAdapter().getView(0, null, screen.getListView()).findViewById(R.id.delete).performClick();
        Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Second | 2 Dec | db\n", Phone.rows(screen));
        assertEquals(0, EpisodesTest.db().getPath("First").getCount());

        // After the delete, position 0 is "Second", and playing it hands its local path to
        // MusicPlayByService as "url".
        screen.getListView().performItemClick(null, 0, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicPlayByService.class.getName(), play.getComponent().getClassName());
        assertEquals("/sdcard/podbean/b.mp3", play.getStringExtra("url"));
    }

    @Test
    public void contactButtonsUseTheServedDetails() throws Exception {
        contact screen = Robolectric.setupActivity(contact.class);
        // The read runs in the background, so the test keeps clicking until the mailto address
        // shows the served email instead of the default.
        Phone.waitFor(() -> click(screen, R.id.button1).getData().toString()
                .equals("mailto:hosts@standin-podcast.example"));
        assertEquals(Intent.ACTION_SENDTO, click(screen, R.id.button1).getAction());
        Intent site = click(screen, R.id.button2);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://localhost:18089/", site.getDataString());
        assertEquals("https://twitter.com/standinpodcast", click(screen, R.id.button3).getDataString());
        assertEquals("https://www.facebook.com/standinpodcast", click(screen, R.id.button4).getDataString());
    }

    @Test
    public void contactFallsBackToTheDefaults() throws Exception {
        // With the server stopped the contact read can't succeed.
        Phone.server.stop();
        // the read runs in the foreground here, so it is over once the activity is up
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        contact screen = Robolectric.setupActivity(contact.class);
        // Runs onPostExecute, which must leave the resource defaults in place.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("mailto:" + screen.getString(R.string.defaultEmail), click(screen, R.id.button1).getDataString());
        assertEquals(screen.getString(R.string.defaultWebsiteUrl), click(screen, R.id.button2).getDataString());
        assertEquals(screen.getString(R.string.defaultTwitterUrl), click(screen, R.id.button3).getDataString());
        assertEquals(screen.getString(R.string.defaultFacebookUrl), click(screen, R.id.button4).getDataString());
    }

    /**
     * Checks that current has a white background and that clicking each other tab, in the order
     * episodes, downloaded, contact, starts the matching class in others; on the contact tab,
     * episodes must start others[0] and downloaded others[1].
     */
    static void assertTabs(Activity screen, int current, Class<?>... others) {
        assertEquals(Color.WHITE, ((ColorDrawable) screen.findViewById(current).getBackground()).getColor());
        int[] tabs = {R.id.episodes, R.id.downloaded, R.id.contact};
        int next = 0;
        for (int tab : tabs) {
            if (tab != current) {
                assertEquals(others[next++].getName(), click(screen, tab).getComponent().getClassName());
            }
        }
    }

    @Test
    public void everyScreenSwitchesTabs() throws Exception {
        episodesList list = EpisodesTest.loaded();
        assertTabs(list, R.id.episodes, DownloadList.class, contact.class);
        // The player screen shows the episodes tab as its current one.
        assertTabs(PlayerTest.open(list, 0), R.id.episodes, DownloadList.class, contact.class);
        assertTabs(Robolectric.setupActivity(DownloadList.class), R.id.downloaded, episodesList.class, contact.class);
        assertTabs(Robolectric.setupActivity(contact.class), R.id.contact, episodesList.class, DownloadList.class);
    }
}
