/*
 * Test support for every Robolectric test class: a JUnit rule that, before each test, starts the
 * stub podcast server, builds servicePlayer and ServiceDownload and registers their binders so
 * that an activity's bindService gets them, and afterwards stops the server. The static fields
 * hold these handles for the tests. launch and follow open activities and remember the last one
 * for destroyLast, waitFor drives the main looper while background work finishes, and rows renders
 * a list screen as text.
 */
package com.dorsabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import podcast.PodcastServer;

/**
 * The phone's part under Robolectric, for the start and the tests: the stand-in podcast server,
 * each service's binder handed to bindService, the audio device's media info, and the looper.
 */
final class Phone {
    /**
     * The length in milliseconds that every media source reports, so seek bar maximum and seek
     * checks work with 60000.
     */
    static final int DURATION = 60000;

    /**
     * Set anew by switchOn before each test; static so tests reach them without passing a handle.
     */
    static PodcastServer server;
    static IPlayer player;
    static IDownload download;
    static ServiceController<ServiceDownload> downloads;
    /** The activity that launch or follow opened last. */
    static ActivityController<? extends Activity> last;

    /** Starts the stub server and both services, whose binders bindService then hands out. */
    static void switchOn() throws Exception {
        server = new PodcastServer(Paths.get("stubs/files"));
        // Every data source gets the same info: DURATION ms long and ready with no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // asInterface on an in-process binder gives the service's own stub, so tests call the
        // service directly on their own thread.
        player = IPlayer.Stub.asInterface(bind(Robolectric.buildService(servicePlayer.class).create().get()));
        // The controller is kept so tests can deliver start commands to this same instance.
        downloads = Robolectric.buildService(ServiceDownload.class).create();
        download = IDownload.Stub.asInterface(bind(downloads.get()));
    }

    static void switchOff() {
        server.stop();
    }

    /** Switches the phone on before each test and off after it. */
    static TestRule on() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                switchOn();
            }

            @Override
            protected void after() {
                switchOff();
            }
        };
    }

    private static IBinder bind(Service service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service.getClass()).putExtras(new Bundle());
        IBinder binder = service.onBind(intent);
        // Registers the binder for this intent, so binding to the service connects to this already
        // created instance instead of making another.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, service.getClass()), binder);
        return binder;
    }

    /** The activity that the manifest names MAIN/LAUNCHER, started as the launcher starts it. */
    static <T extends Activity> T launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    /** The activity that from started last, brought up by the phone. */
    static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity also takes that intent off the queue, so each started activity
        // can be followed once.
        return open(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The class named in the intent is loaded by name; the cast to T is unchecked, so a caller
        // expecting the wrong screen type gets a ClassCastException where it assigns the result.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and making it visible, as the
        // launcher would.
        last = Robolectric.buildActivity(type, intent).setup();
        return (T) last.get();
    }

    /** Destroys the activity opened last, and fails as the phone does when onDestroy skips super. */
    static void destroyLast() throws Exception {
        // Activity's own onDestroy sets mCalled to true; clearing it first and reading it after
        // destroy shows whether the subclass called super.
        Field called = Activity.class.getDeclaredField("mCalled");
        called.setAccessible(true);
        called.setBoolean(last.get(), false);
        last.destroy();
        if (!called.getBoolean(last.get())) {
            throw new AssertionError("SuperNotCalledException: onDestroy did not call through to super");
        }
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the main looper, as the phone does, until done holds; 10 s at most. */
    static void waitFor(Check done) throws Exception {
        // 1000 rounds of at most a 10 ms sleep each give the 10 s limit; the sleep leaves
        // background threads time to progress.
        for (int i = 0; i < 1000; i++) {
            // Each round first runs pending main-thread work, such as onPostExecute, and only then
            // tests done.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.holds()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The rows of a list screen, each as its row view shows it. */
    static String rows(ListActivity screen) {
        StringBuilder shown = new StringBuilder();
        ListAdapter adapter = screen.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, screen.getListView());
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            ImageView download = (ImageView) row.findViewById(R.id.download);
            // A row counts as downloaded when its icon has a drawable, as downloadable when its
            // download control has one, and gets no mark otherwise, as with the downloaded tab's
            // rows.
            String mark = icon != null && icon.getDrawable() != null ? "[downloaded] "
                    : download != null && download.getDrawable() != null ? "[download] " : "";
            CharSequence text = ((TextView) row.findViewById(R.id.text)).getText();
            // Line breaks become " | ", so "Second\n2 Dec\ndb" reads "Second | 2 Dec | db".
            shown.append(mark).append(text.toString().replace("\n", " | ")).append('\n');
        }
        return shown.toString();
    }
}
