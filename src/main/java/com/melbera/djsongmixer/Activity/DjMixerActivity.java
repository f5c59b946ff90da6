/*
 * A two-deck DJ mixer screen. Two looping deck players and six loop players are held in static
 * arrays, and three single-stream SoundPools play the scratch and effect samples. init must run
 * after setContentView because it resolves every view, builds all players and wires this activity
 * as the touch and seek-bar listener. onTouch handles every button press and onProgressChanged
 * handles every slider, and both feed the shared gain formula: level / maxVolume times the
 * crossfader share. The deck and loop players are paused in onPause and restarted in onResume
 * through the static paused flags, except while a picker or the equalizer screen is open.
 */
package com.melbera.djsongmixer.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.melbera.djsongmixer.R;

import java.io.IOException;
import java.util.Arrays;

public class DjMixerActivity extends Activity implements SoundPool.OnLoadCompleteListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * With maxStreams set to 1 in init, a new scratch on this pool takes the place of the one
	 * still sounding.
	 */
	SoundPool record1Pool; //SoundPool скретч пластинки 1
	SoundPool record2Pool; //SoundPool скретч пластинки 2
	SoundPool fxPool; //SoundPool эффекты
	AudioManager audioManager; //AudioManager системные звуки
	ImageView playButtonA; // ImageView кнопка play A
	ImageView playButtonB; // ImageView кнопка play B
	ImageView stopButtonA; // ImageView кнопка stop A
	ImageView stopButtonB; // ImageView кнопка stop B
	ImageView loadButtonA; // ImageView кнопка "загрузить с SD"
	ImageView loadButtonB; // ImageView кнопка "загрузить с SD"
	ImageView record1Image; // Изображение 1 грампластинки
	ImageView record2Image; // Изображение 2 грампластинки
	LinearLayout backLayout; // Фоновый контейнер
	ImageView syncButton; // кнопка синхронизации
	Button fxButton; // кнопка Fx
	private Button mShowButton;
	String[] musicNames; // Список названий музыкальных треков
	/**
	 * Index into recordBeatIds for each deck, set by the single-choice list in loadMusic and read
	 * when that dialog's OK button is pressed.
	 */
	int[] musicIndexes = new int[2]; // Списки хранения текущего выбранного трека
	int[] recordBeatIds = {
			R.raw.record1_beat,
			R.raw.record2_beat};
	private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
	private InterstitialAd interstitialAdFB;

	private Dialog dialog;
	ImageView fxLeftButton, // ImageView кнопки вперед и назад
            fxRightButton;
	int fxSoundId, // ID звука эффекта
            scratch3SoundId, // ID семпла 1 проигрывателя
            scratch4SoundId; // ID семпла 2 проигрывателя
	String[] fxNames; // Список названий Fx эффектов
	final int[] recordViewIds = {
            R.id.iv_record1,
            R.id.iv_record2}; // Список View индексов для грампластинок

	final int[] fxRawIds = { //Список ресурсов для загрузки звуков
            R.raw.fx1,
            R.raw.fx2,
            R.raw.fx3,
            R.raw.fx4,
            R.raw.fx5,
            R.raw.fx6,
            R.raw.fx7,
            R.raw.fx8,
            R.raw.fx9,
            R.raw.fx10,
            R.raw.fx11,
            R.raw.fx12,
            R.raw.fx13,
            R.raw.fx14,};

	final int[] drawableIds = {
			R.drawable.record1,
			R.drawable.record2,
            R.drawable.bg};

	MediaPlayer introPlayer;
	SeekBar abVolumeBar,
            pitchBar,
            levelABar,
            levelBBar;
	Animation rotateAnimA, rotateAnimB;
	int fxIndex = 0; //Текущий звук эффекта
	/**
	 * Stream id returned by the latest fxPool.play, so the pitch slider can retune the effect that
	 * is sounding.
	 */
	int fxStreamId;

	private Equalizer mEqualizer;
	private String url;

	/**
	 * Static, so the players outlive one activity instance; init calls releaseMP first so a new
	 * instance frees whatever the previous one left here.
	 */
	static MediaPlayer[] trackPlayers = new MediaPlayer[2]; // Список проигрывателей музыкальных треков
	/**
	 * Set by onPause only for decks that were actually playing, and cleared by onResume after
	 * restarting them.
	 */
	static boolean[] trackPausedFlags = new boolean[2]; // Треки, приостановленные в onPause
	int maxVolume, // макимальный уровень системной громкости
            volumeScale; // масштаб громкости для микшера

	private static final String TAG = "DJ Mix InApp";
	private final String LOG_TAG = "myLogs";
	int equalizerBandCount;

	ImageView[] recordImages = new ImageView[2];

	// Лупер
	ImageView[] loopButtons = new ImageView[6]; // Список View кнопок лупов
	final int[] loopViewIds = {
			R.id.iv_loop1,
			R.id.iv_loop2,
			R.id.iv_loop3,
			R.id.iv_loop4,
			R.id.iv_loop5,
			R.id.iv_loop6};

	static MediaPlayer[] loopPlayers = new MediaPlayer[6]; // Список лупов
	static boolean[] loopPausedFlags = new boolean[6]; // Лупы, приостановленные в onPause

	/**
	 * True while a screen started with startActivityForResult is open; onPause then leaves
	 * playback running so music keeps going behind the file picker or equalizer.
	 */
	boolean awaitingResult = false;
	ImageView[] recordImageSlots = new ImageView[2];
	Handler handler = new Handler(); // Обработчик таймера
	Runnable startupRunnable = new IdleRunnable();

	public static String pack;
	/**
	 * Deck (0 or 1) that the next file-picker result replaces; set by loadSD and read in
	 * onActivityResult.
	 */
	int pendingTrack = 0;
	boolean ready = true;
	boolean enabled = true;

	final int[] loopIds = { // Список ресурсов для загрузки лупов
			R.raw.loop10,
            R.raw.loop11,
            R.raw.loop12,
            R.raw.loop7,
            R.raw.loop8,
            R.raw.loop9};

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {}

	class IdleRunnable implements Runnable {

		@Override
		public void run() {
		}
	}

	class ExitDialogListener implements DialogInterface.OnClickListener {

		/**
		 * The negative button only dismisses the dialog; the positive button closes the whole
		 * mixer.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case Dialog.BUTTON_NEGATIVE:
					dialog.cancel();
					break;
				case Dialog.BUTTON_POSITIVE:
					finish();
					break;
			}
		}
	}

	class NeutralCancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	/**
	 * Exceptions are caught so a player in a bad state cannot keep the caller from replacing it;
	 * it is released even when stop fails.
	 */
	private void MPrelease(MediaPlayer m) {
		if (m != null) {
			try {
				if (m.isPlaying()) {
					m.setLooping(false);
				}
				m.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			m.release();
		}
	}


	/**
	 * The argument is not read; each call builds a wide, mostly transparent blue stroke (alpha 88
	 * of 255) and a hairline, mostly opaque white stroke and hands both to a new LineRenderer.
	 */
	private void addLineRenderer(int i){
		Paint p1 = new Paint();
		p1.setStrokeWidth(5.f);
		p1.setAntiAlias(true);
		p1.setColor(Color.argb(88, 0, 128, 255));

		Paint p2 = new Paint();
		p2.setStrokeWidth(0.1f);
		p2.setAntiAlias(true);
		p2.setColor(Color.argb(188, 255, 255, 255));

		new LineRenderer(p1, p2, true);

	}

	/**
	 * Re-applies STREAM_MUSIC to both deck players, pausing a playing deck around the call and
	 * resuming it right after, so an idle deck stays idle.
	 */
	private void changeVolume() {
		for (int i = 0; i < trackPlayers.length; i++) {
			if (trackPlayers[i].isPlaying()) {
				trackPlayers[i].pause();
				trackPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
				trackPlayers[i].start();
			} else {
				trackPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
		}
	}

	/**
	 * Gets each deck's gain by multiplying its level slider fraction by its share of the
	 * crossfader: deck A takes 1 - fader and deck B takes fader. Example with maxVolume 15, level
	 * A 12, level B 3 and value 25: A gets 0.8 * 0.75 = 0.6 and B gets 0.2 * 0.25 = 0.05. A
	 * playing deck is paused around setVolume and restarted, and an idle deck only has its volume
	 * set.
	 */
	private void cross_volume(int value) {
		float levelAtrack0 = (float) levelABar.getProgress() / maxVolume; //Громкость A
		float levelBtrack1 = (float) levelBBar.getProgress() / maxVolume; //Громкость B
		float faderProgress = value / 100f; //Кроссфейдер
		for (int i = 0; i < trackPlayers.length; i++) {
			if (!trackPlayers[i].isPlaying()) {
				switch (i) {
					case 0:
						trackPlayers[i].setVolume(levelAtrack0 * (1 - faderProgress), levelAtrack0 * (1 - faderProgress));
						break;
					case 1:
						trackPlayers[i].setVolume(levelBtrack1 * faderProgress, levelBtrack1 * faderProgress);
						break;
				}
				continue;
			}
			trackPlayers[i].pause();
			switch (i) {
				case 0:
					trackPlayers[i].setVolume(levelAtrack0 * (1 - faderProgress), levelAtrack0 * (1 - faderProgress));
					break;
				case 1:
					trackPlayers[i].setVolume(levelBtrack1 * faderProgress, levelBtrack1 * faderProgress);
					break;
			}
			trackPlayers[i].start();
		}
    }

	/**
	 * Same formula as cross_volume, but for one deck, with the new level passed in and the
	 * crossfader read from its bar. Example: value 12, maxVolume 15, crossfader at 50 gives deck A
	 * 12 * 0.5 / 15 = 0.4.
	 */
	private void level_volume(int value, int item) {
		float faderProgress = abVolumeBar.getProgress() / 100f; //Громкость Кроссфейдера
		if (trackPlayers[item].isPlaying()) {
			trackPlayers[item].pause();
			switch (item) {
				case 0:
					trackPlayers[item].setVolume(value * (1f - faderProgress) / maxVolume, value * (1f - faderProgress) / maxVolume);
					break;
				case 1:
					trackPlayers[item].setVolume(value * faderProgress / maxVolume, value * faderProgress / maxVolume);
					break;
            }
			trackPlayers[item].start();
        } else {
			switch (item) {
				case 0:
					trackPlayers[item].setVolume(value * (1f - faderProgress) / maxVolume, value * (1f - faderProgress) / maxVolume);
					break;
				case 1:
					trackPlayers[item].setVolume(value * faderProgress / maxVolume, value * faderProgress / maxVolume);
					break;
			}
        }
	}

	private void loadAdmobAd() {
		// Plain request with no targeting; the result is reported to the listener set in
		// showAdmobFullAd.
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAdMob.loadAd(adRequest);
	}

	private void loadFBInterstitialAd() {
		// Builds a new interstitial on every call, replacing the previous object; onResume calls
		// this each time, so a fresh ad is requested whenever the screen returns.
		interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
		// Set listeners for the Interstitial Ad
		interstitialAdFB.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				// Interstitial displayed callback
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Interstitial dismissed callback
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// Only errors are acted on, by logging the message; the other callbacks do
				// nothing.
				Log.d("ddss", adError.getErrorMessage() + "");
				// Ad error callback

			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Interstitial ad is loaded and ready to be displayed
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
			}
		});

		interstitialAdFB.loadAd();

	}

	/**
	 * Shows a track-choice dialog for one deck. Tapping an item only records the choice in
	 * musicIndexes. OK then swaps in a new looping player for the chosen raw beat, applies the
	 * current mix with setCurrentVolume and restarts playback if the deck was playing.
	 */
	private void loadMusic(int number, final int item) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.music)
				.setCancelable(false)
				.setNeutralButton(R.string.back, new NeutralCancelListener())
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								boolean currentPlaying = trackPlayers[item].isPlaying();
								trackPlayers[item].release();
								trackPlayers[item] = MediaPlayer.create(DjMixerActivity.this, recordBeatIds[musicIndexes[item]]);
								trackPlayers[item].setLooping(true);
								setCurrentVolume(item);
								if (currentPlaying) {
									trackPlayers[item].start();
								}
								dialog.cancel();
							}
						})
				.setSingleChoiceItems(musicNames, musicIndexes[item],
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deck 0 stores the tapped position as is, while deck 1 offsets it
                                // by half the length of recordBeatIds.
                                if (item == 0) {
                                    musicIndexes[item] = which;
                                } else {
                                    musicIndexes[item] = (recordBeatIds.length / 2) + which;
                                }
                            }
                        }
                );
		b.show();
    }

	private void loadSD(int item) {
		// Set before launching, so the onPause that follows does not pause playback. pendingTrack
		// is assigned after startActivityForResult, which is still in time because the result
		// arrives in a later callback.
		awaitingResult = true;
		Intent intent = new Intent(this, ListViewActivity.class);
		startActivityForResult(intent, 1);
		pendingTrack = item;
	}

	private void master_volume(int value) {
		// Sets the system music stream volume with no flags, so no system volume panel is shown.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
		changeVolume();
	}


	/**
	 * Toggles one deck. A playing deck pauses in place, its button shows the play icon and its
	 * platter animation is cancelled. An idle deck starts, shows the pause icon and starts
	 * spinning its platter.
	 */
	private void play(int id, int item) {
		ImageView buttonPlay = findViewById(id);
		if (trackPlayers[item].isPlaying()) {
			trackPlayers[item].pause();
			buttonPlay.setImageResource(R.drawable.s_play);
			switch (item) {
				case 0:
					rotateAnimA.cancel();
					break;
				case 1:
					rotateAnimB.cancel();
					break;
			}
		} else {
			trackPlayers[item].start();
			buttonPlay.setImageResource(R.drawable.s_pause);
			switch (item) {
				case 0:
					record1Image.startAnimation(rotateAnimA);
					break;
				case 1:
					record2Image.startAnimation(rotateAnimB);
					break;
			}
		}
	}

	/**
	 * Each entry is set to null right after release, so a second pass, such as init after
	 * onDestroy, skips players already freed. If release throws, the entry is left as it was.
	 */
	private void releaseMP() {
		for (int i = 0; i < trackPlayers.length; i++) {
			if (trackPlayers[i] != null) {
				try {
					trackPlayers[i].release();
					trackPlayers[i] = null;
				} catch (Exception e) {
					e.printStackTrace();
                }
            }
        }
		if (introPlayer != null) {
			try {
				introPlayer.release();
				introPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
            }
		}
		for (int i = 0; i < loopPlayers.length; i++) {
			if (loopPlayers[i] != null) {
				try {
					loopPlayers[i].release();
					loopPlayers[i] = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void releaseMPLoops() {
		for (int i = 0; i < loopPlayers.length; i++) {
			if (loopPlayers[i] != null) {
				try {
					loopPlayers[i].release();
					loopPlayers[i] = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Applies the current level and crossfader bars to one deck with the same formula as
	 * cross_volume; called after a deck's player is replaced so the new player joins the existing
	 * mix.
	 */
	private void setCurrentVolume(int item) {
		float faderProgress = abVolumeBar.getProgress() / 100f; //Громкость Кроссфейдера
		float levelAtrack0 = (float) levelABar.getProgress() / maxVolume; //Громкость Уровня A
		float levelBtrack1 = (float) levelBBar.getProgress() / maxVolume; //Громкость Уровня B
		if (trackPlayers[item].isPlaying()) {
			trackPlayers[item].pause();
			switch (item) {
				case 0:
					trackPlayers[item].setVolume(levelAtrack0 * (1f - faderProgress), levelAtrack0 * (1f - faderProgress));
					break;
				case 1:
					trackPlayers[item].setVolume(levelBtrack1 * faderProgress, levelBtrack1 * faderProgress);
					break;
			}
			trackPlayers[item].start();
		} else {
			switch (item) {
				case 0:
					trackPlayers[item].setVolume(levelAtrack0 * (1f - faderProgress), levelAtrack0 * (1f - faderProgress));
					break;
				case 1:
					trackPlayers[item].setVolume(levelBtrack1 * faderProgress, levelBtrack1 * faderProgress);
					break;
			}
		}
	}
	
	/**
	 * Only builds and configures the interstitial; the caller loads it. After each close the
	 * listener requests the next ad, so one is usually ready for showAdmobInterstitial.
	 */
	private com.google.android.gms.ads.InterstitialAd showAdmobFullAd() {
		com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
				loadAdmobAd();
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when the ad is displayed.
			}
		});
		return interstitial;

	}
	
	private void showAdmobInterstitial() {
		// Does nothing unless an ad has finished loading, so a button press never waits on the
		// network.
		if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
			mInterstitialAdMob.show();
		}
	}

	private void showFBInterstitial() {
		if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
			interstitialAdFB.show();
		}
	}

	/**
	 * The id is the deck's play button, not the stop button, so the play icon can be reset. Only a
	 * playing deck is paused, rewound to 0 and has its platter stopped; a deck that is already
	 * paused keeps its position.
	 */
	private void stop(int id, int item) {
		ImageView buttonPlay = findViewById(id);
		if (trackPlayers[item].isPlaying()) {
			trackPlayers[item].pause();
			trackPlayers[item].seekTo(0);
			buttonPlay.setImageResource(R.drawable.s_play);
			switch (item) {
				case 0:
					rotateAnimA.cancel();
					break;
				case 1:
					rotateAnimB.cancel();
					break;
			}
		}
	}

	/**
	 * Restarts everything that is playing from position 0 at the same moment. It pauses and
	 * rewinds each playing deck and loop, remembers which ones were playing, then starts the loops
	 * and then the decks. Players that were idle stay idle and keep their position.
	 */
	private void sync() {
		int i;
		boolean[] recordNotPaused = new boolean[trackPlayers.length];
		boolean[] loopNotPaused = new boolean[loopPlayers.length];
		Arrays.fill(loopNotPaused, false);

		for (i = 0; i < trackPlayers.length; i++) {
			if (trackPlayers[i].isPlaying()) {
				trackPlayers[i].pause();
				trackPlayers[i].seekTo(0);
				recordNotPaused[i] = true;
			}
		}
        for (i = 0; i < loopPlayers.length; i++) {
            if (loopPlayers[i].isPlaying()) {
                loopPlayers[i].pause();
                loopPlayers[i].seekTo(0);
                loopNotPaused[i] = true;
            }
        }
        for (i = 0; i < loopPlayers.length; i++) {
            if (loopNotPaused[i]) {
                loopPlayers[i].start();
            }
        }
        for (i = 0; i < trackPlayers.length; i++) {
            if (recordNotPaused[i]) {
                trackPlayers[i].start();
            }
        }
	}

	public void clearPressed(View view) {
	}

	/**
	 * Opens the equalizer for deck A by passing that player's audio session id under a key
	 * prefixed with the static pack value; the equalizer screen must read the same key. Request
	 * code 1 is shared with the file picker, so onActivityResult tells them apart only by the data
	 * it receives.
	 */
	public void eqA(View view) {
		Intent intent = new Intent(this, EqualizerView.class);
		intent.putExtra(pack + "audioSessionId", trackPlayers[0].getAudioSessionId());
		awaitingResult = true;
		Log.d(LOG_TAG, "id = " + trackPlayers[0].getAudioSessionId());
		startActivityForResult(intent, 1);

	}

	public void eqB(View view) {
		Intent intent = new Intent(this, EqualizerView.class);
		intent.putExtra(pack + "audioSessionId", trackPlayers[1].getAudioSessionId());
		awaitingResult = true;
		Log.d(LOG_TAG, "id = " + trackPlayers[1].getAudioSessionId());
		startActivityForResult(intent, 1);
	}

	public void init() {
		// Hardware volume keys then adjust the music stream that every player here uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		releaseMP();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		record1Pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		record1Pool.setOnLoadCompleteListener(this);
		record2Pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		record2Pool.setOnLoadCompleteListener(this);
		fxPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		fxPool.setOnLoadCompleteListener(this);
		fxSoundId = fxPool.load(this, R.raw.fx1, 1);
		scratch3SoundId = record1Pool.load(this, R.raw.scratch3, 1);
		scratch4SoundId = record2Pool.load(this, R.raw.scratch4, 1);
		rotateAnimA = AnimationUtils.loadAnimation(this, R.anim.rotate);
		rotateAnimB = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// The intro player uses the first effect resource.
		introPlayer = MediaPlayer.create(this, fxRawIds[0]);
		fxNames = getResources().getStringArray(R.array.fx_array);
		musicNames = getResources().getStringArray(R.array.music_array);
		// maxVolume is the top of both level sliders and the divisor in every gain formula, so a
		// slider at its maximum gives full gain.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeScale = (maxVolume * 2)+1;
		Arrays.fill(loopPausedFlags, false);
		// Each deck starts on the beat whose index matches the deck, and both decks and all six
		// loops loop forever until paused.
		for (int item = 0; item < trackPlayers.length; item++) {
			trackPlayers[item] = MediaPlayer.create(this, recordBeatIds[item]);
			trackPlayers[item].setAudioStreamType(AudioManager.STREAM_MUSIC);
			trackPlayers[item].setLooping(true);
        }
		for (int i = 0; i < loopPlayers.length; i++) {
			loopPlayers[i] = MediaPlayer.create(this, loopIds[i]);
			loopPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
			loopPlayers[i].setLooping(true);
		}
		// Equalizer on deck A's session at priority 0. Its band count decides whether the
		// equalizer buttons are shown; for example, a device that reports 3 bands hides both
		// buttons.
		mEqualizer = new Equalizer(0, trackPlayers[0].getAudioSessionId());
		equalizerBandCount = mEqualizer.getNumberOfBands();
		Log.d(LOG_TAG, "mn " + equalizerBandCount);
		// Кнопки эквалайзера скрываются, если полос не 5
		if (equalizerBandCount != 5){
			ImageView btn_eqB = findViewById(R.id.btn_eqB);
			ImageView btn_eqA = findViewById(R.id.btn_eqA);
			btn_eqA.setVisibility(View.INVISIBLE);
			btn_eqB.setVisibility(View.INVISIBLE);
		}
		// Loop views and loopPlayers share an index, which onTouch relies on when mapping a
		// pressed view to its player.
		for (int item = 0; item < loopButtons.length; item++) {
			loopButtons[item] = findViewById(loopViewIds[item]);
			loopButtons[item].setOnTouchListener(this);
		}

		fxLeftButton = findViewById(R.id.iv_fx_left);
		fxRightButton = findViewById(R.id.iv_fx_right);
		loadButtonA = findViewById(R.id.iv_loadA);
		loadButtonB = findViewById(R.id.iv_loadB);
		playButtonA = findViewById(R.id.iv_playA);
		playButtonB = findViewById(R.id.iv_playB);
		stopButtonA = findViewById(R.id.iv_stopA);
		stopButtonB = findViewById(R.id.iv_stopB);
		record1Image = findViewById(R.id.iv_record1);
		record2Image = findViewById(R.id.iv_record2);
		fxButton = findViewById(R.id.btn_fx);
		syncButton = findViewById(R.id.btn_sync);
		fxLeftButton.setOnTouchListener(this);
		fxRightButton.setOnTouchListener(this);
		loadButtonA.setOnTouchListener(this);
		loadButtonB.setOnTouchListener(this);
		playButtonA.setOnTouchListener(this);
		playButtonB.setOnTouchListener(this);
		stopButtonA.setOnTouchListener(this);
		stopButtonB.setOnTouchListener(this);
		record1Image.setOnTouchListener(this);
		record2Image.setOnTouchListener(this);
		fxButton.setOnTouchListener(this);
		syncButton.setOnTouchListener(this);
		abVolumeBar = findViewById(R.id.sb_AB_volume);
		levelABar = findViewById(R.id.sb_levelA_volume);
		levelBBar = findViewById(R.id.sb_levelB_volume);
		pitchBar = findViewById(R.id.sb_pitch_fx);

		// Level sliders run from 0 to maxVolume and the crossfader from 0 to 100. The start values
		// cast down: with maxVolume 15, A starts at (int) 12.75 = 12 and B at (int) 2.25 = 2. The
		// crossfader starts at 50, an even split.
		levelABar.setMax(maxVolume);
		levelBBar.setMax(maxVolume);
		abVolumeBar.setMax(100);
		abVolumeBar.setProgress(50);
		levelABar.setProgress((int) (maxVolume * 0.85f));
		levelBBar.setProgress((int) (maxVolume * 0.15f));

		// Listeners are attached after the starting positions are set, and setCurrentVolume then
		// applies those positions to both decks once.
		abVolumeBar.setOnSeekBarChangeListener(this);
		levelABar.setOnSeekBarChangeListener(this);
		levelBBar.setOnSeekBarChangeListener(this);
		pitchBar.setOnSeekBarChangeListener(this);

		setCurrentVolume(0);
		setCurrentVolume(1);
		Arrays.fill(trackPausedFlags, false);
		backLayout = findViewById(R.id.back_layout);
		for (int i = 0; i < recordImages.length; i++) {
			recordImages[i] = findViewById(recordViewIds[i]);
		}
	}

	public void linePressed(View view) {
		addLineRenderer(1);
		addLineRenderer(2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			awaitingResult = false;
		} else {
			awaitingResult = false;
			url = data.getStringExtra("url");
			boolean currentPlaying = trackPlayers[pendingTrack].isPlaying();
			MediaPlayer oldPlayer = trackPlayers[pendingTrack];
			boolean prepared = false;
			trackPlayers[pendingTrack] = new MediaPlayer();
			try {
				trackPlayers[pendingTrack].setDataSource(url);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			trackPlayers[pendingTrack].setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				trackPlayers[pendingTrack].prepare();
				prepared = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A file that cannot be opened or prepared leaves the deck with its old player.
			if (!prepared) {
				trackPlayers[pendingTrack].release();
				trackPlayers[pendingTrack] = oldPlayer;
				return;
			}
			MPrelease(oldPlayer);
			trackPlayers[pendingTrack].setLooping(true);
			setCurrentVolume(pendingTrack);
			if (currentPlaying) {
				trackPlayers[pendingTrack].start();
			}
		}
	}
	 
	@Override
	public void onBackPressed() {
		// Closes the mixer right away with RESULT_CANCELED, without showing the exit dialog.
		setResult(RESULT_CANCELED);
		finish();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, and init must follow
        // setContentView because it looks up views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_dj_mixer);

		// The AdMob interstitial is built and its first load requested before the audio setup.
		mInterstitialAdMob = showAdmobFullAd();
		loadAdmobAd();
		init();
    }

    @Override
	protected void onDestroy() {
		// Players, sound pools and the equalizer are released before the activity is torn down.
		releaseMP();
		record1Pool.release();
		record2Pool.release();
		fxPool.release();
		mEqualizer.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
        // Only players that are actually playing are paused and flagged, so onResume restarts just
        // those. While awaitingResult is true nothing is paused.
        for (int i = 0; i < trackPlayers.length; i++) {
            if (!awaitingResult) {
                if (trackPlayers[i].isPlaying()) {
                    trackPlayers[i].pause();
                    trackPausedFlags[i] = true;
                }
            }
        }
        for (int i = 0; i < loopPlayers.length; i++) {
            if (!awaitingResult) {
                if (loopPlayers[i].isPlaying()) {
                    loopPlayers[i].pause();
                    loopPausedFlags[i] = true;
                }
            }
        }
		super.onPause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
			case R.id.sb_AB_volume:
				cross_volume(progress);
				break;
			case R.id.sb_levelA_volume:
				level_volume(progress, 0);
				break;
			case R.id.sb_levelB_volume:
				level_volume(progress, 1);
				break;
			case R.id.sb_pitch_fx:
				fxPool.setRate(fxStreamId, progress * 2 / 100f);
				break;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
		loadFBInterstitialAd();
        // The posted runnable's run method has an empty body.
        handler.postDelayed(startupRunnable, 2000);
        for (int i = 0; i < trackPlayers.length; i++) {
            if (trackPausedFlags[i]) {
                trackPlayers[i].start();
                trackPausedFlags[i] = false;
            }
        }
        for (int i = 0; i < loopPlayers.length; i++) {
            if (loopPausedFlags[i]) {
                loopPlayers[i].start();
                loopPausedFlags[i] = false;
            }
        }
    }

    @Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < loopViewIds.length; i++) {
				if (view.getId() == loopViewIds[i]) {
					if (loopPlayers[i].isPlaying()) {
						loopButtons[i].setImageResource(R.drawable.btn_loop_off);
						if (loopPlayers[i].isPlaying()) {
							loopPlayers[i].pause();
							loopPlayers[i].seekTo(0);
						}
					} else {
						loopButtons[i].setImageResource(R.drawable.btn_loop_on);
						if (!loopPlayers[i].isPlaying()) {
							loopPlayers[i].start();
							showFBInterstitial();
						}
                    }
				}
			}
			switch (view.getId()) {
                case R.id.iv_fx_left:
                    // Stepping wraps at both ends: left from 0 goes to fxNames.length - 1, and
                    // right from the last goes to 0. fxIndex also indexes fxRawIds, so fx_array
                    // must not have more entries than fxRawIds.
                    if (fxIndex > 0) {
                        fxIndex--;
                    } else {
                        fxIndex = fxNames.length - 1;
                    }
                    fxButton.setText(fxNames[fxIndex]);
                    // Loading replaces fxSoundId, so the next press on the Fx button plays the
                    // newly selected sample; setRate retunes the stream last started.
                    fxSoundId = fxPool.load(this, fxRawIds[fxIndex], 1);
                    fxPool.setRate(fxStreamId, pitchBar.getProgress() * 2 / 100f);
                    break;
                case R.id.iv_fx_right:
                    if (fxIndex < fxNames.length - 1) {
                        fxIndex++;
                    } else {
                        fxIndex = 0;
                    }
                    fxButton.setText(fxNames[fxIndex]);
                    fxSoundId = fxPool.load(this, fxRawIds[fxIndex], 1);
                    fxPool.setRate(fxStreamId, pitchBar.getProgress() * 2 / 100f);
                    break;
                case R.id.btn_fx:
                    // The added 0.01 keeps the rate above zero when the pitch slider is at 0.
                    fxStreamId = fxPool.play(fxSoundId, 1f, 1f, 0, 0, pitchBar.getProgress() * 2 / 100f + 0.01f);
                    break;
                case R.id.btn_sync:
                    sync();
                    break;
                case R.id.iv_record1:
                    // A scratch sample only plays over a deck that is running.
                    if (trackPlayers[0].isPlaying()) {
                        record1Pool.play(scratch3SoundId, 1f, 1f, 0, 0, 1f);
                    }
                    break;
                case R.id.iv_record2:
                    if (trackPlayers[1].isPlaying()) {
                        record2Pool.play(scratch4SoundId, 1f, 1f, 0, 0, 1f);
                    }
                    break;
                case R.id.iv_loadA:
                    loadSD(0);
                    showAdmobInterstitial();
                    break;
                case R.id.iv_playA:
                    play(R.id.iv_playA, 0);
                    showAdmobInterstitial();
                    break;
                case R.id.iv_stopA:
                    stop(R.id.iv_playA, 0);
                    break;
                case R.id.iv_playB:
                    play(R.id.iv_playB, 1);
                    showAdmobInterstitial();
                    break;
                case R.id.iv_stopB:
                    stop(R.id.iv_playB, 1);
                    break;
                case R.id.iv_loadB:
                    loadSD(1);
                    showAdmobInterstitial();
                    break;
            }
        }
		return false;
	}

    /**
     * Handles both buttons of an exit confirmation dialog.
     */
    DialogInterface.OnClickListener exitClickListener = new ExitDialogListener();
}
