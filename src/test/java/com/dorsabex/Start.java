/*
 * Launches the app through Phone as the launcher would, waits until the loading dialog is gone,
 * prints the episodes screen's title and rows in the text form that Phone.rows gives, and fails
 * only when the title or the list is empty.
 */
package com.dorsabex;

import static org.junit.Assert.assertFalse;

import android.app.ListActivity;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): runs the app as the phone does, under Robolectric and against the stub
 * server, from the launcher activity, and prints what its episodes screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Rule
    public final TestRule phone = Phone.on();

    @Test
    public void start() throws Exception {
        ListActivity screen = Phone.launch();
        Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        String title = ((TextView) screen.findViewById(R.id.myText)).getText().toString();
        String rows = Phone.rows(screen);
        // Prints a block such as "==== episodesList: title", then one line per row, then "====".
        System.out.println("==== " + screen.getClass().getSimpleName() + ": " + title + "\n" + rows + "====");
        assertFalse(title.isEmpty());
        assertFalse(rows.isEmpty());
    }
}
