/*
 * Passes each touch event to a PopupTouchEventTask run through AppseeDispatcher.runSafely. It then
 * forwards the event to the window's own touch listener when one is set, returning that listener's
 * result, or false when there is none.
 */
package com.appsee;

import android.view.MotionEvent;
import android.view.View;

class TouchListenerWrapper implements View.OnTouchListener {
    final WindowContext owner;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AppseeDispatcher.runSafely(new PopupTouchEventTask(this, event));
        return this.owner.touchListener != null ? this.owner.touchListener.onTouch(v, event) : false;
    }

    TouchListenerWrapper(WindowContext owner2) {
        this.owner = owner2;
    }
}
