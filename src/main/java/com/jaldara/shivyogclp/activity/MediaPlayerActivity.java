/*
 * Plays one audio or video item named by the intent extras "fileplay", "filetype" and "fileid",
 * and can keep it for offline use as an encoded file in a hidden folder on external storage. In
 * onCreate the type picks a path: "Video" goes to a VideoView with a MediaController, and anything
 * else goes to a MediaPlayer prepared asynchronously, whose seek bar a polling thread moves. When
 * the encoded file for the id exists, decrypt or decryptv first writes a plain copy into the app
 * cache, and playback uses that path instead of the remote url. offLineDownload starts a
 * PRDownloader transfer whose completion callback encodes the plain download and deletes it. The
 * downloading flag stops onPause and onStop from deleting that download while it is still in use.
 * The lifecycle methods delete plain downloads and cache copies, so between visits only the
 * encoded file stays.
 */
package com.jaldara.shivyogclp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.android.material.card.MaterialCardView;
import com.jaldara.shivyogclp.R;
import com.jaldara.shivyogclp.utility.EncryptDecryptUtils;
import com.jaldara.shivyogclp.utility.FileUtils;
import com.jaldara.shivyogclp.utility.GlobalMethods;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * startDownload passes its own anonymous OnDownloadListener to PRDownloader, not this activity, so
 * the completion logic used for offline saving is in that listener.
 */
public class MediaPlayerActivity extends AppCompatActivity implements OnDownloadListener, Handler.Callback, Runnable {
    ImageView playAudio, pauseAudio, secforward, secbackword, floatscreen, fullscrenn, downloadico, downloadicosec, savebuttonvideo, savebutton;
    String uripdeplay;
    TextView toaltimeaudio, afterfinshdowload, afterfinshdowloadvideo;
    /**
     * Stays -1 until the first onPause stores the VideoView position; after that, onResume treats
     * any other value as a position in ms to seek back to.
     */
    int Video_STATE_POSITION = -1;
    SeekBar seekbar;
    LinearLayout playmenu, dowloding;
    /**
     * url starts as the intent's address and is replaced by the cache path when an encoded copy
     * exists. hms is shared: onProgressChanged writes it and onStopTrackingTouch shows it again.
     */
    String url, fileid, encryptedPath, hms, mediatype;
    /**
     * The encoded file whose existence switches the screen into offline mode.
     */
    File file;
    RelativeLayout videoLayout, playAudioLayout;
    VideoView videoView;
    ProgressBar downloadingsmall, downloadingsmallvideo;
    MediaController mediacontroller;
    TextView scrollingText;
    /**
     * Holds the audio duration in milliseconds, set in onPrepared.
     */
    int duration;
    /**
     * Id returned by PRDownloader, stored in shared preferences under the file id once the
     * download has been queued.
     */
    private int downloadId;
    Uri uri;
    CardView offlinedownlaudio, offlinedownlvideo;
    MaterialCardView topBarView;
    /**
     * Created only in the audio onPrepared, so it stays null for video; onDestroy checks for null
     * before stopping it.
     */
    Thread updateSeekBar;
    /**
     * Created for every media type because the button and completion listeners below refer to it
     * whatever the branch; only the audio branch gives it a data source.
     */
    MediaPlayer mp;
    /**
     * Created in onCreate and cancelled in onDestroy; onCreate must have run first, since the
     * cancel call dereferences it.
     */
    Timer timer;
    /**
     * True from the start of an offline download until it completes or fails.
     */
    boolean downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        // FLAG_SECURE keeps the window contents out of screenshots and screen recording; it is set
        // only on API 21 and up because it sits inside this version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        Intent intent = getIntent();
        mp = new MediaPlayer();
        fileid = intent.getStringExtra("fileid");
        // Keeps only the last path segment, so an extra of "media/42" gives "42". Every file name
        // below is built from this value. When the extra is missing, fileid stays null and
        // concatenation puts the text "null" into those names.
        if (fileid != null) {
            fileid = new File(fileid).getName();
        }
        playAudio = findViewById(R.id.playbutton);
        videoView = findViewById(R.id.videoplayer);
        pauseAudio = findViewById(R.id.pausebutton);
        toaltimeaudio = findViewById(R.id.totaltime);
        secforward = findViewById(R.id.forwordsec);
        secbackword = findViewById(R.id.backwordsec);
        playAudioLayout = findViewById(R.id.playAudioLayout);
        videoLayout = findViewById(R.id.videoLayout);
        topBarView = findViewById(R.id.topBarView);
        playmenu = findViewById(R.id.playmenu);
        fullscrenn = findViewById(R.id.fullscreen);
        floatscreen = findViewById(R.id.floatf);
        offlinedownlaudio = findViewById(R.id.offlinedownlaudio);
        offlinedownlvideo = findViewById(R.id.offlinedownlvideo);
        downloadico = findViewById(R.id.downloadico);
        downloadicosec = findViewById(R.id.downloadicosecvideo);
        seekbar = findViewById(R.id.musicseek);
        dowloding = findViewById(R.id.dowloading);
        downloadingsmall = findViewById(R.id.downloadingsmall);
        afterfinshdowload = findViewById(R.id.afterfinshdowload);
        afterfinshdowloadvideo = findViewById(R.id.afterfinshdowloadvideo);
        savebutton = findViewById(R.id.savebutton);
        savebuttonvideo = findViewById(R.id.savebuttonvideo);
        downloadingsmallvideo = findViewById(R.id.downloadingsmallvideo);


        // Both the user and the polling thread's setProgress calls reach onProgressChanged, so the
        // remaining-time label follows playback and dragging alike.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // show the remaining time
                int remainingDuration = (duration - progress);

                // Minutes are taken modulo 60, so hours drop out. For example, duration 185000 and
                // progress 65000 leave 120000 ms and show "02:00", while 3725000 ms remaining (62
                // min 5 s) shows "02:05".
                hms = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(remainingDuration) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(remainingDuration) % TimeUnit.MINUTES.toSeconds(1));
                toaltimeaudio.setText(""+hms);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in ms because of the max set in onPrepared, so it seeks directly.
                mp.seekTo(seekBar.getProgress());
                int time = mp.getDuration();
                // duration was captured from getDuration in onPrepared, so t is the difference
                // between the two readings. The label keeps the remaining time set by
                // onProgressChanged.
                int t=duration-time;
                Log.e("", "onCreate:minutes "+ t );
                toaltimeaudio.setText(""+hms);
            }
        });


        scrollingText = findViewById(R.id.nowplaing);
        // A marquee TextView scrolls only while it is selected, so this starts the now-playing
        // title moving.
        scrollingText.setSelected(true);

        url = intent.getStringExtra("fileplay");
        mediatype = intent.getStringExtra("filetype");
        Log.e("", "onCreate: " + mediatype + url);

        // Only the exact, case-sensitive value "Video" takes this branch; anything else is treated
        // as audio, and a missing extra leaves mediatype null, so this call throws.
        if (mediatype.equals("Video")) {
            // This name must match what encryptv writes and what decryptv reads, or a finished
            // download is never found as offline.
            encryptedPath = Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/" + fileid + "vsvsvll";
            // Its return value is ignored; what matters is the cache file it writes when the
            // encoded file can be read and decoded.
            decryptv(fileid);
            file = new File(encryptedPath);
            if (file.exists()) {
                downloadicosec.setVisibility(View.VISIBLE);
                // Blocks a second download of an item that is already stored.
                offlinedownlvideo.setClickable(false);
                savebuttonvideo.setVisibility(View.GONE);
                afterfinshdowloadvideo.setText("Downloaded");

                Log.e("", "green: ");
                // decryptv above has already written this cache copy from the encrypted file, so
                // playback uses local plaintext instead of the remote url. When no encrypted file
                // exists, url keeps the intent's address and the video streams.
                url = new File(getCacheDir(), "video_" + fileid + ".mp4").getPath();
            }


            playAudioLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            offlinedownlvideo.setVisibility(View.VISIBLE);

            //set the media controller in the VideoView
            mediacontroller = new MediaController(MediaPlayerActivity.this);
            mediacontroller.setAnchorView(videoView);
            videoView.setMediaController(mediacontroller);

            try {
                uri = Uri.parse(url);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoURI(uri);
                Log.e("", "onCreate: " + videoView.getBufferPercentage());
                VideoView.getDefaultSize(500, 25);
                // VideoView records the start request and begins playback once the source is
                // prepared, so calling start right after setting the URI is enough.
                videoView.start();

                // The dialog stays until the first onPrepared dismisses it; it is cancelable, so
                // the user can close it if preparing takes long or fails.
                final ProgressDialog progDailog = ProgressDialog.show(this, "Please wait ...", "Retrieving data ...", true);
                progDailog.setCancelable(true);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        progDailog.dismiss();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Same naming rule as the video branch: it must match the output of encrypt and
                // the input of decrypt.
                encryptedPath = Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/" + fileid + "asvsvkk";
                file = new File(encryptedPath);

                // decrypt writes the cache copy that url points at below. If reading or decoding
                // throws, it returns null and writes nothing. Each call writes the copy again,
                // including the one inside the log.
                decrypt(fileid);
                Log.e("", "file decrypt: " + decrypt(fileid));

                // In the offline case, the stored state matches the one shown after a finished
                // download: green icon, "Downloaded" label, save button hidden, card not
                // clickable.
                if (file.exists()) {
                    downloadico.setVisibility(View.VISIBLE);
                    afterfinshdowload.setText("Downloaded");
                    offlinedownlaudio.setClickable(false);
                    savebutton.setVisibility(View.GONE);
                    url = new File(getCacheDir(), "audio_" + fileid + ".mp3").getPath();

                }


                try {
                    // Accepts either the local cache path or the remote url. prepareAsync returns at
                    // once, so the screen does not wait for the source; playback and the seek bar
                    // start in onPrepared once it is ready.
                    mp.setDataSource(url);
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            // This local hms shadows the field, so the field keeps the value from
                            // onProgressChanged and the label shows the full length until the seek
                            // bar first moves.
                            String hms = String.format("%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(mp.getDuration()) % TimeUnit.HOURS.toMinutes(1),
                                    TimeUnit.MILLISECONDS.toSeconds(mp.getDuration()) % TimeUnit.MINUTES.toSeconds(1));
                            toaltimeaudio.setText(hms);

                            // onProgressChanged subtracts progress from this value; until this
                            // line runs it is 0.
                            duration = mp.getDuration();

                            // The max is the duration in ms, so a progress value can go straight to seekTo and
                            // be subtracted from duration.
                            seekbar.setMax(mp.getDuration());
                            // Polls every 500 ms and exits once the position reaches the duration read at
                            // the start, or when onDestroy interrupts it. While paused it keeps polling.
                            // With a duration of 0 the loop never runs.
                            updateSeekBar = new Thread() {
                                @Override
                                public void run() {
                                    // The loop bound is read once, so the thread ends when the
                                    // position reaches this value, the same value that was set as
                                    // the seek bar max.
                                    int totaldduration = mp.getDuration();
                                    int CurrentPosition = 0;

                                    while (CurrentPosition < totaldduration) {
                                        try {
                                            sleep(500);
                                            CurrentPosition = mp.getCurrentPosition();
                                            // Each setProgress call fires onProgressChanged with
                                            // fromUser false, which refreshes the remaining-time
                                            // label.
                                            seekbar.setProgress(CurrentPosition);
                                        } catch (InterruptedException e) {
                                            // An interrupt, sent by onDestroy, ends the thread at
                                            // once instead of waiting for the position to reach
                                            // the end.
                                            return;
                                        }
                                    }
                                }
                            };
                            updateSeekBar.start();
                        }
                    });
                    mp.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Audio starts playing by itself in onPrepared, so the pause button is shown
                // first; picture-in-picture and fullscreen apply only to the video layout and are
                // hidden.
                pauseAudio.setVisibility(View.VISIBLE);
                playAudio.setVisibility(View.GONE);
                floatscreen.setVisibility(View.GONE);
                fullscrenn.setVisibility(View.GONE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }


        // If the player is already playing, it pauses but the buttons are not swapped; otherwise
        // playback resumes and the pause button replaces this one.
        playAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mp.isPlaying()) {
                    mp.pause();
                } else {
                    mp.start();
                    pauseAudio.setVisibility(View.VISIBLE);
                    playAudio.setVisibility(View.GONE);
                }
            }
        });
        // Pausing and swapping the buttons happen only while audio is playing, so a tap before
        // preparation or after completion does nothing.
        pauseAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mp.isPlaying()) {
                    mp.pause();
                    pauseAudio.setVisibility(View.GONE);
                    playAudio.setVisibility(View.VISIBLE);
                }
            }
        });

        secbackword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps 10000 ms back from the current position with no clamping, so a position
                // under 10 s yields a negative target and the bounds are left to MediaPlayer.
                mp.seekTo(mp.getCurrentPosition() - 10000);
            }
        });
        secforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps 10000 ms forward from the current position with no clamping against the
                // duration.
                mp.seekTo(mp.getCurrentPosition() + 10000);
            }
        });


        // Shows the play button again when the track ends, so a tap restarts playback.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playAudio.setVisibility(View.VISIBLE);
                pauseAudio.setVisibility(View.GONE);
                Log.e("", "onCompletion: done");
            }
        });
        timer = new Timer();
        // MediaPlayer keeps a single completion listener, so this one replaces the one set above.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                pauseAudio.setVisibility(View.GONE);
                playAudio.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Ends this screen and then the app's entire process, not just this activity.
     */
    public void onClick(View v) {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Exceptions from entering picture-in-picture, such as when the activity does not support it,
     * are swallowed, so the tap just has no effect.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void enterPip(View v) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                enterPictureInPictureMode();
            }
        } catch (Exception e) {

        }
    }



    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // The top bar is hidden in the small floating window and shown again when the screen
        // returns to full size.
        if (isInPictureInPictureMode) {
            topBarView.setVisibility(View.GONE);
        } else {
            topBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens HomeActivity2 before finishing, so closing leads to the home screen rather than
     * whatever was below this activity.
     */
    public void close(View view) {
        Intent intent = new Intent(this, HomeActivity2.class);
        startActivity(intent);
        finish();
    }

    public void fullscreenAct(View view) {
        // The orientation change is delayed 1000 ms, while the immersive flags and hidden views
        // take effect at once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }, 1000);
        topBarView.setVisibility(View.GONE);
        scrollingText.setVisibility(View.GONE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the top bar and title; the portrait and default cases do nothing, so
        // both stay hidden after rotating back.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topBarView.setVisibility(View.GONE);
            scrollingText.setVisibility(View.GONE);
        } else {
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops the seek bar thread, the timer and playback, releases the player and removes the plain
     * files, leaving only the encoded copy in the external store. Only the names for the current
     * media type are removed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupt wakes the thread from its sleep, and join waits until it has exited, so it no
        // longer reads the player when the release below runs.
        if (updateSeekBar != null) {
            updateSeekBar.interrupt();
            try {
                updateSeekBar.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        timer.cancel();
        mp.stop();
        mp.release();
        deletePlayableCopies();
        // Only the plain download names for the current type are removed here, both the final name
        // and the ".temp" name.
        if (mediatype.equals("Video")) {
            File fileName = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/video_" + fileid + ".mp4.temp");
            if (fileName.exists()) {
                if (fileName.delete()) {
                    Log.i("FileUtils", "File Deleted.");
                }
            }
            File fileName2 = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/video_" + fileid + ".mp4");
            if (fileName2.exists()) {
                if (fileName2.delete()) {
                    Log.i("FileUtils", "File Deleted.");
                }
            }
        } else {
            // mp3 files
            File fileName3 = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/audio_" + fileid + ".mp3.temp");
            if (fileName3.exists()) {
                if (fileName3.delete()) {
                    Log.i("FileUtils", "File Deleted.");
                }
            }
            File fileName4 = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/audio_" + fileid + ".mp3");
            if (fileName4.exists()) {
                if (fileName4.delete()) {
                    Log.i("FileUtils", "File Deleted.");
                }
            }
        }


    }

    @Override
    public void onBackPressed() {
        // Unlike onPause, this removes both audio and video names and ignores the downloading
        // flag, then sends the user to HomeActivity2.
        super.onBackPressed();
        deletePlayableCopies();
        File fileNaAudio = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/audio_" + fileid + ".mp3");
        if (fileNaAudio.exists()) {
            if (fileNaAudio.delete()) {
                Log.i("FileUtils", "File Deleted.");
            }
        }
        File fileNaAudio2 = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/audio_" + fileid + ".mp3.temp");
        if (fileNaAudio2.exists()) {
            if (fileNaAudio2.delete()) {
                Log.i("FileUtils", "File Deleted.");
            }
        }
        File fileName = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/video_" + fileid + ".mp4");
        if (fileName.exists()) {
            if (fileName.delete()) {
                Log.i("FileUtils", "File Deleted.");
            }
        }
        File fileName2 = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/video_" + fileid + ".mp4.temp");
        if (fileName2.exists()) {
            if (fileName2.delete()) {
                Log.i("FileUtils", "File Deleted.");
            }
        }
        Intent intent = new Intent(this, HomeActivity2.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void run() {
        // Only lowers the calling thread's priority to background; no other work is done.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    }


    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Returning false tells the Handler this callback did not consume the message.
        return false;
    }


    /**
     * Saves to the external store as type + fileId + extension; for example "audio_" + "42" +
     * ".mp3" gives "audio_42.mp3", which encrypt reads.
     */
    private void startDownload(String url, String fileId, String type, String extension) {
        Log.e("", "onDownloadComplete: complete" + url + fileId);
        // The "downloaded" preference is set to true as soon as a download starts and is reset to
        // false only in onError.
        GlobalMethods.saveBooleanValueInSharedPreferences(this, "downloaded", true);
        // Set before the request is queued, so onPause and onStop leave the plain file alone for
        // the whole transfer and encryption.
        downloading = true;
        // The folder and file name must match what encrypt and encryptv read; PRDownloader returns
        // the id at once and the transfer continues in the background.
        downloadId = PRDownloader
                .download(url, Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/", type + fileId + extension)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        Log.e("", "onDownloadComplete: paus");
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        Log.e("", "on cancel--------: ");
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Both audio and video widgets are updated whatever the type, since only
                        // one of the two layouts is visible.
                        downloadingsmall.setVisibility(View.VISIBLE);
                        downloadingsmallvideo.setVisibility(View.VISIBLE);
                        savebutton.setVisibility(View.GONE);
                        savebuttonvideo.setVisibility(View.GONE);
                        afterfinshdowload.setText("Downloading");
                        afterfinshdowloadvideo.setText("Downloading");

                    }

                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        savebutton.setVisibility(View.GONE);
                        savebuttonvideo.setVisibility(View.GONE);
                        downloadingsmall.setVisibility(View.GONE);
                        downloadingsmallvideo.setVisibility(View.GONE);
                        afterfinshdowload.setText("Downloaded");
                        afterfinshdowloadvideo.setText("Downloaded");
                        downloadico.setVisibility(View.VISIBLE);
                        downloadicosec.setVisibility(View.VISIBLE);
                        Log.e("", "onDownloadComplete: complete");
                        // The prefix passed here must equal the type given to startDownload in
                        // offLineDownload, or the encrypt step reads a name that does not exist.
                        if (mediatype.equals("Video")) {
                            encryptv("video_");
                        } else {
                            encrypt("audio_");
                        }
                        // Cleared only after encrypt or encryptv has read and removed the plain
                        // file, so a lifecycle deletion cannot run between the download and its
                        // encryption.
                        downloading = false;
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        downloading = false;
                        // On failure the UI returns to its starting state, and the cards disabled
                        // in offLineDownload are enabled again so the user can retry.
                        GlobalMethods.saveBooleanValueInSharedPreferences(MediaPlayerActivity.this, "downloaded", false);
                        downloadingsmall.setVisibility(View.GONE);
                        downloadingsmallvideo.setVisibility(View.GONE);
                        savebutton.setVisibility(View.VISIBLE);
                        savebuttonvideo.setVisibility(View.VISIBLE);
                        afterfinshdowload.setText("Download");
                        afterfinshdowloadvideo.setText("Download");
                        offlinedownlaudio.setEnabled(true);
                        offlinedownlvideo.setEnabled(true);
                    }

                });
        // Stored as a string under the file id key, so one preference entry is kept per item.
        GlobalMethods.saveValueInSharedPreferences(this, fileId, String.valueOf(downloadId));
    }

    @Override
    public void onDownloadComplete() {
        encrypt(fileid + ".mp3");
    }

    @Override
    public void onError(com.downloader.Error error) {

    }

    public void offLineDownload(View view) {
        // A 60 ms vibration confirms the tap.
        Vibrator vibratorService = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibratorService.vibrate(60);
        if (mediatype.equals("Video")) {
            // The card stays disabled until onError enables it again; success leaves it disabled.
            offlinedownlvideo.setEnabled(false);
            startDownload(url, fileid, "video_", ".mp4");

        } else {
            offlinedownlaudio.setEnabled(false);
            startDownload(url, fileid, "audio_", ".mp3");
        }
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    // encrypts the downloaded file into the hidden store and removes the plain copy
    private boolean encrypt(String filename) {
        boolean isEncryptDone = false;
        try {
            // With prefix "audio_" and fileid "42" this reads "audio_42.mp3", the name
            // startDownload saved.
            byte[] fileData = FileUtils.readFile(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/" + filename + fileid + ".mp3");
            byte[] encoded = EncryptDecryptUtils.encode(EncryptDecryptUtils.getInstance(this).getSecretKey(), fileData);
            // The encoded copy is written before the plain file is deleted, so an exception from
            // reading, encoding or saving leaves the plain file in place and returns false.
            FileUtils.saveFile(encoded, Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/" + fileid + "asvsvkk");
            File fileName = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/" + filename + fileid + ".mp3");
            if (fileName.exists()) {
                if (fileName.delete()) {
                    Log.i("FileUtils", "File Deleted.");
                }
            }
            // Concatenating byte arrays logs their type and hash, not their contents.
            Log.e("", "encrypt: " + "filrdata" + fileData + " ee " + encoded);
            isEncryptDone = true;
        } catch (Exception ex) {

            isEncryptDone = false;
        }
        return isEncryptDone;


    }


    /**
     * Video counterpart of encrypt. It reads prefix + fileid + ".mp4" and writes the name checked
     * in onCreate.
     */
    private boolean encryptv(String filename) {
        boolean isEncryptDone = false;
        try {
            // With prefix "video_" and fileid "42" this reads "video_42.mp4", the name
            // startDownload saved for video.
            byte[] fileData = FileUtils.readFile(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/" + filename + fileid + ".mp4");
            byte[] encoded = EncryptDecryptUtils.encode(EncryptDecryptUtils.getInstance(this).getSecretKey(), fileData);
            // As in encrypt, the plain file is removed only after this save succeeds.
            FileUtils.saveFile(encoded, Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/" + fileid + "vsvsvll");
            File fileName = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/" + filename + fileid + ".mp4");
            if (fileName.exists()) {
                if (fileName.delete()) {
                    Log.i("FileUtils", "File Deleted.");
                }
            }
            Log.e("", "encrypt: " + "filrdata" + fileData + " ee " + encoded);
            isEncryptDone = true;
        } catch (Exception ex) {

            isEncryptDone = false;
        }
        return isEncryptDone;


    }


    private void deletePlayableCopies() {
        // Both names are tried whatever the media type; delete is attempted only for files that
        // exist.
        File[] copies = {new File(getCacheDir(), "audio_" + fileid + ".mp3"), new File(getCacheDir(), "video_" + fileid + ".mp4")};
        for (File copy : copies) {
            if (copy.exists() && copy.delete()) {
                Log.i("FileUtils", "File Deleted.");
            }
        }
    }

    // writes a playable decrypted copy to the app's private cache
    private byte[] decrypt(String filename) {
        byte[] data = null;
        try {
            // Here the argument is the bare file id, not a prefix, so the name equals the one
            // encrypt writes.
            byte[] fileData = FileUtils.readFile(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/" + filename + "asvsvkk");
            byte[] decode = EncryptDecryptUtils.decode(EncryptDecryptUtils.getInstance(this).getSecretKey(), fileData);
            Log.e("", "decrypt: " + decode);
            data = decode;
            // The cache name must match the path onCreate gives to url in the offline case, or
            // playback opens a missing file.
            FileUtils.saveFile(decode, new File(getCacheDir(), "audio_" + filename + ".mp3").getPath());

        } catch (Exception e) {
            // Any failure from reading, decoding or saving ends here with null, so callers cannot
            // tell a missing file from a failed decode.
            return null;
        }
        return data;

    }

    private byte[] decryptv(String filename) {
        byte[] data = null;
        try {
            byte[] fileData = FileUtils.readFile(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/" + filename + "vsvsvll");
            byte[] decode = EncryptDecryptUtils.decode(EncryptDecryptUtils.getInstance(this).getSecretKey(), fileData);
            Log.e("", "decrypt: " + decode);
            data = decode;
            // The cache name must match the video path set in onCreate and replayed in onResume.
            FileUtils.saveFile(decode, new File(getCacheDir(), "video_" + filename + ".mp4").getPath());

        } catch (Exception e) {
            return null;
        }
        return data;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // start is called even when no position has been saved yet, such as on the first resume
        // right after onCreate.
        videoView.start();
        // onPause deleted the cache copy, so decryptv writes it again before playback resumes at
        // the saved position; for a streamed video it writes nothing and the url is used as
        // before.
        if (Video_STATE_POSITION != -1) {
            decryptv(fileid);
            videoView.start();
            videoView.seekTo(Video_STATE_POSITION);
        }

    }

    /**
     * Plain downloads, unless a download is still writing them, and cache copies are deleted
     * whenever the screen leaves the foreground, so offline playback depends on decrypting again
     * on return.
     */
    @Override
    protected void onPause() {

        // While a download is running, the plain file is left alone so the transfer and encryption
        // can finish.
        if (!downloading) {
            File fileNaAudio = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/audio_" + fileid + ".mp3");
            if (fileNaAudio.exists()) {
                if (fileNaAudio.delete()) {
                    Log.i("FileUtils", "File Deleted.");
                }
            }
            File fileNaAudio2 = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/audio_" + fileid + ".mp3.temp");
            if (fileNaAudio2.exists()) {
                if (fileNaAudio2.delete()) {
                    Log.i("FileUtils", "File Deleted.");
                }
            }
            File fileName = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/video_" + fileid + ".mp4");
            if (fileName.exists()) {
                if (fileName.delete()) {
                    Log.i("FileUtils", "File Deleted.");
                }
            }
            File fileName2 = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/video_" + fileid + ".mp4.temp");
            if (fileName2.exists()) {
                if (fileName2.delete()) {
                    Log.i("FileUtils", "File Deleted.");
                }
            }
        }
        // Cache copies are removed whether or not a download is running.
        deletePlayableCopies();
        // Saved before super.onPause so onResume can seek back to the same point.
        Video_STATE_POSITION = videoView.getCurrentPosition();
        super.onPause();

    }

    @Override
    public void onUserLeaveHint() {
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Applies the same rules as onPause again, so the cleanup still happens if a file was
        // written after the pause.
        deletePlayableCopies();
        if (!downloading) {
            File fileNaAudio = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/audio_" + fileid + ".mp3");
            if (fileNaAudio.exists()) {
                if (fileNaAudio.delete()) {
                    Log.i("FileUtils", "File Deleted.");
                }
            }
            File fileNaAudio2 = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/audio_" + fileid + ".mp3.temp");
            if (fileNaAudio2.exists()) {
                if (fileNaAudio2.delete()) {
                    Log.i("FileUtils", "File Deleted.");
                }
            }
            File fileName = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/video_" + fileid + ".mp4");
            if (fileName.exists()) {
                if (fileName.delete()) {
                    Log.i("FileUtils", "File Deleted.");
                }
            }
            File fileName2 = new File(Environment.getExternalStorageDirectory() + "/.data/.data./dfer/.face/video_" + fileid + ".mp4.temp");
            if (fileName2.exists()) {
                if (fileName2.delete()) {
                    Log.i("FileUtils", "File Deleted.");
                }
            }
        }
    }
}
