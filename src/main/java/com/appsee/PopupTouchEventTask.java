/*
 * Task that, when run, forwards a saved MotionEvent to the onTouch method of the
 * TouchListenerWrapper's owner, outside the place where the event arrived.
 */
package com.appsee;

import android.view.MotionEvent;

class PopupTouchEventTask
implements Task {
    final MotionEvent event;
    final TouchListenerWrapper dispatcher;

    PopupTouchEventTask(TouchListenerWrapper touchListenerWrapper, MotionEvent motionEvent) {
        this.dispatcher = touchListenerWrapper;
        this.event = motionEvent;
    }

    @Override
    public void execute() throws Exception {
        this.dispatcher.owner.onTouch(this.event);
    }
}
