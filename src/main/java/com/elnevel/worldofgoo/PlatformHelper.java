package com.elnevel.worldofgoo;

import android.os.Build;
import android.view.View;

/**
 * Platform-specific treatment of the game view.
 */
public class PlatformHelper
{
	/**
	 * Always a new helper; there is no shared instance.
	 */
	public static PlatformHelper newInstance()
	{
		return new PlatformHelper();
	}

	public void onStart(View view)
	{
		// System UI visibility flags exist from API 11 (Honeycomb) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// LaunchTest checks this flag on the game view after launch.
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}
}
