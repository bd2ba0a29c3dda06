package io.gallero.sdk.animation;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs the specified {@link Runnable} before the next draw and removes itself
 * from the ViewTreeObserver.
 */
public final class RunOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final Runnable runnable;
    final View view;

    RunOnPreDrawListener(Runnable runnable, View view) {
        this.runnable = runnable;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        // The finally block removes the listener even if the runnable throws, so a failing
        // runnable is not retried on the next frame.
        try {
            runnable.run();
        } finally {
            final ViewTreeObserver vto = view.getViewTreeObserver();
            vto.removeOnPreDrawListener(this);
        }
        // Returning true lets the pending draw go ahead.
        return true;
    }
}
