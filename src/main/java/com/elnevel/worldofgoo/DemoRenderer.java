package com.elnevel.worldofgoo;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the native engine on the GL thread: creation, resizing and one frame per draw, with the
 * input that the activity queued since the last frame.
 */
public class DemoRenderer implements GLSurfaceView.Renderer
{
	/** Set only on the thread that created the surface. */
	public final ThreadLocal<Boolean> mIsGraphicsThread = new ThreadLocal<Boolean>();
	/** Filled by the activity on the UI thread; guarded by its own lock. */
	public final ArrayList<MotionEvent> mTouchEventList = new ArrayList<MotionEvent>();

	private final DemoGLSurfaceView view;
	boolean mBackPressed = false;
	boolean mMenuPressed = false;

	public DemoRenderer(DemoGLSurfaceView view)
	{
		this.view = view;
	}

	public synchronized void setBackPressed()
	{
		mBackPressed = true;
	}

	public synchronized void setMenuPressed()
	{
		mMenuPressed = true;
	}

	/**
	 * This runs again whenever the GL context is recreated, and each time it marks the calling
	 * thread and reinitialises the engine.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		mIsGraphicsThread.set(Boolean.TRUE);
		nativeInit();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Recorded on the GL thread for isScreenResAltered on the view.
		view.mNewScreenWidth = width;
		view.mNewScreenHeight = height;
		nativeResize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		ArrayList<MotionEvent> events;
		// The queue is copied and cleared under its lock, so the UI thread is not held while the
		// engine handles the touches.
		synchronized (mTouchEventList)
		{
			events = new ArrayList<MotionEvent>(mTouchEventList);
			mTouchEventList.clear();
		}
		for (MotionEvent event : events)
		{
			nativeTouchEvent(event.getAction(), event.getX(), event.getY());
			// Each queued event is a copy that the renderer owns, so it is recycled once the
			// engine has it.
			event.recycle();
		}

		boolean backPressed;
		boolean menuPressed;
		// Presses since the last frame are taken and cleared together, so each reaches the engine
		// in one frame only; several presses between frames count as one.
		synchronized (this)
		{
			backPressed = mBackPressed;
			menuPressed = mMenuPressed;
			mBackPressed = false;
			mMenuPressed = false;
		}
		nativeRender(backPressed, menuPressed);
	}

	private static native void nativeInit();

	private static native void nativeResize(int width, int height);

	private static native void nativeTouchEvent(int action, float x, float y);

	private static native void nativeRender(boolean backPressed, boolean menuPressed);
}
