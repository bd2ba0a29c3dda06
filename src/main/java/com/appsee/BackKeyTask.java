/*
 * Task that adds a BACK event to the session controller when the key event it wraps is a back-key
 * press.
 */
package com.appsee;

import android.view.KeyEvent;

class BackKeyTask implements Task {
    final WindowCallbackWrapper owner;
    final KeyEvent event;

    BackKeyTask(WindowCallbackWrapper windowCallbackWrapper, KeyEvent keyEvent) {
        this.owner = windowCallbackWrapper;
        this.event = keyEvent;
    }

    @Override
    public void execute() throws Exception {
        // Only the ACTION_DOWN of the back key is counted, so one press and its release add a
        // single event rather than two.
        if (this.event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.event.getAction() == KeyEvent.ACTION_DOWN) {
            SessionController.getInstance().addSimpleEvent(EventKind.BACK, null, null, null);
        }
    }
}
