/*
 * Robolectric tests of the episodes screen against the stub podcast server that Phone starts
 * before each test. They cover the list built from the feed and marked from the database,
 * downloading through the IDownload service with its dialog, cancelling, a large transfer that
 * breaks off, the exit dialog, and DownLoadEpisode handing its url on. Two raw socket servers
 * stand in where a test needs a body that never ends or one that breaks partway. The helpers
 * loaded and db are reused by PlayerTest and TabsTest.
 */
package com.dorsabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The episodes list, downloading from it, exit, and DownLoadEpisode. */
@RunWith(RobolectricTestRunner.class)
public class EpisodesTest {
    /**
     * These must match the titles and enclosure urls in stubs/files/feed.xml, which point at the
     * stub server.
     */
    static final String ONE = "Episode One: Getting Started";
    static final String ONE_URL = "http://localhost:18089/episode1.mp3";
    static final String TWO = "Episode Two: Listener Q&A";
    static final String TWO_URL = "http://localhost:18089/episode2.mp3";

    @Rule
    public final TestRule phone = Phone.on();

    /**
     * Launches the app's launcher activity, expected to be episodesList, and waits until its
     * loading dialog closes, i.e. until the feed has been read or given up on.
     */
    static episodesList loaded() throws Exception {
        episodesList screen = Phone.launch();
        Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /**
     * A new, opened adapter on the app's database for each call, used to seed rows before a screen
     * loads and to read what the app stored.
     */
    static DataBaseAdapter db() {
        DataBaseAdapter db = new DataBaseAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    @Test
    public void listShowsTheFeedAndWhichEpisodesAreDownloaded() throws Exception {
        // Seeded before the screen loads, so the first row comes up marked as downloaded.
        db().insert(ONE, ONE_URL, "/sdcard/podbean/episode1.mp3", "d", "x");
        episodesList screen = loaded();
        // Descriptions appear cut to their first 30 characters plus "...": "The first episode,
        // about how t" is exactly 30.
        assertEquals("Stand-in Podcast", ((TextView) screen.findViewById(R.id.myText)).getText().toString());
        // the feed's third item has no enclosure
        assertEquals("[downloaded] " + ONE + " | Mon, 07 Dec 2026 08:00:00 | The first episode, about how t...\n"
                + "[download] " + TWO + " | Mon, 14 Dec 2026 08:00:00 | Answers to the letters that li...\n",
                Phone.rows(screen));

        // Destroying must call through to super and release every service binding; the bound
        // connections are empty only if onDestroy unbound.
        Phone.destroyLast();
        assertTrue("a service is still bound", shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void unreadableFeedLeavesAnEmptyList() throws Exception {
        // With the server stopped the feed can't be read, yet the screen still loads, with no
        // rows.
        Phone.server.stop();
        episodesList screen = loaded();
        assertEquals(0, screen.getListAdapter().getCount());
    }

    @Test
    public void handlerKeepsAtMostMaxItems() throws Exception {
        // Parses the feed directly with a handler capped at one item, so only the first enclosure
        // item is kept; PhoneSaxParserFactory makes this parser namespace-aware as on Android.
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        MyHandler handler = new MyHandler(1);
        reader.setContentHandler(handler);
        reader.parse(new InputSource(Files.newInputStream(Paths.get("stubs/files/feed.xml"))));
        List<News> items = handler.getParsedData();
        assertEquals(1, items.size());
        assertEquals(ONE, items.get(0).getTitle());
        assertEquals(ONE_URL, items.get(0).getUrl());
    }

    @Test
    public void downloadSavesTheEpisodeAndMarksItsRow() throws Exception {
        episodesList screen = loaded();
        // Row 1 is episode two, not yet downloaded, so it carries the download control.
        View row = screen.getListAdapter().getView(1, null, screen.getListView());
        row.findViewById(R.id.download).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do in background", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // The file lands under /sdcard/podbean named after the url's last segment, so episode2.mp3
        // here and slow.mp3 below.
        Phone.waitFor(() -> "Episode has downloaded".equals(ShadowToast.getTextOfLatestToast()));
        String path = "/sdcard/podbean/episode2.mp3";
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/episode2.mp3")),
                Files.readAllBytes(Paths.get(path)));
        // The stored row is found with the same cut description and date that the list shows.
        Cursor stored = db().getPath(TWO, TWO_URL, "Answers to the letters that li...", "Mon, 14 Dec 2026 08:00:00");
        assertTrue(stored.moveToFirst());
        assertEquals(path, stored.getString(stored.getColumnIndex("path")));
        assertTrue(Phone.rows(screen).split("\n")[1].startsWith("[downloaded] " + TWO));

        // A click on a downloaded row hands the local path, not the web url, to the player screen.
        screen.getListView().performItemClick(null, 1, 1);
        assertEquals(path, shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void cancelledDownloadStoresNoRow() throws Exception {
        // Removes a file left by an earlier run, so the wait below passes only once this run has
        // written bytes.
        Files.deleteIfExists(Paths.get("/sdcard/podbean/slow.mp3"));
        CountDownLatch closed = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; the trickling server keeps the download running
        // until it is cancelled.
        try (ServerSocket slow = new ServerSocket(0)) {
            new Thread(() -> trickle(slow, closed)).start();
            episodesList screen = loaded();
            screen.downloadEpisode("http://localhost:" + slow.getLocalPort() + "/slow.mp3", "Slow", "d", "x");
            // Waiting for bytes on disk makes the cancel hit a transfer that is in progress.
            Phone.waitFor(() -> Paths.get("/sdcard/podbean/slow.mp3").toFile().length() > 0);
            ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // The server opens this latch only once its write fails, showing that the cancel
            // closed the connection.
            Phone.waitFor(() -> closed.getCount() == 0);
            Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // A cancelled download must leave no row, report no download running and show no
            // success toast.
            assertEquals(0, db().getPath("Slow").getCount());
            assertFalse(Phone.download.getStatus());
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void largeEpisodeShowsItsProgressAndABrokenTransferIsNoSuccess() throws Exception {
        CountDownLatch breakOff = new CountDownLatch(1);
        try (ServerSocket large = new ServerSocket(0)) {
            new Thread(() -> sendThenBreak(large, breakOff)).start();
            episodesList screen = loaded();
            // The server declares 100,000,000 bytes and sends 25,000,000, so progress should read
            // 25; 25,000,000 × 100 = 2,500,000,000 is above the int limit 2,147,483,647.
            screen.downloadEpisode("http://localhost:" + large.getLocalPort() + "/large.mp3", "Large", "d", "x");
            // 25 MB of 100 MB: past where bytes times 100 overflows an int
            Phone.waitFor(() -> Phone.download.getProgress() == 25);
            // Lets the server close with linger 0, which resets the connection, so the download
            // fails partway instead of ending cleanly.
            breakOff.countDown();
            // AsyncTask.execute(Runnable) queues on the same serial executor as the download task,
            // so the latch can open only after that task's background work returns.
            CountDownLatch ended = new CountDownLatch(1);
            AsyncTask.execute(ended::countDown); // runs once the download task has ended
            Phone.waitFor(() -> ended.getCount() == 0);
            // Runs onPostExecute and any toast it posts before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            // A transfer cut short must neither report success nor store a row.
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals(0, db().getPath("Large").getCount());
        } finally {
            // Deleted even when the test fails, so 25 MB does not stay on disk.
            Files.deleteIfExists(Paths.get("/sdcard/podbean/large.mp3"));
        }
    }

    /** Reads the request up to its blank line and starts a 100 MB response; returns its body. */
    private static OutputStream answer(Socket client) throws IOException {
        InputStream request = client.getInputStream();
        // Stops after reading "\n\r", the first two bytes of the "\r\n\r\n" that ends the headers;
        // the last "\n" is left unread, which the client never sees.
        while (request.read() != '\n' || request.read() != '\r') {
            // the request line and headers, up to the blank line
        }
        OutputStream body = client.getOutputStream();
        // The declared 100,000,000-byte length is what download progress is measured against.
        body.write("HTTP/1.1 200 OK\r\nContent-Length: 100000000\r\n\r\n".getBytes());
        return body;
    }

    /** A server that sends 25 MB of a 100 MB body, then resets the connection when told. */
    private static void sendThenBreak(ServerSocket server, CountDownLatch breakOff) {
        try (Socket client = server.accept()) {
            OutputStream body = answer(client);
            // 25,000,000 zero bytes, a quarter of the declared length.
            body.write(new byte[25_000_000]);
            body.flush();
            // Waits at most 10 s for the test's signal, then goes on either way.
            breakOff.await(10, TimeUnit.SECONDS);
            // Linger on with a timeout of 0 makes the close at the end of the try send a reset
            // instead of a normal end.
            client.setSoLinger(true, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A server that sends an endless body slowly, and counts down once the client hangs up. */
    private static void trickle(ServerSocket server, CountDownLatch closed) {
        try (Socket client = server.accept()) {
            OutputStream body = answer(client);
            while (true) {
                // 512 bytes every 20 ms, roughly 25 KB a second, with no end.
                body.write(new byte[512]);
                body.flush();
                Thread.sleep(20);
            }
        } catch (Exception hungUp) {
            // Any exception, normally the write failing once the client hangs up, opens the latch.
            closed.countDown();
        }
    }

    @Test
    public void exitAsksThenStopsPlaybackAndTheService() throws Exception {
        episodesList screen = loaded();
        // Playback is started through the service binder so that exit has something to stop.
        Phone.player.prepare(ONE_URL);
        Phone.player.play();

        // Back is consumed (true) and shows a confirmation instead of leaving.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sure to Exit", shadowOf(ask).getMessage().toString());
        // The negative answer only closes the dialog; playback goes on.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertTrue(Phone.player.isPlaying());

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer ends the process with System.exit; a SecurityManager whose checkExit
        // throws turns that exit into a catchable exception, while its empty checkPermission
        // allows everything else, including putting the old manager back.
        SecurityManager phone = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Runs the posted click handling, which calls exit.
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only if idling returned without an exit.
            throw new AssertionError("did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(phone);
        }
        // Before exiting, the screen stopped playback and stopped servicePlayer.
        assertFalse(Phone.player.isPlaying());
        assertEquals(servicePlayer.class.getName(),
                shadowOf(screen).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void downLoadEpisodeHandsItsUrlToTheService() throws Exception {
        // DownLoadEpisode is expected to start the download service with its "url" extra; the test
        // delivers that started intent to the ServiceDownload controller by hand.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DownLoadEpisode.class).putExtra("url", TWO_URL);
        DownLoadEpisode screen = Robolectric.buildActivity(DownLoadEpisode.class, start).setup().get();
        Phone.downloads.withIntent(shadowOf(screen).getNextStartedService()).startCommand(0, 1);
        assertEquals(TWO_URL, Phone.download.getUrl());
    }
}
