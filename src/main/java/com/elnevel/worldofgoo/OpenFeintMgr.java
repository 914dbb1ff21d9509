package com.elnevel.worldofgoo;

/**
 * Holds the activity for the social gaming service, which is not part of this shell.
 */
public class OpenFeintMgr
{
	private final WorldOfGoo activity;

	/**
	 * Only stores the activity; it starts nothing.
	 */
	public OpenFeintMgr(WorldOfGoo activity)
	{
		this.activity = activity;
	}
}
