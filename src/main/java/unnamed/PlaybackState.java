/*
 * Holds only static fields and no methods: whoever runs sets and reads them directly, and they
 * last as long as the process.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlayer;
import com.mitaro.fm.radio.uk.england.model.ItemRadio;

import java.util.ArrayList;

/** Playback state shared by the recordings screen and RecordPlayerService. */
public class PlaybackState {

    public static boolean isRecordedMode;
    public static boolean isPlaying;
    /**
     * Index into playlist, which counts ad placeholders too.
     */
    public static int position;
    public static ArrayList<ItemRadio> playlist = new ArrayList<>();
    /** Made by RecordPlayerService; null while it does not run. */
    public static ExoPlayer player;
}
