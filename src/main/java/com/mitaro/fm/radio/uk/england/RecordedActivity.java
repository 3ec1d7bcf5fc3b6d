/*
 * Lists saved recordings and drives a mini player for them through RecordPlayerService, which is
 * commanded with action intents while shared playback data lives in static PlaybackState fields
 * (playlist, position, isPlaying, player). onCreate loads the recordings into a RecordingAdapter,
 * installs a listener for play and delete requests, then binds the player views and restores their
 * state from any running service. Tapping an item makes the displayed list the playlist and starts
 * or toggles playback; deleting one adjusts the playlist and removes the file. While the service
 * plays, a Handler runnable refreshes the seek bar once a second and skips ahead when a track
 * reaches its end.
 */
package com.mitaro.fm.radio.uk.england;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mitaro.fm.radio.uk.england.model.ItemRadio;
import com.mitaro.fm.radio.uk.england.service.RecordPlayerService;
import com.mitaro.fm.radio.uk.england.utils.RecordingStore;
import com.mitaro.fm.radio.uk.england.utils.Tools;

import eu.gsottbauer.equalizerview.EqualizerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityRecordedBinding;
import unnamed.PlaybackState;
import unnamed.RecordingAdapter;

public class RecordedActivity extends AppCompatActivity {

    private Toolbar toolbar;


    private RecyclerView recyclerView;
    private RecordingAdapter adapter;
    private List<ItemRadio> recordings;
    private RecordingStore recordingStore;
    private ActivityRecordedBinding binding;
    /*Player Controls*/
    SeekBar seekBar;
    RelativeLayout playerView;
    ImageButton playButton;
    ImageButton nextButton;
    ImageButton previousButton;
    TextView songDurationText;
    TextView radioNameText;
    TextView metadataText;
    TextView totalDurationText;
    ImageView coverImage;
    private Handler handler = new Handler();
    /**
     * Runs updatePlayback. updateProgress reposts it every 1000 ms only while the service reports
     * playing, so the loop stops by itself once playback pauses.
     */
    private Runnable seekBarUpdater = () -> updatePlayback();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Re-reads the store and rebinds the adapter, so the list and the empty view reflect the
     * latest add or delete.
     */
    private void loadRecordings() {
        loadItems();
        bindAdapter();
    }

    private void loadItems() {
        recordingStore = RecordingStore.getInstance(getApplicationContext());
        recordings = recordingStore.getRecordings();
        if (recordings.isEmpty()) {
            binding.emptyView.setVisibility(View.VISIBLE);
        } else {
            binding.emptyView.setVisibility(View.INVISIBLE);
        }

        // Insert a native ad placeholder after every eighth entry
        for (int i = 0; i < recordings.size(); i++) {
            if (i != 0) {
                if (i % 8 == 0) {
                    recordings.add(i, new ItemRadio("", "nativeads", " ", "", ""));
                }
            }
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRecordedBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Marks the shared state as recorded playback; updateProgress only touches the seek bar
        // while this flag is true.
        PlaybackState.isRecordedMode = true;
        toolbar = binding.toolbar;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Recorded Radio");

        recyclerView = binding.recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        adapter = new RecordingAdapter();
        loadRecordings();
        adapter.setOnRecordingActionListener(new RecordingAdapter.OnRecordingActionListener() {

            private void deleteRecording(int position, DialogInterface dialog, int which) {
                ItemRadio itemRadio = recordings.get(position);

                // Without a running service there is nothing to stop or reindex, so only the
                // stored entry and the file are removed.
                if (RecordPlayerService.getInstance() != null) {
                    // The service is stopped only when the deleted entry sits at the playing
                    // position; otherwise the entry is dropped from the shared playlist.
                    if (PlaybackState.position == position) {
                        Intent intent = new Intent(getApplicationContext(), RecordPlayerService.class);
                        intent.setAction("com.mitaro.fm.radio.uk.england.action.STOP");
                        stopService(intent);
                        PlaybackState.isPlaying = false;
                        binding.playerLayout.setVisibility(View.GONE);

                    } else {
                        // Decrementing keeps the index on the same track. For example, if index 5
                        // is playing and index 2 is deleted, the playing item moves to index 4.
                        if (PlaybackState.playlist.remove(itemRadio) && position < PlaybackState.position)
                            PlaybackState.position--;
                    }
                }

                // The entry is removed from the store before the reload, so the rebuilt list no
                // longer contains it.
                recordingStore.removeRecording(itemRadio);
                loadRecordings();
                // The item's radio URL holds the recording's file path. Deletion is tried on that
                // path, then on its canonical form, and finally through Context.deleteFile by file
                // name, which only reaches the app's private files directory.
                File file = new File(itemRadio.getRadio_url());
                file.delete();
                if (file.exists()) {

                    try {
                        File actualFile = file.getCanonicalFile();
                        actualFile.delete();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (file.exists()) {
                        getApplicationContext().deleteFile(file.getName());
                    }

                }
            }

            @Override
            public void onDeleteRequested(final int position) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(RecordedActivity.this).setTitle("Are you sure?");
                dialog.setMessage("Are you sure to delete this recording!!");
                // Deletion happens only on confirmation; "No" just dismisses the dialog.
                dialog.setPositiveButton("Yes", (dialog1, which) -> {

                    deleteRecording(position, dialog1, which);

                });

                dialog.setNegativeButton("No", null);

                dialog.show();

            }

            @Override
            public void onItemPlay(int position, EqualizerView equalizerView) {


                binding.playerLayout.setVisibility(View.VISIBLE);
                // Re-tapping the playing row only refreshes the player UI. Any other row replaces
                // the shared playlist with the displayed list, ad placeholders included, so
                // playlist positions match adapter positions.
                if (PlaybackState.isPlaying) {
                    if (PlaybackState.position == position) {
                        setPlaying(true);
                    } else {
                        PlaybackState.playlist = (ArrayList<ItemRadio>) recordings;
                        playRecording(position);
                    }
                } else {
                    PlaybackState.isPlaying = true;
                    PlaybackState.playlist = (ArrayList<ItemRadio>) recordings;
                    playRecording(position);
                }


            }
        });
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the refresh loop so no pending callback touches this activity's views after
        // destruction, then detaches the activity from the service.
        handler.removeCallbacks(seekBarUpdater);
        RecordPlayerService.attachActivity(null);
        super.onDestroy();
    }

    private void onPlayClick(View v) {
        // Replays the current position; playRecording turns this into a play/pause toggle when
        // that item is already loaded in the service.
        playRecording(PlaybackState.position);
    }

    private void onNextClick(View v) {
        sendSkipAction(true);
    }

    private void onPreviousClick(View v) {
        sendSkipAction(false);
    }

    /**
     * Any exception from reading the player state is swallowed, so the repeating runnable cannot
     * crash the activity.
     */
    private void updatePlayback() {
        try {
            updateProgress();
            checkTrackEnded();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers the activity with the service only when a service instance exists and the shared
     * flag says playing. With no service, the play icon is shown, plus the current entry when the
     * playlist is non-empty.
     */
    private void restorePlayerState() {
        if (RecordPlayerService.getInstance() != null) {
            if (PlaybackState.isPlaying) {
                binding.playerLayout.setVisibility(View.VISIBLE);
                RecordPlayerService.attachActivity(this);
                setPlaying(RecordPlayerService.getInstance().isPlaying());
                updateProgress();
                checkTrackEnded();
            }
        } else {
            setPlaying(false);
        }
    }


    private void bindAdapter() {
        adapter.setItems(recordings);
        recyclerView.setAdapter(adapter);
    }

    private void sendSkipAction(Boolean next) {
        // An empty playlist makes skipping a no-op. If the service has not been created yet, it is
        // created and pointed at the current entry before the NEXT or PREVIOUS intent is sent.
        if (PlaybackState.playlist.size() > 0) {
            if (RecordPlayerService.getInstance() == null) {
                RecordPlayerService.createInstance().setRadio(this, PlaybackState.playlist.get(PlaybackState.position));
            }
            Intent intent = new Intent(this, RecordPlayerService.class);
            if (next)
                intent.setAction("com.mitaro.fm.radio.uk.england.action.NEXT");
            else
                intent.setAction("com.mitaro.fm.radio.uk.england.action.PREVIOUS");
            startService(intent);
        }
    }

    /**
     * Writes the shared flag first. The playing branch reads the track from the service instance,
     * while the paused branch falls back to the playlist entry at the shared position.
     */
    public void setPlaying(Boolean isPlaying) {
        PlaybackState.isPlaying = isPlaying;
        if (isPlaying) {
            ItemRadio radio = RecordPlayerService.getInstance().getCurrentRadio();
            if (radio != null) {
                showRadioInfo(radio);
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white_36dp));
            }
        } else {
            if (PlaybackState.playlist.size() > 0)
                showRadioInfo(PlaybackState.playlist.get(PlaybackState.position));
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white_36dp));
        }

    }

    public void showRadioInfo(ItemRadio radio) {
        totalDurationText.setText(radio.getDuration());
        radioNameText.setText(radio.getRadio_name());
        metadataText.setText(radio.getCategory_name());
        Glide
                .with(getApplicationContext())
                .load(radio.getRadio_image())
                .centerCrop()
                .into(coverImage);
    }

    /**
     * Chooses the action by comparing radio ids. The same id as the service's current item toggles
     * play/pause; a different or absent item is loaded with setRadio and sent PLAY; a missing
     * service is created first.
     */
    public void playRecording(int position) {
        PlaybackState.position = position;
        ItemRadio itemRadio = PlaybackState.playlist.get(PlaybackState.position);
        Intent intent = new Intent(this, RecordPlayerService.class);
        if (RecordPlayerService.getInstance() != null) {
            if (RecordPlayerService.getInstance().getCurrentRadio() != null) {
                if (itemRadio.getRadio_id().equals(RecordPlayerService.getInstance().getCurrentRadio().getRadio_id()))
                    intent.setAction("com.mitaro.fm.radio.uk.england.action.TOGGLE_PLAYPAUSE");
                else {
                    RecordPlayerService.getInstance().setRadio(this, itemRadio);
                    intent.setAction("com.mitaro.fm.radio.uk.england.action.PLAY");
                }
            } else {
                RecordPlayerService.getInstance().setRadio(this, itemRadio);
                intent.setAction("com.mitaro.fm.radio.uk.england.action.PLAY");
            }
        } else {
            RecordPlayerService.createInstance().setRadio(this, itemRadio);
            intent.setAction("com.mitaro.fm.radio.uk.england.action.PLAY");
        }
        startService(intent);
    }

    public void initViews() {
        seekBar = findViewById(R.id.seek_bar_song);
        coverImage = findViewById(R.id.img_cover_small);
        previousButton = findViewById(R.id.img_player_previous);
        nextButton = findViewById(R.id.img_player_next);
        playButton = findViewById(R.id.img_player_play);
        radioNameText = findViewById(R.id.txt_radio_name);
        metadataText = findViewById(R.id.txt_metadata);
        songDurationText = findViewById(R.id.txt_song_duration);
        totalDurationText = findViewById(R.id.txt_total_duration);
        LinearLayout playCollapse = findViewById(R.id.lyt_play_collapse);
        RelativeLayout songSeekBarView = findViewById(R.id.lyt_song_seek_bar);
        playerView = findViewById(R.id.player_view);

        // Runs after every findViewById above, because setPlaying and showRadioInfo write into
        // these views.
        restorePlayerState();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progressPosition = seekBar.getProgress();
                try {
                    // Converts the bar position to a seek time against the stored duration of the
                    // current playlist entry; any exception is only logged.
                    long seekTo = Tools.progressToTimer(progressPosition, Tools.parseDuration(PlaybackState.playlist.get(PlaybackState.position).getDuration()));
                    PlaybackState.player.seekTo(seekTo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        playButton.setOnClickListener(this::onPlayClick);
        nextButton.setOnClickListener(this::onNextClick);
        previousButton.setOnClickListener(this::onPreviousClick);

    }

    public void checkTrackEnded() {
        // The end is detected by comparing formatted timer strings. It fires once the current and
        // total positions format the same, and then sends NEXT.
        String currentDuration = Tools.milliSecondsToTimer(PlaybackState.player.getCurrentPosition());
        String totalDuration = Tools.milliSecondsToTimer(PlaybackState.player.getDuration());
        if (currentDuration.equals(totalDuration)) {
            sendSkipAction(true);
        }
    }

    public void updateProgress() {
        try {
            if (PlaybackState.isRecordedMode) {
                //update timer and progress bar
                seekBar.setProgress(Tools.getProgressPercentage(PlaybackState.player.getCurrentPosition(), Tools.parseDuration(PlaybackState.playlist.get(PlaybackState.position).getDuration())));
                songDurationText.setText(Tools.milliSecondsToTimer(PlaybackState.player.getCurrentPosition()));
                Log.e("duration", "" + Tools.milliSecondsToTimer(PlaybackState.player.getCurrentPosition()));
                seekBar.setSecondaryProgress(PlaybackState.player.getBufferedPercentage());

                // Removing before posting keeps a single pending update, even though
                // updateProgress is also called from restorePlayerState.
                if (RecordPlayerService.getInstance().isPlaying()) {
                    handler.removeCallbacks(seekBarUpdater);
                    handler.postDelayed(seekBarUpdater, 1000);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
