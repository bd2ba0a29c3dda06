/*
 * Hands each touch event to a TouchDownTask, then passes it to the view's previous TouchDelegate,
 * if there was one.
 */
package com.appsee;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.lang.ref.WeakReference;

class TouchInterceptor extends TouchDelegate {

    final WindowContext owner;
    WeakReference<View> view;

    private TouchDelegate delegate;

    TouchInterceptor(WindowContext owner, View view) {
        // When view is null, owner.getView() is used instead and no previous delegate is captured.
        super(new Rect(), view == null ? owner.getView() : view);
        this.owner = owner;
        this.view = new WeakReference<View>(view == null ? owner.getView() : view);

        if (view != null) {
            this.delegate = view.getTouchDelegate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppseeDispatcher.runSafely(new TouchDownTask(this, event));
        // Returns false when there is no earlier delegate, so the wrapper never consumes a touch
        // itself.
        return delegate != null ? delegate.onTouchEvent(event) : false;
    }


}
