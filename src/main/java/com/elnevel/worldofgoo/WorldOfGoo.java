/*
 * Runs a native game inside an Android activity: each lifecycle callback is passed on to native
 * code, and a GL surface view is built after native setup. Key and touch input reach the game
 * through that view's renderer. The audio manager is kept across configuration changes. Flags
 * shared between callbacks (paused, windowFocused, configChanging) decide when audio resumes and
 * whether it is shut down on destroy. Subclasses set trialMode before onCreate runs, and analytics
 * events are sent at start and from performance reports.
 */
package com.elnevel.worldofgoo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class WorldOfGoo extends Activity
{
	public JniFileUtil jniFileUtil = null;
	private boolean configChanging = false;

	private PlatformHelper platformHelper = null;
	public AudioManager mAudioManager = null;

	private boolean windowFocused = false;
	private boolean paused = true;

	protected boolean trialMode = true;
	private boolean firstRun = false;
	private boolean galaxyS2 = false;

	/**
	 * createNewFile returns true only when the marker file did not exist yet, so firstRun is true
	 * just once for this storage; any exception leaves it false.
	 */
	protected final void checkFirstRun()
	{
		firstRun = false;
		try
		{
			String fileName = getInternalStoragePath() + "/firstRun";
			firstRun = new File(fileName).createNewFile();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Loads the native library when the class is initialised, before any native method below can
	 * be called.
	 */
	static
	{
		System.loadLibrary("worldofgoo");
	}

	public String getApkPath()
	{
		return getApplicationInfo().sourceDir;
	}

	public String getInternalStoragePath()
	{
		return getFilesDir().getAbsolutePath();
	}

	/**
	 * Returns the default locale's language code, with the Japanese code replaced by "jp"; on any
	 * exception it returns an empty string.
	 */
	public String getLanguage()
	{
		String language;
		try
		{
			language = Locale.getDefault().getLanguage();

			Log.i("WorldOfGoo", "Language = " + language);
			if (language.equals(Locale.JAPANESE.getLanguage()))
			{
				language = "jp";
			}
		}
		catch (Exception e)
		{
			language = "";
		}
		return language;
	}

	public static void LogMemoryStatus(String message)
	{
		Log.i("WorldOfGoo", "(" + message + ") Native Allocated/Free/Total: " + Debug.getNativeHeapAllocatedSize()
				+ "/" + Debug.getNativeHeapFreeSize() + "/" + Debug.getNativeHeapSize());
		Runtime runtime = Runtime.getRuntime();
		Log.i("WorldOfGoo", "(" + message + ") Runtime max/total: " + runtime.maxMemory() + "/" + runtime.totalMemory());
	}

	private GoogleAnalyticsTracker analyticsTracker;

	@Override
	protected void onStart()
	{
		//
		// Start google analytics.
		//
		try
		{
			this.analyticsTracker = GoogleAnalyticsTracker.getInstance();
			this.analyticsTracker.startNewSession("UA-XXXXXXXX-X",getApplication());
			final String category = getClass().getName() + ":"
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

			// These events read screen sizes from glSurfaceView, which onCreate has already set.
			// Clearing firstRun keeps a later onStart from sending them again.
			if (firstRun)
			{
				firstRun = false;
				String label = Build.DEVICE + ":" + Build.MODEL + ":" + Build.MANUFACTURER + ":" + Build.PRODUCT + ":"
						+ Build.BRAND;
				analyticsTracker.trackEvent("FreshInstall", category, label, 1);
				String resolution = "o:" + glSurfaceView.mOrigScreenWidth + "x" + glSurfaceView.mOrigScreenHeight + " n:"
						+ glSurfaceView.mNewScreenWidth + "x" + glSurfaceView.mNewScreenHeight;
				// Only heights are compared, so a change in width alone reports 0.
				final boolean resChanged = glSurfaceView.mOrigScreenHeight != glSurfaceView.mNewScreenHeight;
				analyticsTracker.trackEvent("Resolution", resolution, label, resChanged ? 1 : 0);
			}
			this.analyticsTracker.dispatch();
		}
		catch (Exception ex)
		{
			Log.e("WorldOfGoo", "Exception in analytics: " + Log.getStackTraceString(ex));
		}

		Log.i("WorldOfGoo", "LC OnStart");
		super.onStart();
		platformHelper.onStart(glSurfaceView);

		nativeOnStart();

	}

	@Override
	protected void onResume()
	{

		Log.i("WorldOfGoo", "LC OnResume");
		paused = false;
		super.onResume();
		glSurfaceView.onResume();
		nativeOnResume();

		mAudioManager.onResume();
		// Audio resumes here only if the window already has focus; otherwise onWindowFocusChanged
		// resumes it once focus arrives.
		if (windowFocused)
		{
			mAudioManager.resumeAudio();
		}

		glSurfaceView.isScreenResAltered();

		if (galaxyS2)
		{
			Log.i("WorldOfGoo", "Detected Samsung Galaxy S-2");
		}
	}

	@Override
	protected void onStop()
	{
		Log.i("WorldOfGoo", "LC OnStop");
		
		super.onStop();
		
		nativeOnStop();
		
		this.analyticsTracker.dispatch();
		this.analyticsTracker.stopSession();
	}

	@Override
	protected void onPause()
	{
		paused = true;
		Log.i("WorldOfGoo", "LC OnPause");
		nativeOnPause();
		super.onPause();
		glSurfaceView.onPause();
		mAudioManager.onPause();
	}

	public boolean isGlThread()
	{
		return glSurfaceView != null && glSurfaceView.mRenderer.mIsGraphicsThread.get() != null;
	}

	public boolean isLargeScreen()
	{
		return largeScreen;
	}

	private boolean largeScreen;

	@Override
	protected void onCreate(Bundle icicle)
	{
		// A non-null retained instance means the activity is being recreated after a configuration
		// change, so the existing audio manager is reused rather than created and initialised
		// again.
		mAudioManager = (AudioManager) getLastNonConfigurationInstance();
		Log.i("WorldOfGoo", "LC OnCreate; mConfigSwitch = " + ((mAudioManager == null) ? "false" : "true"));

		// Orientation is requested before super.onCreate. Older platforms get fixed landscape;
		// newer ones may flip between both landscape directions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		platformHelper = PlatformHelper.newInstance();

		super.onCreate(icicle);

		jniFileUtil = new JniFileUtil(getAssets());

		if (mAudioManager == null)
		{
			mAudioManager = new AudioManager(this.getAssets(), getApkPath());
			mAudioManager.init();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Physical size in inches is pixels divided by dots per inch. For example, 1280 px at 160
		// xdpi is 8 inches, and both sides must exceed 4 inches for a large screen.
		float width = ((float) metrics.widthPixels) / metrics.xdpi;
		float height = ((float) metrics.heightPixels) / metrics.ydpi;

		largeScreen = (width > 4 && height > 4);
		
		mOpenFeintMgr = new OpenFeintMgr(this);
		
		galaxyS2 = Build.DEVICE.equals("GT-I9100");

		LogMemoryStatus("Before nativeOnCreate");
		
		boolean seenBefore = getLastNonConfigurationInstance() != null;
		// Native setup runs before the surface view is built because its result, whether an upsell
		// was requested, is passed to the view's constructor.
		boolean requestedUpsell = nativeOnCreate(seenBefore, trialMode, galaxyS2);
		LogMemoryStatus("After nativeOnCreate");

		glSurfaceView = new DemoGLSurfaceView(this, requestedUpsell);
		setContentView(glSurfaceView);

		configChanging = false;
	}

	private DemoGLSurfaceView glSurfaceView = null;

	@Override
	protected void onDestroy()
	{
		Log.i("WorldOfGoo", "LC OnDestroy; mConfigSwith = " + configChanging);

		// When configChanging is true, onRetainNonConfigurationInstance has handed the audio
		// manager to the next instance, so it must keep running.
		nativeOnDestroy(configChanging);
		
		// dont stop the music!
		if (!configChanging)
		{
		  mAudioManager.shutdown();
		  mAudioManager = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;

		// Only the first press of back or menu goes to the renderer; held repeats fall through to
		// the default handling. Search is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			result = true;
			glSurfaceView.mRenderer.setBackPressed();
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0)
		{
			result = true;
			glSurfaceView.mRenderer.setMenuPressed();
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private native boolean nativeOnCreate(boolean seenBefore, boolean trialMode, boolean galaxyS2);

	private static native void nativeOnStart();

	private static native void nativeOnResume();

	private static native void nativeOnPause();

	private static native void nativeOnStop();

	private static native void nativeOnDestroy(boolean configChange);

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		Log.i("WorldOfGoo", "LC onRetainNonConfigurationInstance");
		// Marks the coming destroy as a configuration change so onDestroy keeps audio running, and
		// returns the manager for the next onCreate to pick up.
		configChanging = true;
		return mAudioManager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (glSurfaceView != null && glSurfaceView.mRenderer != null && glSurfaceView.mRenderer.mTouchEventList != null)
		{
			// The event is copied with obtain because the framework may recycle the original after
			// dispatch. The list is locked because the renderer reads it on another thread.
			// Touches that arrive before the view exists are dropped but still reported as
			// handled.
			synchronized (glSurfaceView.mRenderer.mTouchEventList)
			{
				glSurfaceView.mRenderer.mTouchEventList.add(MotionEvent.obtain(event));
			}
		}

		return true;
	}

	public boolean isVBOSupported()
	{
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		windowFocused = hasFocus;
		// Audio resumes only when focus is gained and onResume has already cleared paused, so
		// whichever of the two arrives last starts it.
		if (windowFocused && !paused)
		{
			// Resume audio only if we weren't previously paused.
			mAudioManager.resumeAudio();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Copies in 1 KB chunks until the end of the stream. Failures are logged rather than thrown,
	 * so the caller cannot tell whether the copy happened.
	 */
	protected static void copyFile(String fromPath, String toPath)
	{
		try
		{
			File fromFile = new File(fromPath);

			File toFile = new File(toPath);

			try (InputStream in = new FileInputStream(fromFile);
				OutputStream out = new FileOutputStream(toFile))
			{
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0)
				{
					out.write(buf, 0, len);
				}
			}

			Log.d("WorldOfGoo", "copied '" + fromPath + "' to '" + toPath + "'.");
		}
		catch (FileNotFoundException ex)
		{
			Log.e("WorldOfGoo", ex.getMessage() + " in the specified directory.");
		}
		catch (IOException e)
		{
			Log.e("WorldOfGoo", e.getMessage());
		}
	}

	public void playTrailer()
	{
	}

	public void upSell()
	{

	}

	public void sendPerformanceData(String path, int score)
	{
		try
		{
			final String category;
			// Sorts the score into ranges. For example, a score of 25 gives "Performance<30",
			// which then becomes "Performance<30:" followed by the platform API level.
			if (score < 20)
				category = "Performance" + "<20";
			else if (score < 30)
				category = "Performance" + "<30";
			else if (score < 50)
				category = "Performance" + "<50";
			else
				category = "Performance" + ">=50";
			
			final String category2 = category + ":" + Build.VERSION.SDK_INT;

			final String label = Build.DEVICE + ":" + Build.MODEL + ":" + Build.MANUFACTURER + ":" + Build.PRODUCT
					+ ":" + Build.BRAND;
			final String label2 = path + ":" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

			this.analyticsTracker.trackEvent(category2, label2, label, score);
		}
		catch (Exception ex)
		{
			Log.e("WorldOfGoo", "Exception in analytics: " + Log.getStackTraceString(ex));
		}
	}

	public OpenFeintMgr mOpenFeintMgr;
	
}
