/*
 * Tests the full-version activity's own behaviour, each starting from ShellTest.launch: the demo
 * save is copied in only when the activity has none of its own, first-run reports appear only on
 * the first start, and key and touch input reach the renderer's queue and flags. They also cover
 * the thread check, the reported language and the bucketing of performance scores. Results are
 * read from files, from the log through ShellTest.logged, and from the renderer's public fields.
 */
package com.elnevel.worldofgoo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnevel.worldofgoofull.WorldOfGooFull;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** The activity's own jobs: save migration, first run, input, platform facts and analytics. */
public class ActivityJobsTest extends ShellTest
{
	@Test
	public void demoSaveIsCopiedInOnceAndNeverOverwritesTheOwnSave() throws Exception
	{
		// The activity keeps its save as pers2.dat in the application's files directory.
		File ownSave = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pers2.dat");
		// The demo save is placed at the same path with the full version's package name swapped
		// for the demo's, which is where launch finds and copies it.
		File demoSave = new File(ownSave.getPath().replace("worldofgoofull", "worldofgoodemo"));
		// Files.write does not create parent directories, so the demo's directory is made first.
		demoSave.getParentFile().mkdirs();
		Files.write(demoSave.toPath(), new byte[] { 1, 2, 3 });

		launch();
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(ownSave.toPath()));

		// With a save of its own present, a second launch must keep it, even though the demo save
		// still holds different bytes.
		Files.write(ownSave.toPath(), new byte[] { 7 });
		launch();
		assertArrayEquals(new byte[] { 7 }, Files.readAllBytes(ownSave.toPath()));
	}

	@Test
	public void laterStartsReportNoFreshInstall()
	{
		// The first start runs to the end and its log is cleared, so the checks below see only the
		// second start.
		launch().pause().stop().destroy();
		ShadowLog.clear();

		launch();
		// Both events are logged on the first start, as LaunchTest checks, and never again.
		assertFalse(logged("FreshInstall"));
		assertFalse(logged("Resolution"));
	}

	@Test
	public void backAndMenuReachTheRendererOnceAndSearchIsSwallowed()
	{
		WorldOfGooFull activity = launch().get();
		DemoRenderer renderer = gameView(activity).mRenderer;

		// A repeat count of 1 marks a held key, so menu is not handled and neither key sets a
		// renderer flag.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, repeat(KeyEvent.KEYCODE_MENU, 1)));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, repeat(KeyEvent.KEYCODE_BACK, 1));
		assertFalse(renderer.mBackPressed || renderer.mMenuPressed);

		// A fresh press returns true and sets the flag; both flags stay set because no frame has
		// been drawn to consume them.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, repeat(KeyEvent.KEYCODE_BACK, 0)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, repeat(KeyEvent.KEYCODE_MENU, 0)));
		assertTrue(renderer.mBackPressed && renderer.mMenuPressed);

		// Search is consumed without reaching the renderer; keys the activity doesn't handle
		// return false.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, repeat(KeyEvent.KEYCODE_SEARCH, 0)));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, repeat(KeyEvent.KEYCODE_A, 0)));
	}

	@Test
	public void touchesAreQueuedAsCopiesAndTheNextFrameTakesThemWithTheKeys()
	{
		WorldOfGooFull activity = launch().get();
		DemoRenderer renderer = gameView(activity).mRenderer;
		// An ACTION_DOWN at x 10, y 20, with both times 0 and no meta state.
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0);

		assertTrue(activity.onTouchEvent(touch));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, repeat(KeyEvent.KEYCODE_BACK, 0));
		assertEquals(1, renderer.mTouchEventList.size());
		MotionEvent queued = renderer.mTouchEventList.get(0);
		// The queue holds a copy, because onDrawFrame recycles each queued event after passing it
		// on and must not recycle the caller's event.
		assertNotSame(touch, queued);
		assertEquals(10f, queued.getX(), 0f);

		// onDrawFrame never touches its GL argument, so null will do; it empties the queue and
		// reads and clears both key flags.
		renderer.onDrawFrame(null);
		assertTrue(renderer.mTouchEventList.isEmpty());
		// The back press from above was consumed by this frame.
		assertFalse(renderer.mBackPressed);
	}

	@Test
	public void glThreadIsTheOneThatCreatedTheSurface() throws Exception
	{
		final WorldOfGooFull activity = launch().get();
		final boolean[] onGlThread = new boolean[1];
		Thread glThread = new Thread(() -> {
			// onSurfaceCreated marks the calling thread in the renderer's ThreadLocal, which
			// isGlThread reads.
			gameView(activity).mRenderer.onSurfaceCreated(null, null);
			onGlThread[0] = activity.isGlThread();
		});
		glThread.start();
		glThread.join();

		assertTrue(onGlThread[0]);
		// A ThreadLocal value is seen only by the thread that set it, so the test thread is not
		// the GL thread.
		assertFalse(activity.isGlThread());
	}

	@Test
	public void japaneseIsReportedAsJpAndOtherLanguagesPassThrough()
	{
		WorldOfGooFull activity = launch().get();
		// The default locale is process-wide, so it is restored for the tests that follow.
		Locale before = Locale.getDefault();
		try
		{
			Locale.setDefault(Locale.JAPAN);
			// Locale.JAPAN has the language code "ja", which the activity reports as "jp".
			assertEquals("jp", activity.getLanguage());
			Locale.setDefault(Locale.GERMANY);
			assertEquals("de", activity.getLanguage());
		}
		finally
		{
			Locale.setDefault(before);
		}
	}

	@Test
	public void performanceScoresAreBucketedAndDispatchedOnStop()
	{
		ActivityController<WorldOfGooFull> controller = launch();
		// The scores sit on the bucket edges: 19 falls in <20, 20 in <30, 30 in <50 and 50 in
		// >=50.
		for (int score : new int[] { 19, 20, 30, 50 })
		{
			controller.get().sendPerformanceData("level", score);
		}
		// Events are only queued until the tracker dispatches them.
		assertFalse(logged("Performance"));

		// Stopping dispatches the queue, and the tracker logs each event as category, action,
		// label and value joined by ", ".
		controller.pause().stop();
		for (String category : new String[] { "Performance<20:", "Performance<30:", "Performance<50:", "Performance>=50:" })
		{
			assertTrue(category, logged(category));
		}
		// The checked text runs from the >=50 category into the action that follows it.
		assertTrue(logged("Performance>=50:35, level:1, "));
	}

	private static KeyEvent repeat(int keyCode, int repeatCount)
	{
		// Down time and event time are both now; a repeat count of 0 is a fresh press.
		long now = SystemClock.uptimeMillis();
		return new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, repeatCount);
	}
}
