/*
 * Before each test, starts a fresh DjMixerActivity through Robolectric's lifecycle, with every
 * media source reported as one second long. Each test then drives it by touches, seek-bar moves
 * and lifecycle calls. Checks read the static player arrays, the drawables the image views show,
 * sound-pool playbacks, and the results exchanged with the file list and equalizer screens, which
 * the tests hand back themselves.
 */
package com.melbera.djsongmixer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.melbera.djsongmixer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Runs the mixer as Robolectric starts it and drives it through its views.
 */
@RunWith(RobolectricTestRunner.class)
public class DjMixerActivityTest {
	ActivityController<DjMixerActivity> controller;
	DjMixerActivity mixer;

	@Before
	public void startMixer() {
		// Robolectric plays no audio: every source is taken as one second long.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup() takes the activity through create, start and resume and makes it visible, so
		// onResume has run before any test acts.
		controller = Robolectric.buildActivity(DjMixerActivity.class).setup();
		mixer = controller.get();
	}

	/**
	 * Seeks complete on the main looper, so it runs before and after the touch.
	 */
	private void touch(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		// Only an ACTION_DOWN at (0, 0) is sent, with no matching up, so these tests see only what
		// the views do on a down event.
		mixer.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int imageOf(int id) {
		// Returns the resource id that the image view's current drawable was built from, for
		// comparison with R.drawable ids such as s_play and s_pause.
		return shadowOf(((ImageView) mixer.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private float volumeOf(int deck) {
		return shadowOf(DjMixerActivity.trackPlayers[deck]).getLeftVolume();
	}

	@Test
	public void startShowsTheMixerWithBothDecksReady() {
		assertTrue((mixer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		for (MediaPlayer player : DjMixerActivity.trackPlayers) {
			assertNotNull(player);
			assertFalse(player.isPlaying());
		}
		for (MediaPlayer player : DjMixerActivity.loopPlayers) {
			assertNotNull(player);
		}
		assertNotNull(mixer.backLayout);
		assertNotNull(mixer.syncButton);
		assertEquals(14, mixer.fxNames.length);
		assertEquals("Fx 1", mixer.fxButton.getText().toString());
		assertEquals(View.VISIBLE, mixer.findViewById(R.id.btn_eqA).getVisibility());
		// Level A 85% and level B 15% of the stream's maximum, truncated; the crossfader centred.
		int max = mixer.maxVolume;
		// If maxVolume were 15, level A would start at (int) 12.75 = 12, and deck A would play at
		// 12 × 0.5 / 15 = 0.4, where 0.5 is the centred crossfader's share.
		assertEquals((int) (max * 0.85f), mixer.levelABar.getProgress());
		assertEquals((int) (max * 0.15f), mixer.levelBBar.getProgress());
		assertEquals(50, mixer.abVolumeBar.getProgress());
		assertEquals((int) (max * 0.85f) * 0.5f / max, volumeOf(0), 1e-6);
		assertEquals((int) (max * 0.15f) * 0.5f / max, volumeOf(1), 1e-6);
	}

	@Test
	public void playTogglesDeckButtonAndSpin() {
		touch(R.id.iv_playA);
		assertTrue(DjMixerActivity.trackPlayers[0].isPlaying());
		assertEquals(R.drawable.s_pause, imageOf(R.id.iv_playA));
		assertSame(mixer.rotateAnimA, mixer.record1Image.getAnimation());
		assertFalse(DjMixerActivity.trackPlayers[1].isPlaying());

		touch(R.id.iv_playA);
		assertFalse(DjMixerActivity.trackPlayers[0].isPlaying());
		assertEquals(R.drawable.s_play, imageOf(R.id.iv_playA));
		// Animation.cancel() leaves a start time of Long.MIN_VALUE, so this shows the disc spin
		// was cancelled.
		assertEquals(Long.MIN_VALUE, mixer.rotateAnimA.getStartTime());
	}

	@Test
	public void stopPausesAndRewindsAPlayingDeck() {
		touch(R.id.iv_playB);
		DjMixerActivity.trackPlayers[1].seekTo(500);
		touch(R.id.iv_stopB);
		assertFalse(DjMixerActivity.trackPlayers[1].isPlaying());
		assertEquals(0, DjMixerActivity.trackPlayers[1].getCurrentPosition());
		assertEquals(R.drawable.s_play, imageOf(R.id.iv_playB));
		assertEquals(Long.MIN_VALUE, mixer.rotateAnimB.getStartTime());
	}

	@Test
	public void crossfaderAndLevelsSetBothDecks() {
		int max = mixer.maxVolume;
		// Level B at max with the fader at 50 gives 1 × 0.5 = 0.5. At fader 100, deck B gets 1 ×
		// 1.0 and deck A gets 0. At fader 25, deck A's share is (100 − 25) / 100 = 0.75, so level
		// A at max gives 0.75.
		mixer.levelBBar.setProgress(max);
		assertEquals(0.5f, volumeOf(1), 1e-6);
		mixer.abVolumeBar.setProgress(100);
		// Deck B gets level B / maxVolume x fader, as when level B itself moves.
		assertEquals(1f, volumeOf(1), 1e-6);
		assertEquals(0f, volumeOf(0), 1e-6);
		// Setting the same progress again fires no change callback, so deck B stays at 1.
		mixer.levelBBar.setProgress(max);
		assertEquals(1f, volumeOf(1), 1e-6);
		mixer.abVolumeBar.setProgress(25);
		mixer.levelABar.setProgress(max);
		assertEquals(0.75f, volumeOf(0), 1e-6);
	}

	@Test
	public void loopStartsThenStopsAndRewinds() {
		// The third loop button drives loopPlayers[2]; a second touch stops it and seeks back to
		// 0, as the checks after the 400 ms seek show.
		touch(R.id.iv_loop3);
		assertTrue(DjMixerActivity.loopPlayers[2].isPlaying());
		assertEquals(R.drawable.btn_loop_on, imageOf(R.id.iv_loop3));
		DjMixerActivity.loopPlayers[2].seekTo(400);

		touch(R.id.iv_loop3);
		assertFalse(DjMixerActivity.loopPlayers[2].isPlaying());
		assertEquals(0, DjMixerActivity.loopPlayers[2].getCurrentPosition());
		assertEquals(R.drawable.btn_loop_off, imageOf(R.id.iv_loop3));
	}

	@Test
	public void effectsWrapAroundAndPlayAtThePitchRate() {
		// Moving left from Fx 1 wraps to the last of the 14 names, Fx 14, and the next move right
		// wraps back to Fx 1.
		touch(R.id.iv_fx_left);
		assertEquals("Fx 14", mixer.fxButton.getText().toString());
		mixer.pitchBar.setProgress(100);
		touch(R.id.btn_fx);
		assertEquals(2.01f, shadowOf(mixer.fxPool).getResourcePlaybacks(R.raw.fx14).get(0).rate, 1e-6);

		touch(R.id.iv_fx_right);
		assertEquals("Fx 1", mixer.fxButton.getText().toString());
		touch(R.id.btn_fx);
		assertTrue(shadowOf(mixer.fxPool).wasResourcePlayed(R.raw.fx1));
	}

	@Test
	public void scratchSoundsOnlyOverAPlayingDeck() {
		// Deck B is not playing, so touching its record must play no scratch; once deck A plays,
		// touching record 1 plays scratch3 on record1Pool.
		touch(R.id.iv_record2);
		assertFalse(shadowOf(mixer.record2Pool).wasResourcePlayed(R.raw.scratch4));

		touch(R.id.iv_playA);
		touch(R.id.iv_record1);
		assertTrue(shadowOf(mixer.record1Pool).wasResourcePlayed(R.raw.scratch3));
	}

	@Test
	public void syncRestartsWhatPlaysFromZero() {
		touch(R.id.iv_playA);
		touch(R.id.iv_loop1);
		// Positions are moved off zero so the checks can tell a restart from a player left alone;
		// deck B is seeked but is not playing.
		DjMixerActivity.trackPlayers[0].seekTo(500);
		DjMixerActivity.loopPlayers[0].seekTo(300);
		DjMixerActivity.trackPlayers[1].seekTo(200);
		touch(R.id.btn_sync);
		assertTrue(DjMixerActivity.trackPlayers[0].isPlaying());
		assertEquals(0, DjMixerActivity.trackPlayers[0].getCurrentPosition());
		assertTrue(DjMixerActivity.loopPlayers[0].isPlaying());
		assertEquals(0, DjMixerActivity.loopPlayers[0].getCurrentPosition());
		// A deck that was not playing is left where it was.
		assertFalse(DjMixerActivity.trackPlayers[1].isPlaying());
		assertEquals(200, DjMixerActivity.trackPlayers[1].getCurrentPosition());
	}

	@Test
	public void pauseAndResumeRestartOnlyWhatPlayed() {
		touch(R.id.iv_playA);
		touch(R.id.iv_loop2);
		// onPause stops both running players, and onResume restarts just those two, leaving deck B
		// stopped.
		controller.pause();
		assertFalse(DjMixerActivity.trackPlayers[0].isPlaying());
		assertFalse(DjMixerActivity.loopPlayers[1].isPlaying());
		controller.resume();
		assertTrue(DjMixerActivity.trackPlayers[0].isPlaying());
		assertTrue(DjMixerActivity.loopPlayers[1].isPlaying());
		assertFalse(DjMixerActivity.trackPlayers[1].isPlaying());

		// While a screen opened for a result is in front, the players keep going.
		touch(R.id.iv_loadB);
		controller.pause();
		assertTrue(DjMixerActivity.trackPlayers[0].isPlaying());
		assertTrue(DjMixerActivity.loopPlayers[1].isPlaying());
	}

	@Test
	public void backClosesCanceledAndDestroyReleasesPlayers() {
		// Back finishes with RESULT_CANCELED, and destroy leaves both static arrays holding null;
		// loopPlayers[5] is the sixth loop slot.
		mixer.onBackPressed();
		assertTrue(mixer.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mixer).getResultCode());
		controller.destroy();
		assertNull(DjMixerActivity.trackPlayers[0]);
		assertNull(DjMixerActivity.loopPlayers[5]);
	}

	@Test
	public void loadReplacesDeckBWithTheChosenFile() throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		// Two audio files are created so the list has more than one entry; the loop below finds
		// the chosen one by name, since the scan's order comes from listFiles.
		new File(dir, "first.mp3").createNewFile();
		File chosen = new File(dir, "second.wav");
		chosen.createNewFile();
		touch(R.id.iv_playB);
		float volume = volumeOf(1);

		touch(R.id.iv_loadB);
		Intent intent = shadowOf(mixer).getNextStartedActivityForResult().intent;
		ListViewActivity list = Robolectric.buildActivity(ListViewActivity.class, intent).setup().get();
		ListView listView = list.getListView();
		int position = 0;
		while (!listView.getItemAtPosition(position).equals(chosen.getName())) {
			position++;
		}
		// performItemClick reaches onListItemClick with a null view, which sets RESULT_OK and puts
		// the file path in the url extra.
		listView.performItemClick(null, position, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(mixer).receiveResult(intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());

		MediaPlayer deckB = DjMixerActivity.trackPlayers[1];
		assertEquals(DataSource.toDataSource(chosen.getAbsolutePath()), shadowOf(deckB).getDataSource());
		assertTrue(deckB.isPlaying());
		assertEquals(volume, volumeOf(1), 1e-6);
	}

	@Test
	public void loadWithNoChoiceOrAnUnreadableFileKeepsTheDeck() {
		MediaPlayer deckB = DjMixerActivity.trackPlayers[1];
		touch(R.id.iv_loadB);
		Intent intent = shadowOf(mixer).getNextStartedActivityForResult().intent;
		shadowOf(mixer).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertSame(deckB, DjMixerActivity.trackPlayers[1]);

		touch(R.id.iv_playB);
		String path = new File(Environment.getExternalStorageDirectory(), "broken.mp3").getAbsolutePath();
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
		// As on a device, a call in the wrong state throws IllegalStateException.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		touch(R.id.iv_loadB);
		intent = shadowOf(mixer).getNextStartedActivityForResult().intent;
		shadowOf(mixer).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("url", path));
		assertSame(deckB, DjMixerActivity.trackPlayers[1]);
		assertTrue(deckB.isPlaying());
	}

	/**
	 * Stands in for the device's effect engine, which Robolectric's equalizer lacks: it answers a
	 * level range of ±1500 and level 0 for a band never set.
	 */
	@Implements(Equalizer.class)
	public static class EffectEngineShadow extends ShadowEqualizer {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
			// The requested parameter id is the first int of the buffer, read in native byte
			// order.
			int parameter = param.order(ByteOrder.nativeOrder()).getInt(0);
			ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
			if (parameter == Equalizer.PARAM_LEVEL_RANGE) {
				// The range is two shorts, minimum then maximum, which fill the four bytes
				// exactly.
				value.putShort((short) -1500).putShort((short) 1500);
			} else if (parameter == Equalizer.PARAM_BAND_LEVEL) {
				value.putShort((short) 0);
			} else {
				return super.getDefaultParameter(param);
			}
			// flip() sets the limit at the bytes written and moves the position back to 0, so the
			// caller reads from the start.
			value.flip();
			return Optional.of(value);
		}
	}

	@Test
	@Config(shadows = EffectEngineShadow.class)
	public void equalizerSetsDeckBBandLevels() {
		touch(R.id.iv_playB);
		MediaPlayer deckB = DjMixerActivity.trackPlayers[1];
		mixer.findViewById(R.id.btn_eqB).performClick();
		Intent intent = shadowOf(mixer).getNextStartedActivityForResult().intent;
		EqualizerView eq = Robolectric.buildActivity(EqualizerView.class, intent).setup().get();
		ViewGroup content = eq.findViewById(android.R.id.content);
		// The content view's first child is the LinearLayout that EqualizerView builds, and its
		// child 2 is the bar for band 2.
		SeekBar band2 = (SeekBar) ((LinearLayout) content.getChildAt(0)).getChildAt(2);
		// Max 3000 = 1500 − (−1500), and progress 1500 = level 0 − (−1500); moving to 2100 sets
		// level 2100 + (−1500) = 600.
		assertEquals(3000, band2.getMax());
		assertEquals(1500, band2.getProgress());
		band2.setProgress(2100);
		Equalizer equalizer = EqualizerView.equalizers.get(deckB.getAudioSessionId());
		assertEquals(600, equalizer.getBandLevel((short) 2));

		eq.onBackPressed();
		assertNull(shadowOf(eq).getResultIntent());
		shadowOf(mixer).receiveResult(intent, shadowOf(eq).getResultCode(), shadowOf(eq).getResultIntent());
		assertSame(deckB, DjMixerActivity.trackPlayers[1]);
		assertTrue(deckB.isPlaying());
	}
}
