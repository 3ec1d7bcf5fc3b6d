/*
 * Plays local recording files as a started service steered by intent actions, keeping player,
 * playlist and position in PlaybackState's statics, which the screen reads too. A radio must be
 * set, via createInstance or getInstance and setRadio, before PLAY is sent; onCreate carries it
 * over from the createInstance object. Every play or pause is reported to the attached
 * RecordedActivity, and onDestroy releases the shared player.
 */
package com.mitaro.fm.radio.uk.england.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.mitaro.fm.radio.uk.england.RecordedActivity;
import com.mitaro.fm.radio.uk.england.model.ItemRadio;

import java.io.File;

import unnamed.PlaybackState;

/** Plays recordings through PlaybackState.player and reports playing and pausing to the screen. */
public class RecordPlayerService extends Service {

    /**
     * Intent actions are this prefix plus PLAY, TOGGLE_PLAYPAUSE, NEXT or PREVIOUS; any other
     * action is ignored.
     */
    private static final String ACTION = "com.mitaro.fm.radio.uk.england.action.";
    private static RecordPlayerService instance;
    /**
     * Static, so it outlives any one service object; report does nothing while it is null.
     */
    private static RecordedActivity activity;
    private ItemRadio radio;

    public static RecordPlayerService getInstance() {
        return instance;
    }

    /** Holds the first radio until the system creates the service, which takes it over. */
    public static RecordPlayerService createInstance() {
        instance = new RecordPlayerService();
        return instance;
    }

    public static void attachActivity(RecordedActivity recordedActivity) {
        activity = recordedActivity;
    }

    public void setRadio(Context context, ItemRadio radio) {
        this.radio = radio;
        if (context instanceof RecordedActivity) {
            attachActivity((RecordedActivity) context);
        }
    }

    public ItemRadio getCurrentRadio() {
        return radio;
    }

    /** True while playback is wanted, also while the player buffers or has just ended. */
    public boolean isPlaying() {
        return PlaybackState.player != null && PlaybackState.player.getPlayWhenReady();
    }

    public int getAudioSessionId() {
        return PlaybackState.player == null ? 0 : PlaybackState.player.getAudioSessionId();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Takes over the radio given to the createInstance object before replacing it, so the PLAY
        // that follows creation has a file to play.
        if (instance != null) {
            radio = instance.radio;
        }
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // String.valueOf turns a null action into "null", which matches no case, whereas switching
        // on null itself would throw.
        switch (String.valueOf(intent.getAction())) {
            case ACTION + "PLAY":
                play();
                break;
            case ACTION + "TOGGLE_PLAYPAUSE":
                // Needs an existing player, which only play creates.
                boolean playing = !isPlaying();
                PlaybackState.player.setPlayWhenReady(playing);
                report(playing);
                break;
            case ACTION + "NEXT":
                skip(1);
                break;
            case ACTION + "PREVIOUS":
                skip(-1);
                break;
        }
        return START_NOT_STICKY;
    }

    /** Moves to the neighbouring recording, wrapping round and passing over ad placeholders. */
    private void skip(int step) {
        int size = PlaybackState.playlist.size();
        do {
            // Adding size keeps the sum non-negative: with two items, position 0 and step -1 give
            // (0 - 1 + 2) % 2 = 1. An empty playlist throws on the modulo, and one holding only
            // ads loops forever.
            PlaybackState.position = (PlaybackState.position + step + size) % size;
            radio = PlaybackState.playlist.get(PlaybackState.position);
        } while (radio.isAd());
        play();
    }

    private void play() {
        if (PlaybackState.player == null) {
            // Built on the first play and reused until onDestroy releases it.
            PlaybackState.player = new ExoPlayer.Builder(this).build();
        }
        PlaybackState.player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(radio.getRadio_url()))));
        PlaybackState.player.prepare();
        PlaybackState.player.play();
        report(true);
    }

    private void report(boolean playing) {
        if (activity != null) {
            activity.setPlaying(playing);
            if (playing) {
                activity.updateProgress();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (PlaybackState.player != null) {
            // Nulled so that later calls see no player and the next play builds a fresh one.
            PlaybackState.player.release();
            PlaybackState.player = null;
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients use the static instance and start intents instead of binding.
        return null;
    }
}
