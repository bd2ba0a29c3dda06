/*
 * Task that ends the current tap in GestureTracker when the captured event is ACTION_UP and the
 * condition flag is false; otherwise it does nothing.
 */
package com.appsee;

import android.view.MotionEvent;

class TouchUpTask implements Task {
	final WindowCallbackWrapper target;
	final boolean condition;
	final MotionEvent event;

	TouchUpTask(WindowCallbackWrapper target, boolean condition, MotionEvent event) {
		this.target = target;
		this.condition = condition;
		this.event = event;
	}

	@Override
	public void execute() throws Exception {
		// getActionMasked drops the pointer index bits, so the comparison also matches up events
		// from multi-touch gestures.
		if (!condition && event.getActionMasked() == MotionEvent.ACTION_UP)
			GestureTracker.getInstance().endTap(event);
	}
}
