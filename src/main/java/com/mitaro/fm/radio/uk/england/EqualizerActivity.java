/*
 * Opens an equalizer screen bound to an audio session. It reuses the record player service's
 * session when the service exists and reports a non-zero id; otherwise it creates a paused
 * MediaPlayer only to obtain a session id. The id and a red accent colour go into an
 * EqualizerFragment built through its builder, which replaces the layout's container. onDestroy
 * releases the helper player if one was made.
 */
package com.mitaro.fm.radio.uk.england;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.mitaro.fm.radio.uk.england.utils.equalizer.EqualizerFragment;

import com.mitaro.fm.radio.uk.england.service.RecordPlayerService;

public class EqualizerActivity extends AppCompatActivity {

    /**
     * Set only when onCreate needed a fallback session and null otherwise, which is why onDestroy
     * checks it before releasing.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        // Without an active playback session, a paused MediaPlayer supplies the audio session id
        int audioSessionID;
        if( RecordPlayerService.getInstance() != null ) {
            audioSessionID = RecordPlayerService.getInstance().getAudioSessionId();
            // A session id of 0 means the service has no session yet, so the same fallback as the
            // no-service branch runs.
            if( audioSessionID == 0 ) {
                mediaPlayer = MediaPlayer.create( this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL));
                // MediaPlayer.create returns null when the ringtone URI cannot be prepared, so a
                // bare player is made instead and still yields a session id.
                if( mediaPlayer == null ) mediaPlayer = new MediaPlayer();
                mediaPlayer.pause();
                audioSessionID = mediaPlayer.getAudioSessionId();
                mediaPlayer.setLooping(false);
            }
        } else {
            mediaPlayer = MediaPlayer.create( this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL));
            if( mediaPlayer == null ) mediaPlayer = new MediaPlayer();
            mediaPlayer.pause();
            audioSessionID = mediaPlayer.getAudioSessionId();
            mediaPlayer.setLooping(false);
        }
        EqualizerFragment.Builder builder = EqualizerFragment.newBuilder();
        builder.setAccentColor(Color.parseColor("#ff0000"));
        builder.setAudioSessionId(audioSessionID);
        EqualizerFragment equalizerFragment = builder.build();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.equalizer_fragment_container, equalizerFragment);
        transaction.commit();

    }

    @Override
    protected void onDestroy() {

        if( mediaPlayer != null ) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
