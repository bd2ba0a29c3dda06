/*
 * Defers a touch: execute passes the stored MotionEvent to the onTouch handler of the wrapper's
 * owner.
 */
package com.appsee;

class TouchEventTask implements Task {
	final WindowCallbackWrapper owner;
	final android.view.MotionEvent event;

	TouchEventTask( WindowCallbackWrapper owner, android.view.MotionEvent event ) {
		this.owner = owner;
		this.event = event;
	}

	@Override
	public void execute() throws Exception {
		owner.owner.onTouch( event );
	}
}
