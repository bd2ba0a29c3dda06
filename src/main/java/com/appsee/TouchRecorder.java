/*
 * Turns MotionEvents into EventRecords for the session. Each pointer id gets a slot number on DOWN
 * that its MOVE and UP records reuse. Coordinates are moved to screen space and rotated before
 * being stored in touchHistory under that list's lock. Handled events also have their slot list
 * stored under the event's hashCode and are passed to GestureTracker. drainTouches with reset, and
 * clear, empty both the history and that map.
 */
package com.appsee;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TouchRecorder {
	/**
	 * A move less than 120 ms after the previous recorded move is dropped: moves at 1000 and 1100
	 * ms keep only the first.
	 */
	private final int minMoveGapMs = 120;// min time between recorded move events
	private List<EventRecord> touchHistory;
	private final int recentMoveWindowMs = 500;// how recent a move counts as recent
	/**
	 * Counts up across presses and wraps to 1 after Short.MAX_VALUE, so 0 never names a live slot.
	 */
	private short lastSlot = 0;
	/**
	 * Slot per pointer id, indexed by id; ids 10 and up get -1 and are never recorded.
	 */
	private short[] pointerSlots = new short[ 10 ];
	private final Map<Integer, short[]> pointerIdsByEvent = new HashMap<Integer, short[]>();
	
	// Check if the last recorded touch is a move that happened recently
	boolean hasRecentMove() {
		synchronized( touchHistory ) {
			if (touchHistory.isEmpty()) return false;
			EventRecord lastEvent = touchHistory.get(touchHistory.size() - 1);
			if (lastEvent == null) return false;
			if (lastEvent.getKind() == TouchAction.MOVE) {
				// Recent means at most 500 ms: a move at 2000 ms is recent at 2500 but not at
				// 2501.
				long timeSince = SessionClock.getInstance().getElapsedTime() - lastEvent.getTime();
				if (timeSince <= recentMoveWindowMs) return true;
			}
			return false;
		}			
	}
	
	void onTouchEvent(MotionEvent ev, android.view.View view ) throws Exception {
		int action = ev.getActionMasked();
		short slot = 0;
		TouchAction kind = TouchAction.MOVE;
		// The acting pointer's position; MOVE replaces it per pointer below.
		short x = (short) ev.getX(ev.getActionIndex());
		short y = (short) ev.getY(ev.getActionIndex());
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			kind = TouchAction.MOVE;			
			short[] pointers = new short[ev.getPointerCount()];
			for (int i = 0; i < ev.getPointerCount(); i++) {
				slot = getSlot(ev.getPointerId(i));
				pointers[i] = slot;
				// Slot 0 (id never pressed) and -1 (id out of range) are skipped.
				if (slot > 0) {
					x = (short) ev.getX(i);
					y = (short) ev.getY(i);
					recordTouch(slot, x, y, kind, view);
				}
			}
			// Stored for every MOVE event, even when no pointer in it was recorded.
			rememberPointers( ev, pointers, view );
			
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			kind = TouchAction.DOWN;
			// Each press gets a new slot, so one finger gets a different slot on every touch.
			slot = allocateSlot(ev.getPointerId(ev.getActionIndex()));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			kind = TouchAction.UP;
			slot = getSlot(ev.getPointerId(ev.getActionIndex()));
			break;
		// Other actions, such as cancel, keep kind MOVE and record nothing below.
		default:
		}
		
		if( kind != TouchAction.MOVE && slot > 0 ) {
			recordTouch(slot, x, y, kind, view);
			rememberPointers( ev, new short[] { slot }, view );
		}
	}
	
	List<EventRecord> drainTouches( boolean reset ) {
		List<EventRecord> result = touchHistory;
		if (reset) {
			synchronized( touchHistory ) {
			// A reset returns a copy and clears the live list; without reset the live list itself
			// is returned.
			result = new ArrayList<EventRecord>(touchHistory);
			touchHistory.clear();
			}
			synchronized (pointerIdsByEvent) {
				pointerIdsByEvent.clear();
			}
		}
		return result;
	}
	
	private  TouchRecorder( ) {
		touchHistory = new ArrayList<EventRecord>();
	}
	private static TouchRecorder instance;
	public static synchronized TouchRecorder getInstance() {
		if( instance == null )
			instance = new TouchRecorder();
		return instance;
	}
	
	private void recordTouch(short slot, short x, short y, TouchAction kind, android.view.View view ) throws Exception {
		if( !SessionClock.getInstance().isStarted() || SessionClock.getInstance().getElapsedTime() == -1 )
			return;
		if( kind == TouchAction.DOWN || kind == TouchAction.UP )
			WindowTracker.getInstance().registerTreeListener();
		
		android.graphics.Rect viewRect = ViewUtils.getScreenRect( view ); 
		// Adding the view's screen origin makes the coordinates screen-relative; the compound add
		// narrows them back to short.
		x += viewRect.left;
		y += viewRect.top;
		android.graphics.Point point = ViewUtils.rotatePoint( new android.graphics.Point( x, y ) );
		// A running but paused recording only logs the touch.
		if( RecordingState.getInstance().isRunning() && RecordingState.getInstance().isPaused()) {
			Logger.logMessage(Logger.LEVEL_INFO, LogTag.decodeString("") );
		} else {
			EventRecord event = new EventRecord( slot, (short) point.x, (short) point.y, SessionClock.getInstance().getElapsedTime(), kind,
					KeyboardMonitor.getInstance().isKeyboardVisible() );
			synchronized (touchHistory) {
				if (kind == TouchAction.MOVE ) {
					// Skip moves that follow the previous move too closely
					EventRecord lastEvent = touchHistory.isEmpty() ? null : touchHistory.get( touchHistory.size() - 1 );
					if (lastEvent != null && lastEvent.getKind() == TouchAction.MOVE
							&& event.getTime() - lastEvent.getTime() < minMoveGapMs)
						return;
				}
				Logger.logFormatted(Logger.LEVEL_INFO, ScreenReporter.xorDecode(""),
						slot, x, y);
				touchHistory.add( event );
			}
		}
		
	}

	short[] getPointerIds( int eventHash ) {
		return pointerIdsByEvent.containsKey( eventHash) ? pointerIdsByEvent.get( eventHash ) : null;
	}

	void clear() {
		synchronized( touchHistory ) {
			touchHistory.clear();
		}
		synchronized( pointerIdsByEvent ) {
			pointerIdsByEvent.clear();
		}		
	}

	List<EventRecord> getTouches() {
		return touchHistory;
	}	

	private void rememberPointers(MotionEvent ev, short[] pointers, android.view.View view ) throws Exception {
		synchronized( pointerIdsByEvent ) {
			pointerIdsByEvent.put( ev.hashCode(), pointers );
		}
		// Process the event to see if it's an interesting gesture.  
		GestureTracker.getInstance().handleTouch(ev, view);

	}	

	private short allocateSlot(int id) {
		if (id >= pointerSlots.length)
			return -1;
		if (lastSlot == Short.MAX_VALUE)
			lastSlot = 0;
		lastSlot++;
		pointerSlots[id] = lastSlot;
		return lastSlot;
	}

	short getSlot(int id) {
		if (id >= pointerSlots.length)
			return -1;
		return pointerSlots[id];
	}
}
