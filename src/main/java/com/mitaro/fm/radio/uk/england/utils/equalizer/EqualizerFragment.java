/*
 * Shows one SeekBar per band of an Equalizer on a given audio session and writes each bar's moves
 * back as that band's level. A Builder sets colour and session on one fragment before it is shown;
 * onCreateView makes and enables the Equalizer, and onDestroyView releases it, so the effect lives
 * only as long as the view.
 */
package com.mitaro.fm.radio.uk.england.utils.equalizer;

import android.content.res.ColorStateList;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

/** One SeekBar per band of an Equalizer on the audio session, each setting its band's level. */
public class EqualizerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private int accentColor;
    private int audioSessionId;
    private Equalizer equalizer;
    /**
     * SeekBars count from 0, so each bar's progress is its band level minus this.
     */
    private short lowestLevel;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        equalizer = new Equalizer(0, audioSessionId);
        equalizer.setEnabled(true);
        short[] range = equalizer.getBandLevelRange();
        lowestLevel = range[0];
        LinearLayout bands = new LinearLayout(getContext());
        bands.setOrientation(LinearLayout.VERTICAL);
        // Band indices are shorts in the Equalizer API; the tag holds the band as a Short, which
        // onProgressChanged unboxes.
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            SeekBar seekBar = new SeekBar(getContext());
            seekBar.setTag(band);
            // A -1500..1500 range gives bars from 0 to 3000, with level 0 at 1500.
            seekBar.setMax(range[1] - lowestLevel);
            seekBar.setProgress(equalizer.getBandLevel(band) - lowestLevel);
            seekBar.setProgressTintList(ColorStateList.valueOf(accentColor));
            // Set after setProgress, so filling in the start value writes no level back.
            seekBar.setOnSeekBarChangeListener(this);
            bands.addView(seekBar);
        }
        return bands;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Acts on every change, whether from the user or from code; progress 2000 with a lowest
        // level of -1500 sets 500.
        equalizer.setBandLevel((Short) seekBar.getTag(), (short) (progress + lowestLevel));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onDestroyView() {
        equalizer.release();
        super.onDestroyView();
    }

    public static class Builder {

        /**
         * build returns this same object every time.
         */
        private final EqualizerFragment fragment = new EqualizerFragment();

        public Builder setAccentColor(int accentColor) {
            fragment.accentColor = accentColor;
            return this;
        }

        public Builder setAudioSessionId(int audioSessionId) {
            fragment.audioSessionId = audioSessionId;
            return this;
        }

        public EqualizerFragment build() {
            return fragment;
        }
    }
}
