/*
 * Drives the recordings screen end to end under Robolectric. Entries are written to preferences
 * and the activity is set up. Each click on a row or the player bar is followed by starting
 * RecordPlayerService with the last intent sent, then by stepping the main looper while ExoPlayer
 * works on its own thread. The service controller is kept across taps, and tearDown destroys it so
 * the shared player does not carry into the next test.
 */
package com.mitaro.fm.radio.uk.england;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.*;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.mitaro.fm.radio.uk.england.service.RecordPlayerService;
import com.mitaro.fm.radio.uk.england.utils.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import unnamed.PlaybackState;

/**
 * HostEqualizer replaces the built-in Equalizer shadow for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordedActivityTest.HostEqualizer.class)
public class RecordedActivityTest {

    /** Bands at 0 in -1500..1500: the host's own shadow reads no band level. */
    @Implements(Equalizer.class)
    public static class HostEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The request's first native-order int is the parameter id.
            int name = parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0);
            // The range answer is the two shorts -1500 and 1500, flipped so its 4 bytes can be
            // read; a band level answer is 2 zeroed bytes, which is level 0; any other parameter
            // goes to the parent shadow.
            return name == Equalizer.PARAM_LEVEL_RANGE ? Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).flip())
                    : name == Equalizer.PARAM_BAND_LEVEL ? Optional.of(ByteBuffer.allocate(2)) : super.getDefaultParameter(parameter);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept across taps so that consecutive intents reach one service.
     */
    private ServiceController<RecordPlayerService> service;
    private ActivityController<RecordedActivity> screen;
    private RecordedActivity activity;
    private View bar;

    @After
    public void tearDown() {
        // Skipped once the service is gone, as after service.destroy within a test; destroying
        // releases and nulls PlaybackState.player.
        if (RecordPlayerService.getInstance() != null) {
            service.destroy();
        }
    }

    /** Stores "Rec i" of "News", "00:03" long, at paths[i]; opens the screen. */
    private void open(String... paths) throws Exception {
        JSONArray entries = new JSONArray();
        for (int i = 0; i < paths.length; i++) {
            entries.put(new JSONObject().put("radio_id", "id" + i).put("radio_name", "Rec " + i).put("radio_url", paths[i])
                    .put("category_name", "News").put("duration", "00:03"));
        }
        // commit writes at once, so the activity reads these entries during setup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("recordings", entries.toString()).commit();
        activity = (screen = Robolectric.buildActivity(RecordedActivity.class).setup()).get();
        bar = activity.findViewById(R.id.player_layout);
    }

    /** Opens the screen on two silent three-second WAV files. */
    private void openWavs() throws Exception {
        // 44 header bytes and 48000 data bytes; at 16000 bytes a second, that is 3 s.
        ByteBuffer wav = ByteBuffer.allocate(44 + 48000).order(ByteOrder.LITTLE_ENDIAN);
        // PCM format 1, one channel, 8000 Hz, byte rate 16000, block align 2 and 16 bits give 8000
        // two-byte samples a second.
        wav.put("RIFF".getBytes()).putInt(36 + 48000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(48000);
        for (String name : new String[] {"a.wav", "b.wav"}) {
            // The data part is still all zeros, hence silence.
            Files.write(new File(app.getFilesDir(), name).toPath(), wav.array());
        }
        open(app.getFilesDir() + "/a.wav", app.getFilesDir() + "/b.wav");
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        // The scrolled-to row gets a holder only after a layout pass; without one, the lookup
        // gives null.
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void delete(int position, int answer) {
        row(position).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        // Runs the work the dialog click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int rows() {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private void tap(View view) throws InterruptedException {
        view.performClick();
        deliver();
    }

    /** Starts the service with the latest intent, as a track's end may have sent NEXT before it. */
    private void deliver() throws InterruptedException {
        Intent intent = null;
        // Drains the queue and keeps only the last intent; earlier ones are dropped.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            intent = next;
        }
        // A new controller is needed when none exists or when the static instance is another
        // object, as after destroy; create runs onCreate, which takes over the radio from
        // createInstance.
        if (service == null || RecordPlayerService.getInstance() != service.get()) {
            service = Robolectric.buildService(RecordPlayerService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        // Waits up to 3000 ms of looper time for READY.
        run(3000, Player.STATE_READY);
    }

    /** Runs the loopers, at most until the player is in that state. */
    private static void run(long millis, int state) throws InterruptedException {
        // Steps of 10 ms; the real 1 ms sleep lets ExoPlayer's own thread work. State -1 matches
        // no player state, so run(1000, -1) always runs the whole second.
        for (long t = 0; t < millis && PlaybackState.player.getPlaybackState() != state; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
    }

    /** The playing file, whether it plays, and the bar's play button icon. */
    private String state() {
        // The icon is checked through the resource id the drawable was created from.
        int icon = shadowOf(((ImageButton) bar.findViewById(R.id.img_player_play)).getDrawable()).getCreatedFromResId();
        return PlaybackState.player.getCurrentMediaItem().localConfiguration.uri.getLastPathSegment() + " "
                + PlaybackState.player.getPlayWhenReady() + " " + (icon == R.drawable.ic_pause_white_36dp ? "pause" : "play");
    }

    @Test
    public void startsTheAppShowsTheEmptyViewWithNoRecordingsAndUpLeaves() throws Exception {
        // Robolectric builds the application class that the manifest names.
        assertTrue(app instanceof XRadioApplication);
        open();
        assertEquals("Recorded Radio", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        // The action bar's Up button arrives as android.R.id.home.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsRecordingsWithAnAdRowAfterTheEighth() throws Exception {
        // Ten recordings give rows 0 to 7, the ad at 8, then Rec 8 and Rec 9: 11 rows. These paths
        // are not real files.
        open("0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(11, rows());
        assertEquals("Rec 0 00:03", text(row(0), R.id.txt_name) + " " + text(row(0), R.id.txt_duration));
        assertEquals("Ad", ((TextView) row(8)).getText().toString());
        tap(row(7));
        tap(bar.findViewById(R.id.img_player_next));
        // From Rec 7 at 7, next passes the ad at 8 and stops at 9, so positions count the ad.
        assertEquals(9, PlaybackState.position);
    }

    @Test
    public void deleteAsksFirstAndYesRemovesEntryAndFile() throws Exception {
        openWavs();
        File file = new File(app.getFilesDir(), "a.wav");
        // Cancelling keeps both rows and the file.
        delete(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows());
        assertTrue(file.exists());
        delete(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows());
        assertFalse(file.exists());
        // The store no longer holds Rec 0.
        assertEquals("Rec 1", RecordingStore.getInstance(activity).getRecordings().get(0).getRadio_name());
    }

    @Test
    public void aTappedRowPlaysAndItsRowOrThePlayButtonToggleIt() throws Exception {
        openWavs();
        tap(row(0));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("a.wav true pause", state());
        assertEquals("Rec 0 News 00:03", text(bar, R.id.txt_radio_name) + " " + text(bar, R.id.txt_metadata) + " " + text(bar, R.id.txt_total_duration));
        // Plays on for a full second, since -1 never matches.
        run(1000, -1);
        long position = PlaybackState.player.getCurrentPosition();
        assertEquals(Tools.milliSecondsToTimer(position), text(bar, R.id.txt_song_duration));
        // The total, "00:03", is read as 3000 ms.
        assertEquals(Tools.getProgressPercentage(position, 3000), ((SeekBar) bar.findViewById(R.id.seek_bar_song)).getProgress());
        tap(bar.findViewById(R.id.img_player_play));
        assertEquals("a.wav false play", state());
        // Tapping the same row while it is paused plays it again.
        tap(row(0));
        assertEquals("a.wav true pause", state());
    }

    @Test
    public void nextPreviousTheEndOfATrackAndSeek() throws Exception {
        openWavs();
        tap(row(0));
        // Previous wraps from 0 to the last item, b.wav.
        tap(bar.findViewById(R.id.img_player_previous));
        assertEquals("b.wav true pause", state());
        assertEquals("Rec 1", text(bar, R.id.txt_radio_name));
        tap(bar.findViewById(R.id.img_player_next));
        assertEquals("a.wav true pause", state());
        // Waits for a.wav to end, then a second more for the screen to send NEXT, which deliver
        // hands to the service.
        run(3000, Player.STATE_ENDED);
        run(1000, -1);
        deliver();
        assertEquals("b.wav true pause", state());
        // Pauses first, so the position stays where the seek puts it.
        tap(bar.findViewById(R.id.img_player_play));
        SeekBar seekBar = bar.findViewById(R.id.seek_bar_song);
        seekBar.setProgress(50);
        // setProgress from code does not fire onStopTrackingTouch, so it is called by hand; 50 of
        // 3000 ms should seek to 1500.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        run(100, -1);
        assertEquals(1500, PlaybackState.player.getCurrentPosition(), 100);
    }

    @Test
    public void deletingThePlayingRecordingStopsTheService() throws Exception {
        openWavs();
        tap(row(1));
        // Removing row 0 moves b.wav, the one playing, from position 1 to 0.
        delete(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, PlaybackState.position);
        // Deleting the last recording, which is playing, stops the service and hides the bar.
        delete(0, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(shadowOf(activity).getNextStoppedService());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void reopeningWhilePlayingShowsTheBarDrivenByTheService() throws Exception {
        openWavs();
        tap(row(0));
        screen.destroy();
        // The destroyed screen must stop its progress updates and detach from the service.
        assertFalse(((Handler) field(activity, "handler")).hasCallbacks(field(activity, "seekBarUpdater")));
        assertNull(ReflectionHelpers.getStaticField(RecordPlayerService.class, "activity"));
        // A new screen shows the bar for what the running service plays.
        bar = Robolectric.setupActivity(RecordedActivity.class).findViewById(R.id.player_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Rec 0", text(bar, R.id.txt_radio_name));
        tap(bar.findViewById(R.id.img_player_play));
        assertEquals("a.wav false play", state());
    }

    @Test
    public void theEqualizerTakesThePlayersSessionElseAFallbackPlayersOne() throws Exception {
        openWavs();
        tap(row(0));
        EqualizerActivity equalizer = Robolectric.setupActivity(EqualizerActivity.class);
        // While a player runs, the equalizer uses its session and makes no MediaPlayer.
        assertEquals(PlaybackState.player.getAudioSessionId(), (int) field(fragment(equalizer), "audioSessionId"));
        assertNull(field(equalizer, "mediaPlayer"));

        // With the service gone there is no player, so a MediaPlayer is made.
        service.destroy();
        assertNotNull(field(Robolectric.setupActivity(EqualizerActivity.class), "mediaPlayer"));
        // ShadowMediaPlayer accepts only data sources with registered media info; this registers
        // the default ringtone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL)),
                new ShadowMediaPlayer.MediaInfo());
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        MediaPlayer fallback = field(controller.get(), "mediaPlayer");
        Fragment fragment = fragment(controller.get());
        assertEquals(fallback.getAudioSessionId(), (int) field(fragment, "audioSessionId"));
        ViewGroup bands = (ViewGroup) fragment.getView();
        // The shadow reports five bands.
        assertEquals(5, bands.getChildCount());
        ((SeekBar) bands.getChildAt(2)).setProgress(2000);
        // Progress 2000 plus the lowest level, -1500, gives 500.
        assertEquals(500, ((Equalizer) field(fragment, "equalizer")).getBandLevel((short) 2));
        controller.destroy();
        // Closing the screen releases the fallback player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fallback).getState());
    }

    private static Fragment fragment(EqualizerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.equalizer_fragment_container);
    }

    private static <T> T field(Object owner, String name) {
        // Reads private fields by reflection.
        return ReflectionHelpers.getField(owner, name);
    }
}
