/*
 * Turns off trial mode in its constructor. Before the base onCreate runs, it records a first run
 * and, if pers2.dat is missing, copies it from the path naming "worldofgoodemo" instead of
 * "worldofgoofull".
 */
package com.elnevel.worldofgoofull;

import android.os.Bundle;

import com.elnevel.worldofgoo.WorldOfGoo;

import java.io.File;

public class WorldOfGooFull extends WorldOfGoo
{

	public WorldOfGooFull()
	{
		trialMode = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		checkFirstRun();

		// Demo -> Full migration.
		String pers2 = getInternalStoragePath() + "/pers2.dat";
		if (!new File(pers2).exists())
		{
			String fromPath = pers2.replace("worldofgoofull", "worldofgoodemo");
			if (new File(fromPath).exists())
			{
				copyFile(fromPath, pers2);
			}
		}

		super.onCreate(savedInstanceState);
	}
}
