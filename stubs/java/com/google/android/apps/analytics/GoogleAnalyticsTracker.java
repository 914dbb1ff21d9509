/*
 * Stand-in for the analytics library's tracker, which no served package has. It keeps events in
 * memory and writes them to the log when dispatched; nothing goes over the network.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class GoogleAnalyticsTracker
{
	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;

	private final ArrayList<String> events = new ArrayList<String>();
	private String account;

	/** The one tracker. */
	public static synchronized GoogleAnalyticsTracker getInstance()
	{
		if (instance == null)
		{
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	/** Starts a session for the account. */
	public synchronized void startNewSession(String account, Context context)
	{
		// The context is ignored here; the real tracker uses it to store events on the device.
		this.account = account;
	}

	/** Queues an event. */
	public synchronized void trackEvent(String category, String action, String label, int value)
	{
		events.add(category + ", " + action + ", " + label + ", " + value);
	}

	/** Dispatches the queued events to the log and empties the queue. */
	public synchronized void dispatch()
	{
		for (String event : events)
		{
			Log.i(TAG, "event for " + account + ": " + event);
		}
		events.clear();
	}

	/** Stops the session. */
	public synchronized void stopSession()
	{
		account = null;
	}
}
