/*
 * Tests the activity's AudioManager through the lifecycle and through the audio thread, which
 * loads and plays sounds from the apk's assets. Robolectric's media player is set up so each
 * player created is recorded in order and each data source read from the apk is named by that
 * asset's bytes. Most calls are queued for the audio thread, so results are polled with waitFor or
 * through the play helper. Level effects are checked on the SoundPool; unlock cues, music and
 * other sounds are checked as streams through their players' states, sources and volumes.
 */
package com.elnevel.worldofgoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.elnevel.worldofgoofull.WorldOfGooFull;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The engine's audio and its part of the lifecycle, through the activity's own AudioManager and
 * the sounds packed in the apk. The test stands in for the device's media decoder only.
 */
public class AudioManagerTest extends ShellTest
{
	/** Each test sound is a 60-byte WAV file. */
	private static final int SOUND_SIZE = 60;

	/**
	 * Players are created on the audio thread while the test reads the list, so it is
	 * synchronized.
	 */
	private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());
	private ActivityController<WorldOfGooFull> controller;
	private AudioManager audio;

	@Before
	public void startTheGameWithADecoder()
	{
		// A file descriptor's data source is named by the bytes that the player would decode.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			// The buffer is zero-filled, so the name is always SOUND_SIZE numbers long, matching
			// assetBytes.
			ByteBuffer bytes = ByteBuffer.allocate(SOUND_SIZE);
			try
			{
				// A positional read starts at the asset's offset within the apk without moving the
				// channel's own position.
				new FileInputStream(fd).getChannel().read(bytes, offset);
			}
			catch (IOException e)
			{
				// The lambda cannot throw a checked IOException, so it is wrapped.
				throw new IllegalStateException(e);
			}
			return Arrays.toString(bytes.array());
		});
		// Every source gets a 1000 ms duration and no preparation delay, so any asset can be
		// prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		// Players are recorded in creation order, which is what player(index) counts by.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The hooks are set before launch so players created during launch are recorded too.
		controller = launch();
		audio = controller.get().mAudioManager;
	}

	@Test
	public void configurationChangeKeepsTheAudioManagerPlayingAndRealDestroyShutsItDown() throws Exception
	{
		// Taken before recreate, so the check after destroy is on the original thread.
		Thread audioThread = ReflectionHelpers.getField(audio, "audioThread");

		// A configuration change keeps the same AudioManager, and it still plays afterwards.
		controller.recreate();
		assertSame(audio, controller.get().mAudioManager);
		play("music/theme.wav", false, 1f);
		assertEquals(State.STARTED, player(0).getState());

		controller.pause().stop().destroy();
		// A real destroy clears the field and ends the audio thread.
		assertNull(controller.get().mAudioManager);
		assertFalse(audioThread.isAlive());
	}

	@Test
	public void pauseHoldsTheAudioThreadUntilResume() throws Exception
	{
		final Thread audioThread = ReflectionHelpers.getField(audio, "audioThread");
		controller.windowFocusChanged(true);
		play("music/theme.wav", true, 1f);

		// Pausing parks the audio thread in WAITING and pauses the playing stream.
		controller.pause();
		waitFor(() -> audioThread.getState() == Thread.State.WAITING);
		assertEquals(State.PAUSED, player(0).getState());
		// A sound asked for while paused is returned at once, but the parked thread leaves it
		// without a stream.
		final AudioManager.Sound queued = audio.playSound("sounds/ballsHit.wav", false, 1f);
		assertEquals(Thread.State.WAITING, audioThread.getState());
		assertNull(queued.mStream);

		controller.resume();
		// Resuming wakes the thread, which starts the queued sound and restarts the paused theme.
		waitFor(() -> queued.mStream != null && player(0).getState() == State.STARTED);
	}

	@Test
	public void onlyLevelEffectsArePreloadedOnThePoolAndOtherSoundsStreamFromTheApk() throws Exception
	{
		// Both effects sit under sounds/, yet only ballsHit goes onto the pool; globberPop is left
		// out and streamed like the music.
		audio.loadSound("sounds/ballsHit.wav", false);
		audio.loadSound("sounds/balls_globberPop.wav", false);
		audio.loadSound("music/theme.wav", false);
		AudioManager.Sound effect = play("sounds/ballsHit.wav", false, 1f);
		AudioManager.Sound excluded = play("sounds/balls_globberPop.wav", false, 1f);
		AudioManager.Sound music = play("music/theme.wav", true, 0.5f);

		assertFalse(effect.isStream());
		assertTrue(logged("Playing soundpool sound sounds/ballsHit.wav"));
		assertTrue(excluded.isStream());
		assertNull(excluded.mSfx);
		assertTrue(music.isStream());

		// ballsHit uses the pool and creates no player, so globberPop is player 0 and the theme is
		// player 1.
		ShadowMediaPlayer player = player(1);
		assertEquals(State.STARTED, player.getState());
		// The stream's source is the theme's bytes read at its place in the apk.
		assertEquals(DataSource.toDataSource(assetBytes("music/theme.wav")), player.getDataSource());
		assertTrue(players.get(1).isLooping());
		assertEquals(0.5f, player.getLeftVolume(), 0f);
	}

	@Test
	public void unlockStreamsAreCuedAtLoadAndPlayFromTheCueOnce() throws Exception
	{
		// An unlock stream is prepared when loaded, so one player exists before anything plays.
		audio.loadSound("music/WoGCUnlocks.wav", false);
		assertEquals(1, players.size());
		assertEquals(State.PREPARED, player(0).getState());

		// The first play starts the prepared cue instead of making a player.
		play("music/WoGCUnlocks.wav", false, 1f);
		assertEquals(1, players.size());
		assertEquals(State.STARTED, player(0).getState());

		// The cue serves one play only; the next play makes a second player.
		play("music/WoGCUnlocks.wav", false, 1f);
		assertEquals(2, players.size());
	}

	@Test
	public void volumeAndStopReachThePlayingStreamAndItsApkFileIsClosed() throws Exception
	{
		final AudioManager.Sound sound = play("music/theme.wav", true, 1f);
		final ShadowMediaPlayer player = player(0);

		// Volume and stop are carried out on the audio thread, so each result is waited for.
		audio.setSoundVolume(sound, 0.25f);
		waitFor(() -> player.getLeftVolume() == 0.25f);
		audio.stopSound(sound);
		// END means the player has been released.
		waitFor(() -> player.getState() == State.END);
		assertFalse(sound.isPlaying());
		// The stream's input on the apk is closed along with the player.
		FileInputStream apk = ReflectionHelpers.getField(sound.mStream, "fileStream");
		assertFalse(apk.getFD().valid());
	}

	@Test
	public void stopAllSoundsStopsEveryStream() throws Exception
	{
		final AudioManager.Sound first = play("music/theme.wav", true, 1f);
		final AudioManager.Sound second = play("sounds/ballsHit.wav", true, 1f);

		audio.stopAllSounds();
		// A stream is marked stopped before its player is released, so the players are waited for.
		waitFor(() -> player(0).getState() == State.END && player(1).getState() == State.END);
		assertFalse(first.isPlaying());
		assertFalse(second.isPlaying());
	}

	@Test
	public void unloadedEffectsAndCuesAreDropped() throws Exception
	{
		// After unloading, the pool no longer holds ballsHit and the cue is released.
		audio.loadSound("sounds/ballsHit.wav", false);
		audio.loadSound("music/WoGCUnlocks.wav", false);
		audio.unloadSound("sounds/ballsHit.wav");
		audio.unloadSound("music/WoGCUnlocks.wav");

		// ballsHit now streams from the apk: player 0, the released cue, is END, and the stream is
		// player 1, making two players.
		assertTrue(play("sounds/ballsHit.wav", false, 1f).isStream());
		assertEquals(State.END, player(0).getState());
		assertEquals(2, players.size());
	}

	@Test
	public void newSoundPoolReturnsWithTheLevelEffectsReloadedIntoIt() throws Exception
	{
		audio.loadSound("sounds/ballsHit.wav", false);
		// The effect's pool is read before and after newSoundPool to see it move.
		AudioManager.Sfx effect = play("sounds/ballsHit.wav", false, 1f).mSfx;
		SoundPool before = ReflectionHelpers.getField(effect, "pool");

		audio.newSoundPool();
		SoundPool after = ReflectionHelpers.getField(effect, "pool");
		// The effect is moved onto the new pool, which is the audio thread's level pool.
		assertNotSame(before, after);
		assertSame(ReflectionHelpers.getField(ReflectionHelpers.getField(audio, "audioThread"), "mLevelSoundPool"), after);
	}

	@Test
	public void streamErrorAndCompletionReleaseThePlayer() throws Exception
	{
		// The theme streams as player 0; globberPop also streams, since it is never pooled, as
		// player 1.
		final AudioManager.Sound failing = play("music/theme.wav", false, 1f);
		final ShadowMediaPlayer failingPlayer = player(0);
		final AudioManager.Sound finishing = play("sounds/balls_globberPop.wav", false, 1f);
		final ShadowMediaPlayer finishingPlayer = player(1);

		// The stream's error callback is called directly and the other player's completion is
		// fired through its shadow.
		failing.mStream.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		finishingPlayer.invokeCompletionListener();
		waitFor(() -> failingPlayer.getState() == State.END && finishingPlayer.getState() == State.END);
		assertFalse(failing.isPlaying());
		assertFalse(finishing.isPlaying());
		// Neither path may throw on the audio thread.
		assertFalse(logged("Exception in Audio Thread"));
	}

	/** Plays a sound and waits until the audio thread has played it as a sound effect or started its stream. */
	private AudioManager.Sound play(String path, boolean loop, float volume) throws InterruptedException
	{
		final AudioManager.Sound sound = audio.playSound(path, loop, volume);
		// A pooled effect is done once mSfx is set; a stream only once its player has started.
		waitFor(() -> sound.mSfx != null || (sound.mStream != null && started(sound.mStream)));
		return sound;
	}

	private static boolean started(AudioManager.Stream stream)
	{
		// The field is null until the audio thread creates the player.
		MediaPlayer player = ReflectionHelpers.getField(stream, "player");
		return player != null && Shadows.shadowOf(player).getState() == State.STARTED;
	}

	private ShadowMediaPlayer player(int index)
	{
		// index counts players in creation order since the test began.
		return Shadows.shadowOf(players.get(index));
	}

	private static String assetBytes(String path) throws IOException
	{
		// The asset is read through the application's AssetManager, not the apk's file descriptor.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path))
		{
			byte[] bytes = new byte[SOUND_SIZE];
			// A short read fails here rather than being compared as padded zeros.
			assertEquals(SOUND_SIZE, in.read(bytes));
			return Arrays.toString(bytes);
		}
	}
}
