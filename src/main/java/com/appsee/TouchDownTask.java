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
            if (tap != null) {
                WindowHook.dispatchTouch(target.owner, event, tap);
                GestureTracker.getInstance().recordEvent(GestureType.DOWN, event, null, tap);
            }
        }
    }

    TouchDownTask(TouchInterceptor interceptor, MotionEvent event) {
        this.target = interceptor;
        this.event = event;
    }
}
