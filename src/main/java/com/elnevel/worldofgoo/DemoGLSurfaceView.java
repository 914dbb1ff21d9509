package com.elnevel.worldofgoo;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * The game view: a GL surface drawn by the native engine through its renderer.
 */
public class DemoGLSurfaceView extends GLSurfaceView
{
	public int mOrigScreenWidth;
	public int mOrigScreenHeight;
	public int mNewScreenWidth;
	public int mNewScreenHeight;

	public DemoRenderer mRenderer;

	public DemoGLSurfaceView(final WorldOfGoo activity, boolean requestedUpsell)
	{
		super(activity);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mOrigScreenWidth = metrics.widthPixels;
		mOrigScreenHeight = metrics.heightPixels;
		// The surface is taken to fill the display until the renderer reports its real size.
		mNewScreenWidth = mOrigScreenWidth;
		mNewScreenHeight = mOrigScreenHeight;

		mRenderer = new DemoRenderer(this);
		// setRenderer may be called only once per view, and it starts the GL thread that calls the
		// renderer.
		setRenderer(mRenderer);

		if (requestedUpsell)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					activity.upSell();
				}
			});
		}
	}

	/**
	 * Compares the display size taken at construction with the last size the renderer reported,
	 * and logs both when they differ.
	 */
	public boolean isScreenResAltered()
	{
		boolean altered = mOrigScreenWidth != mNewScreenWidth || mOrigScreenHeight != mNewScreenHeight;
		if (altered)
		{
			Log.i("WorldOfGoo", "Screen resolution altered: o:" + mOrigScreenWidth + "x" + mOrigScreenHeight + " n:"
					+ mNewScreenWidth + "x" + mNewScreenHeight);
		}
		return altered;
	}
}
