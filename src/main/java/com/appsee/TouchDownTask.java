/*
 * Handles only ACTION_DOWN events. If the interceptor's view is still available, the event goes
 * first to the owner's dispatchTouch and is then recorded by GestureTracker as a DOWN gesture; all
 * other actions are ignored.
 */
package com.appsee;

import android.view.MotionEvent;
import android.view.View;

class TouchDownTask implements Task {
    final TouchInterceptor target;
    final MotionEvent event;

    @Override
    public void execute() throws Exception {
        if (event.getActionMasked() ==  MotionEvent.ACTION_DOWN) {
            View tap = target.view.get();
            // When get returns null the view is gone, and the touch is dropped without being
            // dispatched or recorded.
            if (tap != null) {
                target.owner.dispatchTouch(event, tap);
                GestureTracker.getInstance().recordEvent(EventType.DOWN, event, null, tap);
            }
        }
    }

    TouchDownTask(TouchInterceptor interceptor, MotionEvent event) {
        this.target = interceptor;
        this.event = event;
    }
}
