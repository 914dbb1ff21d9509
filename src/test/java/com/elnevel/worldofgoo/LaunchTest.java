/*
 * Launches the full-version activity as the launcher does and checks its first start: game view,
 * sensor landscape, audio manager, low-profile system UI and the first-run log lines.
 */
package com.elnevel.worldofgoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.elnevel.worldofgoofull.WorldOfGooFull;

import org.junit.Test;

/** Starts the program as the launcher does: the full-version activity, created, started and resumed. */
public class LaunchTest extends ShellTest
{
	@Test
	public void startShowsTheGameInLandscapeWithAudioAndReportsTheFreshInstall()
	{
		WorldOfGooFull activity = launch().get();

		View content = gameView(activity);
		assertNotNull(content);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertNotNull(activity.mAudioManager);
		// Only the low-profile bit is tested; other visibility flags may also be set.
		assertTrue((content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0);
		assertTrue(logged("FreshInstall"));
		assertTrue(logged("Resolution, o:"));
	}
}
