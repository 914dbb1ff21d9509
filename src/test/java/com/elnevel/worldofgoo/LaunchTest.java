package com.elnevel.worldofgoo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.elnevel.worldofgoofull.WorldOfGooFull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the program as the launcher does: the full-version activity, created, started and resumed. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void startShowsTheGameInLandscapeWithAudioAndReportsTheFreshInstall()
	{
		ActivityController<WorldOfGooFull> controller = Robolectric.buildActivity(WorldOfGooFull.class).setup();
		WorldOfGooFull activity = controller.get();

		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof DemoGLSurfaceView);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertNotNull(activity.mAudioManager);
		assertTrue((content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0);
		assertTrue(Logs.contains("FreshInstall"));

		controller.pause().stop().destroy();
	}
}
