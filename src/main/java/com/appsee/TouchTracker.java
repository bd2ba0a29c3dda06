/*
 * Remembers where and when each pointer went down, keyed by pointer id, and forwards that
 * pointer's release event to the listener if it stayed nearly still long enough. handleMotion
 * routes down events to recordDown and up events to checkTap, and always returns false.
 */
package com.appsee;

import android.view.MotionEvent;

import java.util.HashMap;

class TouchTracker {
	private HashMap<Integer, TimedPoint> touchPoints = new HashMap<Integer, TimedPoint>();
	int tapSlop = 30;
	short tapTimeout = 1500;
	private TouchListener listener;

	public TouchTracker(TouchListener listener2) {
		listener = listener2;
	}

	public boolean handleMotion(MotionEvent e) {
		int index = e.getActionIndex();
		int id = e.getPointerId(index);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			recordDown(id, e.getX(index), e.getY(index), e.getEventTime());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			checkTap(id, e.getX(index), e.getY(index), e.getEventTime(), e);
			break;
		}
		return false;
	}

	/**
	 * Dispatches when both axis offsets, converted by DeviceInfo.toDp, are under tapSlop (30) and
	 * the hold lasted at least tapTimeout (1500 ms of event time); a down at 1000 and an up at
	 * 2600 pass the time test.
	 */
	private void checkTap(int id, float x, float y, long eventTime, MotionEvent motionEvent) {
		TimedPoint started = touchPoints.get(id);
		if (listener != null && started != null &&
			DeviceInfo.toDp(Math.abs(x - started.x)) < tapSlop &&
			DeviceInfo.toDp(Math.abs(y - started.y)) < tapSlop &&
			eventTime - started.timestamp >= tapTimeout)
		{
			listener.dispatchTouch(motionEvent);
		}
	}
	
	/**
	 * A new down for the same pointer id overwrites the earlier entry.
	 */
	private void recordDown(int id, float x, float y, long eventTime) {
		touchPoints.put(id, new TimedPoint(this, x, y, eventTime));
	}

	/**
	 * Uses the same alternating scheme as ScreenReporter.xorDecode, but with 14 on the last
	 * character and 64 on the one before it.
	 */
	public static String xorDecode(String encoded) {
		int aChar = encoded.length();
		char[] ret = new char[aChar];
		while(--aChar >= 0) {
			char c = encoded.charAt(aChar);
			ret[aChar] = (char)(c ^ 14);
			if(--aChar < 0) {
				break;
			}
			c = encoded.charAt(aChar);
			ret[aChar] = (char)(c ^ 64);
		}
		return new String(ret);
	}	
}
