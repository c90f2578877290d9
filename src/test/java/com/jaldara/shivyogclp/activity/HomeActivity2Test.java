/*
 * Robolectric tests of the catalogue screen. Each test builds a fresh activity over the bundled
 * catalogue, taps row images, and checks the intent the activity asked to start (Robolectric
 * records it instead of launching it) or the dialog it showed. Network state is faked through the
 * connectivity shadow. tap and assertDialogSays are static and package-visible so
 * MediaPlayerActivityTest can drive the catalogue the same way.
 */
package com.jaldara.shivyogclp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldara.shivyogclp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 1 to 3: the catalogue and what a tap on its rows does. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivity2Test {
    private HomeActivity2 home;

    @Before
    public void start() {
        // setup runs create, start and resume, so the lists are laid out and getChildAt finds row
        // views.
        home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
    }

    /**
     * position indexes laid-out child views, so only rows shown on screen can be tapped; the click
     * lands on the row's mainimage view.
     */
    static void tap(HomeActivity2 home, int list, int position) {
        RecyclerView rows = home.findViewById(list);
        rows.getChildAt(position).findViewById(R.id.mainimage).performClick();
    }

    /**
     * Checks the newest dialog Robolectric saw, so call it right after the action that should show
     * one. It also presses ok and requires that press to close the dialog.
     */
    static void assertDialogSays(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Job 1, and the README's start command: prints the rows that the screen shows. */
    @Test
    public void showsTheCatalogueInTwoLists() {
        StringBuilder screen = new StringBuilder();
        for (int list : new int[]{R.id.audiolist, R.id.readinglist}) {
            RecyclerView rows = home.findViewById(list);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                screen.append(((TextView) row.findViewById(R.id.title)).getText());
                // One mark per visible icon, in this fixed order, so a locked video row reads
                // "Guided Session [locked] [video]"; reading rows show neither media icon.
                String[] marks = {" [locked]", " [audio]", " [video]"};
                int[] icons = {R.id.lock, R.id.audioicon, R.id.videoicon};
                for (int m = 0; m < icons.length; m++) {
                    screen.append(row.findViewById(icons[m]).getVisibility() == View.VISIBLE ? marks[m] : "");
                }
                screen.append('\n');
            }
        }
        System.out.print(screen);
        // Expects the audio list first, with four rows in file order (two open, then two locked),
        // then the reading list with one open row and one locked row.
        assertEquals("Morning Meditation [audio]\nEvening Practice [video]\nHealing Chant [locked] [audio]\n"
                + "Guided Session [locked] [video]\nReading Guide\nAdvanced Notes [locked]\n", screen.toString());
    }

    /** Job 2. */
    @Test
    public void readingRowHandsItsUrlToAPdfApp() {
        tap(home, R.id.readinglist, 0);
        Intent pdf = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals("http://localhost:8080/docs/5.pdf", pdf.getDataString());
        // From here on, startActivity throws ActivityNotFoundException when no activity handles
        // the intent, as no PDF viewer does here, so the second tap must show the error dialog
        // instead.
        shadowOf(home.getApplication()).checkActivities(true);
        tap(home, R.id.readinglist, 0);
        assertDialogSays("No app found to open this PDF.");
    }

    /** Job 3: online, the player opens with the URL and the list closes. */
    @Test
    public void audioRowOpensThePlayerWithItsUrl() {
        tap(home, R.id.audiolist, 1);
        Intent play = shadowOf(home).getNextStartedActivity();
        // Row 1 of the audio list is the video item; the player gets its URL, type and id as the
        // string extras fileplay, filetype and fileid.
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://localhost:8080/media/2.mp4", play.getStringExtra("fileplay"));
        assertEquals("Video", play.getStringExtra("filetype"));
        assertEquals("2", play.getStringExtra("fileid"));
        assertTrue(home.isFinishing());
        // Rows 0 and 1, each on a new activity, with mobile data absent and only Wi-Fi connected.
        // That still counts as online, so each tap opens the player and finishes the screen.
        for (int position = 0; position < 2; position++) {
            HomeActivity2 tablet = Robolectric.buildActivity(HomeActivity2.class).setup().get();
            ConnectivityManager manager = tablet.getSystemService(ConnectivityManager.class);
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
            shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            tap(tablet, R.id.audiolist, position);
            assertTrue(tablet.isFinishing());
        }
    }

    @Test
    public void lockedRowsOfBothListsWaitForUnlock() {
        // Reading row 1 and audio row 2 are locked, as the expected screen above shows; both lists
        // answer with the same dialog.
        tap(home, R.id.readinglist, 1);
        assertDialogSays("Wait for Unlock");
        tap(home, R.id.audiolist, 2);
        assertDialogSays("Wait for Unlock");
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void offlineAudioRowSaysConnectionLostAndCanBeTappedAgain() {
        ConnectivityManager manager = home.getSystemService(ConnectivityManager.class);
        // Both network types report DISCONNECTED, so the activity finds no connection at all.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        tap(home, R.id.audiolist, 0);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()
                .contains("Internet Connection Lost!"));
        // After the failed tap the row must still respond, so the activity neither disables its
        // image nor finishes.
        assertTrue(((RecyclerView) home.findViewById(R.id.audiolist)).getChildAt(0).findViewById(R.id.mainimage).isEnabled());
        assertFalse(home.isFinishing());
    }
}
