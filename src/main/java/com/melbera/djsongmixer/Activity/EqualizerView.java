/*
 * Shows one seek bar per band of the equalizer for the session id passed in the intent. It reuses
 * the equalizer kept in the static map for that session, or creates and enables one. A bar's
 * progress is the band level minus the range minimum, and moving it writes progress plus minimum
 * back. With a range of −1500 to 1500, a bar has max 3000, and progress 2100 means level 600.
 */
package com.melbera.djsongmixer.Activity;

import android.app.Activity;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.HashMap;

/**
 * One bar per band of the equalizer on the audio session the mixer hands in. Back returns no data.
 */
public class EqualizerView extends Activity implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Static, so an equalizer keeps acting on its deck after this screen closes, as the mixer's
	 * players do; keyed by audio session id.
	 */
	static HashMap<Integer, Equalizer> equalizers = new HashMap<Integer, Equalizer>(); // Эквалайзеры по сессиям
	Equalizer equalizer;
	short minLevel; // Нижний уровень полос

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int audioSessionId = getIntent().getIntExtra(DjMixerActivity.pack + "audioSessionId", 0);
		equalizer = equalizers.get(audioSessionId);
		if (equalizer == null) {
			equalizer = new Equalizer(0, audioSessionId);
			equalizer.setEnabled(true);
			equalizers.put(audioSessionId, equalizer);
		}
		short[] range = equalizer.getBandLevelRange();
		minLevel = range[0];
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
			SeekBar bar = new SeekBar(this);
			bar.setTag(band);
			bar.setMax(range[1] - range[0]);
			bar.setProgress(equalizer.getBandLevel(band) - minLevel);
			// The listener is attached after the initial setProgress, so filling the bars does not
			// write levels back.
			bar.setOnSeekBarChangeListener(this);
			layout.addView(bar);
		}
		setContentView(layout);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is ignored, so any setProgress changes the level; the tag must be the Short set
		// in onCreate, or the cast throws.
		equalizer.setBandLevel((Short) seekBar.getTag(), (short) (progress + minLevel));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
