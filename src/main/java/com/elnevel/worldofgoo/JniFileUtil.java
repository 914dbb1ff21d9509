package com.elnevel.worldofgoo;

import android.content.res.AssetManager;

/**
 * Gives the native engine and the sound effects the activity's assets.
 */
public class JniFileUtil
{
	/**
	 * Static, so the manager of the last instance built is the one used.
	 */
	public static AssetManager assetManager = null;

	public JniFileUtil(AssetManager assetMgr)
	{
		assetManager = assetMgr;
	}
}
