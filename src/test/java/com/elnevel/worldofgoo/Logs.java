package com.elnevel.worldofgoo;

import org.robolectric.shadows.ShadowLog;

/** What the program wrote to the log. */
final class Logs
{
	static boolean contains(String text)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			if (item.msg != null && item.msg.contains(text))
			{
				return true;
			}
		}
		return false;
	}
}
