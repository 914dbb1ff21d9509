/*
 * Base for the activity tests: runs them under Robolectric, launches the full-version activity,
 * finds its game view, searches the log, polls for the audio thread's work and destroys after each
 * test any activity still alive.
 */
package com.elnevel.worldofgoo;

import static org.junit.Assert.fail;

import android.view.ViewGroup;

import com.elnevel.worldofgoofull.WorldOfGooFull;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Launches the full-version activity as the launcher does, and destroys what a test left running. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTest
{
	/**
	 * Every launch is kept so destroyLaunched can tear it down after the test.
	 */
	private final List<ActivityController<WorldOfGooFull>> launched = new ArrayList<ActivityController<WorldOfGooFull>>();

	/** Creates, starts and resumes the activity. */
	protected ActivityController<WorldOfGooFull> launch()
	{
		// setup drives the activity through create, start and resume and makes it visible.
		ActivityController<WorldOfGooFull> controller = Robolectric.buildActivity(WorldOfGooFull.class).setup();
		launched.add(controller);
		return controller;
	}

	@After
	public void destroyLaunched()
	{
		for (ActivityController<WorldOfGooFull> controller : launched)
		{
			// Activities a test has destroyed itself are skipped.
			if (!controller.get().isDestroyed())
			{
				controller.destroy();
			}
		}
	}

	static DemoGLSurfaceView gameView(WorldOfGoo activity)
	{
		// The game view is the first child of the content frame.
		return (DemoGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static boolean logged(String text)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			// Log entries may have no message.
			if (item.msg != null && item.msg.contains(text))
			{
				return true;
			}
		}
		return false;
	}

	/** Waits, with a generous bound, for work that the audio thread does. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Ten seconds leaves room for a slow audio thread; fail throws and ends the loop.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > deadline)
			{
				fail("condition not met within 10 s");
			}
			Thread.sleep(10);
		}
	}
}
