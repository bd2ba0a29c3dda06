/*
 * Takes the place of a window's Window.Callback and passes each callback on to the original
 * callback held by its WindowContext owner, where the running API level supports that callback.
 * Key and touch events are first handed to tasks run through runSafely. Touch events also get a
 * second task after dispatch, which carries whether the event was consumed. When the owner has no
 * original callback, key and touch events fall back to the window's own super-dispatch, and the
 * other methods return false or null or do nothing. Menu open and close callbacks keep the owner's
 * current menu up to date.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

class WindowCallbackWrapper implements Window.Callback {
    /**
     * The original callback is read from the owner on every call rather than cached, so changes to
     * it on the owner take effect at once.
     */
    final WindowContext owner;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs before forwarding, so the back-key task sees the event whether or not the app
        // consumes it.
        AppseeDispatcher.runSafely(new BackKeyTask(this, event));
        final Window.Callback originalCallback = owner.getOriginalCallback();
        if (originalCallback == null) {
            // With no original callback, the window's default key dispatch handles the event. With
            // no window either, the event is reported as unhandled.
            if (owner.getWindow() != null) {
                return owner.getWindow().superDispatchKeyEvent(event);
            } else {
                return false;
            }
        } else {
            return originalCallback.dispatchKeyEvent(event);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void onPointerCaptureChanged(boolean hasCapture) {
        // Pointer capture exists from API 26; on older devices the call is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Window.Callback originalCallback = owner.getOriginalCallback();
            if (originalCallback != null) {
                originalCallback.onPointerCaptureChanged(hasCapture);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Generic motion dispatch needs API 12. Older devices, or a missing original callback,
        // report the event as unhandled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            final Window.Callback originalCallback = owner.getOriginalCallback();
            if (originalCallback != null) {
                return originalCallback.dispatchGenericMotionEvent(event);
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returns false when there is no original callback, so nothing is added to the
        // accessibility event.
        final Window.Callback originalCallback = owner.getOriginalCallback();
        if (originalCallback == null) {
            return false;
        } else {
            return originalCallback.dispatchPopulateAccessibilityEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The first task gets the raw event before any dispatch happens.
        AppseeDispatcher.runSafely(new TouchEventTask(this, event));
        final Window.Callback originalCallback = owner.getOriginalCallback();
        boolean consuming;
        if (originalCallback == null) {
            // With neither a callback nor a window, the method returns early, so TouchUpTask does
            // not run for this event.
            if (owner.getWindow() == null) {
                return false;
            }

            consuming = owner.getWindow().superDispatchTouchEvent(event);
        } else {
            consuming = originalCallback.dispatchTouchEvent(event);
        }

        // The task after dispatch receives the consumed flag from whichever path handled the
        // event.
        AppseeDispatcher.runSafely(new TouchUpTask(this, consuming, event));
        return consuming;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        final Window.Callback originalCallback = owner.getOriginalCallback();
        if (originalCallback == null) {
            return false;
        } else {
            return originalCallback.onCreatePanelMenu(featureId, menu);
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        boolean result;

        final Window.Callback originalCallback = owner.getOriginalCallback();
        if (originalCallback == null) {
            result = false;
        } else {
            result = originalCallback.onMenuOpened(featureId, menu);
            // The menu is recorded on the owner only when the call was forwarded. This matches
            // onPanelClosed, which clears the menu under the same condition.
            owner.setMenu(menu);
        }

        return result;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        // Keyboard shortcut groups exist from API 24; on older devices nothing is filled in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final Window.Callback originalCallback = owner.getOriginalCallback();
            if (originalCallback != null) {
                originalCallback.onProvideKeyboardShortcuts(data, menu, deviceId);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActionModeFinished(ActionMode mode) {
        // Action mode callbacks need API 11 and are dropped below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Window.Callback originalCallback = owner.getOriginalCallback();
            if (originalCallback != null) {
                originalCallback.onActionModeFinished(mode);
            }
        }
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        final Window.Callback originalCallback = owner.getOriginalCallback();
        // Returning false here means the panel is not shown when there is no original callback.
        if (originalCallback == null) {
            return false;
        } else {
            return originalCallback.onPreparePanel(featureId, view, menu);
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        final Window.Callback originalCallback = owner.getOriginalCallback();
        if (originalCallback != null) {
            originalCallback.onPanelClosed(featureId, menu);
            // Cleared after forwarding, so the owner holds a menu only between an open and a close
            // seen through this wrapper.
            owner.setMenu(null);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        final Window.Callback originalCallback = owner.getOriginalCallback();
        // A missing original callback reports the item as not handled.
        if (originalCallback == null) {
            return false;
        } else {
            return originalCallback.onMenuItemSelected(featureId, item);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        final Window.Callback originalCallback = owner.getOriginalCallback();
        // Detach is forwarded only; the wrapper keeps no state of its own to release.
        if (originalCallback != null) {
            originalCallback.onDetachedFromWindow();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public boolean onSearchRequested(SearchEvent searchEvent) {
        // This overload has no runtime version check; the framework calls it only on API 23 and
        // later.
        final Window.Callback originalCallback = owner.getOriginalCallback();
        if (originalCallback == null) {
            return false;
        } else {
            return originalCallback.onSearchRequested(searchEvent);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // Returning null lets the framework fall back to its default action mode handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Window.Callback originalCallback = owner.getOriginalCallback();
            if (originalCallback != null) {
                return originalCallback.onWindowStartingActionMode(callback);
            }
        }

        return null;
    }

    WindowContext getOwner() {
        // Lets the touch and key tasks reach the WindowContext this wrapper serves.
        return owner;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        // Trackball events go only to the original callback; unlike touch events, they have no
        // window fallback and no task.
        final Window.Callback originalCallback = owner.getOriginalCallback();
        if (originalCallback == null) {
            return false;
        } else {
            return originalCallback.dispatchTrackballEvent(event);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        // Key shortcuts need API 11. Below that, or with no original callback, they are reported
        // as unhandled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Window.Callback originalCallback = owner.getOriginalCallback();
            if (originalCallback != null) {
                return originalCallback.dispatchKeyShortcutEvent(event);
            }
        }

        return false;
    }

    @Override
    public void onAttachedToWindow() {
        // Attach is forwarded only when an original callback exists.
        final Window.Callback originalCallback = owner.getOriginalCallback();
        if (originalCallback != null) {
            originalCallback.onAttachedToWindow();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes are forwarded unchanged and are not recorded here.
        final Window.Callback originalCallback = owner.getOriginalCallback();
        if (originalCallback != null) {
            originalCallback.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onActionModeStarted(ActionMode mode) {
        // Matches onActionModeFinished: dropped below API 11 and forwarded otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Window.Callback originalCallback = owner.getOriginalCallback();
            if (originalCallback != null) {
                originalCallback.onActionModeStarted(mode);
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        // The older search overload returns false when there is nothing to forward to.
        final Window.Callback originalCallback = owner.getOriginalCallback();
        if (originalCallback == null) {
            return false;
        } else {
            return originalCallback.onSearchRequested();
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        // Attribute changes pass straight through; the wrapper does not inspect them.
        final Window.Callback originalCallback = owner.getOriginalCallback();
        if (originalCallback != null) {
            originalCallback.onWindowAttributesChanged(attrs);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        // The typed overload also has no version guard; a missing callback yields null, as the
        // untyped one does.
        final Window.Callback originalCallback = owner.getOriginalCallback();
        if (originalCallback == null) {
            return null;
        } else {
            return originalCallback.onWindowStartingActionMode(callback, type);
        }
    }

    @Override
    public void onContentChanged() {
        // Content changes are forwarded only; the owner is not updated here.
        final Window.Callback originalCallback = owner.getOriginalCallback();
        if (originalCallback != null) {
            originalCallback.onContentChanged();
        }
    }

    @Override
    public View onCreatePanelView(int featureId) {
        // A null view lets the framework build the panel's default view.
        final Window.Callback originalCallback = owner.getOriginalCallback();
        if (originalCallback == null) {
            return null;
        } else {
            return originalCallback.onCreatePanelView(featureId);
        }
    }

    /**
     * The owner must be non-null, because every callback dereferences it without checking.
     */
    WindowCallbackWrapper(WindowContext owner) {
        this.owner = owner;
    }
}
