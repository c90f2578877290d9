/*
 * Robolectric tests of MediaPlayerActivity: playback, downloading and leaving. Before each test a
 * local HTTP server starts serving 50000 seeded random bytes as /1.mp3, and it can hold the reply
 * after the first 1000 bytes until gate opens. The player is reached either by a tap on the
 * catalogue (open) or by an intent aimed at that server (download). ShadowMediaPlayer needs a
 * MediaInfo (duration and preparation delay) registered for each data source before the player
 * uses it. waitFor idles the main looper so callbacks posted from download threads run.
 */
package com.jaldara.shivyogclp.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Process;
import android.os.Vibrator;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaldara.shivyogclp.R;
import com.jaldara.shivyogclp.utility.FileUtils;
import com.jaldara.shivyogclp.utility.GlobalMethods;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Jobs 4 to 8: the player, as a tap on the catalogue opens it. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
    private final byte[] media = new byte[50000];
    private HttpServer server;
    private String store;
    /**
     * A count of 0 lets the handler run straight through; a test swaps in a count of 1 to hold a
     * download halfway.
     */
    private CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void serveMedia() throws Exception {
        // Seed 7 gives the same bytes in every run, and random bytes make a plaintext prefix
        // unlikely to appear in the encrypted file by chance.
        new Random(7).nextBytes(media);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Content-Length announces all 50000 bytes, but only the first 1000 are sent and flushed
        // before the handler waits on gate, so the client sees a download still in progress.
        server.createContext("/1.mp3", exchange -> {
            exchange.sendResponseHeaders(200, media.length);
            exchange.getResponseBody().write(media, 0, 1000);
            exchange.getResponseBody().flush();
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.getResponseBody().write(media, 1000, media.length - 1000);
            exchange.close();
        });
        server.start();
        store = Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/";
    }

    @After
    public void stopServing() {
        // Opening the gate first lets any handler still waiting finish, so it is not left blocked
        // when the server stops.
        gate.countDown();
        server.stop(0);
    }

    /** Taps a row of HomeActivity2's audio and video list and starts the player it asks for. */
    private static ActivityController<MediaPlayerActivity> open(int position) {
        HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
        HomeActivity2Test.tap(home, R.id.audiolist, position);
        // Builds the player from the intent the catalogue recorded, so the extras are exactly what
        // HomeActivity2 sends.
        return Robolectric.buildActivity(MediaPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static String text(MediaPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 10 seconds and returns quietly on timeout, leaving the caller's next
        // assertion to fail. Each round runs pending main-thread work, then sleeps 10 ms so
        // background threads can progress.
        for (long deadline = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < deadline; ) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The save card of the player for item 1, as the catalogue would open it, tapped. */
    private ActivityController<MediaPlayerActivity> download(String path) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // Duration 185000 ms with no preparation delay, so the player can prepare the server URL
        // at once.
        ShadowMediaPlayer.addMediaInfo(toDataSource(url), new MediaInfo(185000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
                .putExtra("fileplay", url).putExtra("filetype", "Audio").putExtra("fileid", "1");
        ActivityController<MediaPlayerActivity> controller = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        controller.get().findViewById(R.id.offlinedownlaudio).performClick();
        return controller;
    }

    /** Job 4. */
    @Test
    public void audioPlayerPlaysSeeksAndSwapsItsButtons() {
        // 185000 ms is 03:05; the 3000 ms preparation delay keeps the player from playing until
        // the looper has advanced 3 seconds.
        ShadowMediaPlayer.addMediaInfo(toDataSource("http://localhost:8080/media/1.mp3"), new MediaInfo(185000, 3000));
        MediaPlayerActivity player = open(0).get();
        assertFalse(player.mp.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(player.mp.isPlaying());
        assertEquals("03:05", text(player, R.id.totaltime));
        SeekBar seek = player.findViewById(R.id.musicseek);
        seek.setProgress(60000);
        // Moving the bar makes the label show time left: 185000 − 60000 = 125000 ms, shown as
        // 02:05.
        assertEquals("02:05", text(player, R.id.totaltime));
        // Ends the drag by hand; after that the player must be at the bar's 60000 ms.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(getMainLooper()).idle();
        assertEquals(60000, player.mp.getCurrentPosition());
        // Forward and back each move 10 seconds: 60000 → 70000 → 60000.
        player.findViewById(R.id.forwordsec).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(70000, player.mp.getCurrentPosition());
        player.findViewById(R.id.backwordsec).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(60000, player.mp.getCurrentPosition());

        player.findViewById(R.id.pausebutton).performClick();
        assertFalse(player.mp.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.playbutton).getVisibility());
        player.findViewById(R.id.playbutton).performClick();
        assertTrue(player.mp.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.pausebutton).getVisibility());
        // 125000 ms is exactly the time left from 60000, so playback reaches its end and the
        // buttons must return to play shown and pause gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(125000));
        assertEquals(View.VISIBLE, player.findViewById(R.id.playbutton).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.pausebutton).getVisibility());
    }

    /** Job 5. */
    @Test
    public void videoPlayerWaitsResumesGoesFullscreenAndFloats() {
        ActivityController<MediaPlayerActivity> controller = open(1);
        MediaPlayerActivity player = controller.get();
        VideoView video = player.findViewById(R.id.videoplayer);
        assertEquals("http://localhost:8080/media/2.mp4", shadowOf(video).getVideoURIString());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // A wait dialog stays up until the VideoView reports prepared; the listener is called
        // directly because nothing here really loads the video.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(wait.isShowing());

        // Seek to 42 s, then pause. Moving to 0 while paused must be undone on resume, so the
        // player has to keep its position across pause and resume.
        video.seekTo(42000);
        controller.pause();
        video.seekTo(0);
        controller.resume();
        assertEquals(42000, video.getCurrentPosition());

        player.findViewById(R.id.fullscreen).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(View.GONE, player.findViewById(R.id.topBarView).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.nowplaing).getVisibility());
        player.findViewById(R.id.floatf).performClick();
        assertTrue(player.isInPictureInPictureMode());
    }

    /** Job 6. */
    @Test
    public void downloadIsStoredEncryptedAndRecorded() throws Exception {
        // Holds the server after its first 1000 bytes, so the download is midway when the screen
        // is paused and stopped.
        gate = new CountDownLatch(1);
        ActivityController<MediaPlayerActivity> controller = download("/1.mp3");
        MediaPlayerActivity player = controller.get();
        waitFor(() -> text(player, R.id.afterfinshdowload).equals("Downloading"));
        // Stopping and restarting the screen while bytes are still owed checks that the download
        // carries on across the lifecycle.
        controller.pause().stop();
        gate.countDown();
        controller.restart().resume();
        assertFalse(player.findViewById(R.id.offlinedownlaudio).isEnabled());
        // The save tap disables its control and vibrates for 60 ms.
        assertEquals(60, shadowOf(player.getSystemService(Vibrator.class)).getMilliseconds());
        waitFor(() -> text(player, R.id.afterfinshdowload).equals("Downloaded"));
        assertEquals("Downloaded", text(player, R.id.afterfinshdowload));
        assertEquals(View.VISIBLE, player.findViewById(R.id.downloadico).getVisibility());
        // The encrypted copy's fixed name under store; the plain download, audio_1.mp3, must no
        // longer be there.
        File encrypted = new File(store + "1asvsvkk");
        waitFor(encrypted::exists);
        assertFalse(new File(store + "audio_1.mp3").exists());
        // ISO-8859-1 maps each byte to one char, so contains acts as a byte search: the first 64
        // plaintext bytes must not appear in the stored file.
        assertFalse(new String(FileUtils.readFile(encrypted.getPath()), "ISO-8859-1").contains(new String(media, 0, 64, "ISO-8859-1")));
        SharedPreferences preferences = player.getSharedPreferences(GlobalMethods.PREFERENCES, Context.MODE_PRIVATE);
        // The player records a download flag and a string under the item id "1".
        assertTrue(preferences.getBoolean("downloaded", false));
        assertNotNull(preferences.getString("1", null));
    }

    @Test
    public void failedDownloadStoresNothing() throws Exception {
        // No context serves /missing.mp3, so the server answers 404 and reading the response
        // fails.
        MediaPlayerActivity player = download("/missing.mp3").get();
        // Gives the download thread time to fail, then runs whatever it posted to the main thread.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertFalse(new File(store + "1asvsvkk").exists());
        assertFalse(text(player, R.id.afterfinshdowload).equals("Downloaded"));
    }

    /** Job 7: the row of a downloaded item plays the decrypted copy, which leaves with the screen. */
    @Test
    public void downloadedItemPlaysItsDecryptedCopy() throws Exception {
        download("/1.mp3");
        // Waits only for the encrypted file, then opens item 1 from the catalogue, which must find
        // it stored.
        waitFor(new File(store + "1asvsvkk")::exists);
        // The decrypted copy is expected in the cache directory, and it needs its own MediaInfo
        // before the player can play that path.
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "audio_1.mp3");
        ShadowMediaPlayer.addMediaInfo(toDataSource(copy.getPath()), new MediaInfo(185000, 0));
        ActivityController<MediaPlayerActivity> controller = open(0);
        MediaPlayerActivity player = controller.get();
        assertEquals("Downloaded", text(player, R.id.afterfinshdowload));
        assertEquals(copy.getPath(), player.url);
        assertTrue(player.mp.isPlaying());
        assertArrayEquals(media, FileUtils.readFile(copy.getPath()));
        controller.pause();
        assertFalse(copy.exists());
    }

    /** Job 8. */
    @Test
    public void closeBackAndExitLeaveThePlayer() {
        ShadowMediaPlayer.addMediaInfo(toDataSource("http://localhost:8080/media/1.mp3"), new MediaInfo(185000, 0));
        // way 0 calls the close handler, 1 the back key, and 2 the exit handler, which kills the
        // process and opens no other screen; all three must finish the player.
        for (int way = 0; way < 3; way++) {
            ActivityController<MediaPlayerActivity> controller = open(0);
            MediaPlayerActivity player = controller.get();
            if (way == 0) {
                player.close(null);
            } else if (way == 1) {
                player.onBackPressed();
            } else {
                player.onClick(null);
                assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            }
            assertTrue(player.isFinishing());
            Intent next = shadowOf(player).getNextStartedActivity();
            assertEquals(way == 2 ? null : HomeActivity2.class.getName(), next == null ? null : next.getComponent().getClassName());
            // After full teardown, the seek-bar update thread must have stopped.
            controller.pause().stop().destroy();
            assertFalse(player.updateSeekBar.isAlive());
        }
    }
}
