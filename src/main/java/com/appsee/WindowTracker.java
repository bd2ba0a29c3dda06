/*
 * Keeps one shared WindowTracker whose list of WindowContexts follows the window manager's root
 * views, in the order ViewUtils.sortAndCollectViews gives. Updates come from the
 * HandlerTaskScheduler set up in start() and from global layouts of registered windows. Each
 * performUpdate dispatches a WindowRefreshTask that runs refresh() under the lock, passes the
 * windows' root views to the masker and the keyboard check, then refreshes each window's views.
 * Readers work on copies from getWindows() while refresh swaps the live list's contents; as
 * ViewsCallback, onViewsCollected hooks text watching and touch delegates into a window's views.
 */
package com.appsee;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// Finds the app's windows and popups among the window manager's root views and keeps a
// WindowContext for each, refreshed while the session runs
class WindowTracker implements ViewsCallback, ViewTreeObserver.OnGlobalLayoutListener {
    private static WindowTracker instance;
    /**
     * Guards windows: refresh() runs inside it through WindowRefreshTask, and getWindows() copies
     * the list inside it.
     */
    final Object lock = new Object();
    final List<WindowContext> windows = new ArrayList<>();
    /**
     * Scratch list: refresh() appends every root view, and WindowRefreshTask empties it
     * afterwards, even when refresh throws.
     */
    final List<View> foundViews = new ArrayList<>();
    final DurationTracker refreshTimer = Registry.getInstance().getTimer(WindowTracker.class.getSimpleName());
    /**
     * Made on the first start() and reused by later start() and stop() calls.
     */
    private HandlerTaskScheduler scheduler;
    /**
     * Bumped at the top of every performUpdate, before any step can throw.
     */
    private int count;

    static synchronized WindowTracker getInstance() {
        if (instance == null) {
            instance = new WindowTracker();
        }
        return instance;
    }

    List<WindowContext> getWindows() {
        synchronized (lock) {
            return new ArrayList<>(windows);
        }
    }

    // The topmost window that has focus, or else the topmost shown one
    WindowContext getFocusedWindow() {
        List<WindowContext> list = getWindows();
        WindowContext shown = null;
        // Scans from the end; e.g. with [A focused, B shown, C hidden] it skips C, keeps B as
        // fallback, then returns A, so focus beats a higher shown window.
        for (int i = list.size() - 1; i >= 0; i--) {
            View view = list.get(i).getView();
            if (view != null && view.hasWindowFocus()) {
                return list.get(i);
            }
            if (shown == null && view != null && view.isShown()) {
                shown = list.get(i);
            }
        }
        return shown;
    }

    WindowContext getWindowForView(View view) {
        View root = view.getRootView();
        for (WindowContext windowContext : getWindows()) {
            if (windowContext.getView() == root) {
                return windowContext;
            }
        }
        return null;
    }

    boolean isMultiWindowActive() {
        // isInMultiWindowMode exists from API 24, so below that this is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (WindowContext windowContext : getWindows()) {
                Window.Callback callback = windowContext.getOriginalCallback();
                if (callback instanceof Activity && ((Activity) callback).isInMultiWindowMode()) {
                    return true;
                }
            }
        }
        return false;
    }

    // How many updates ran
    int getCount() {
        return count;
    }

    void start() {
        if (scheduler == null) {
            scheduler = new HandlerTaskScheduler(new WindowUpdateTask(this), ConfigManager.getInstance().getBatchTimeout());
        }
        scheduler.schedule();
    }

    void stop() {
        if (scheduler != null) {
            scheduler.cancel();
        }
        AppseeDispatcher.runSafely(new CacheClearTask(this));
    }

    // Updates again when the layout of a window changes
    void registerTreeListener() {
        for (WindowContext windowContext : getWindows()) {
            View view = windowContext.getView();
            if (view != null) {
                // Removing first keeps one registration per tree; calling this again would
                // otherwise add the listener twice and double the updates.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                view.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        AppseeDispatcher.runSafely(new WindowUpdateTask(this));
    }

    // Finds the windows again, collects their views and refreshes the masks and the keyboard state
    void performUpdate() throws Exception {
        count++;
        // Refresh goes through its own task, which times it, takes the lock and logs its failures
        // instead of throwing here.
        AppseeDispatcher.runSafely(new WindowRefreshTask(this));
        List<View> roots = new ArrayList<>();
        for (WindowContext windowContext : getWindows()) {
            if (windowContext.getView() != null) {
                roots.add(windowContext.getView());
            }
        }
        SensitiveViewMasker.getInstance().refreshMask(roots);
        KeyboardMonitor.getInstance().checkKeyboard();
        for (WindowContext windowContext : getWindows()) {
            windowContext.refreshViews();
        }
    }

    // Called under the lock: one WindowContext per root view, the focused window last
    void refresh() throws Exception {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            foundViews.add(global.getRootView(name));
        }
        List<WindowContext> found = new ArrayList<>();
        // If this returns null, found stays empty and the window list is cleared.
        List<WeakReference<View>> sorted = ViewUtils.sortAndCollectViews(foundViews.toArray());
        if (sorted != null) {
            for (WeakReference<View> ref : sorted) {
                View view = ref.get();
                // Matching by identity keeps a window's existing WindowContext across refreshes;
                // cleared references give a null view and are skipped.
                WindowContext windowContext = findWindow(view);
                if (windowContext == null && view != null) {
                    windowContext = createWindow(view);
                }
                if (windowContext != null) {
                    found.add(windowContext);
                }
            }
        }
        // Replacing the contents drops contexts whose root views are gone.
        windows.clear();
        windows.addAll(found);
    }

    // The root view of a window holds its Window, that of a popup its PopupWindow
    private WindowContext createWindow(View view) {
        try {
            Object target = ReflectionUtils.readFieldOfType(view, Window.class);
            // If neither field is found, target stays null and WindowContext still receives it.
            if (target == null) {
                target = ReflectionUtils.readFieldOfType(view, PopupWindow.class);
            }
            WindowContext windowContext = new WindowContext(target, view, this);
            windowContext.patchActivityCallback();
            return windowContext;
        } catch (Exception e) {
            // Returning null makes refresh() skip this root; it is tried again on the next
            // refresh.
            ErrorLogger.logException(e, view.getClass().getName());
            return null;
        }
    }

    private WindowContext findWindow(View view) {
        // Reads windows without locking; refresh(), its only caller, already holds the lock.
        for (WindowContext windowContext : windows) {
            if (windowContext.getView() == view) {
                return windowContext;
            }
        }
        return null;
    }

    @Override
    public void onViewsCollected(WindowContext windowContext, List<View> views) {
        for (View view : views) {
            // Checked before installTouchDelegates runs below, so it sees only delegates set by
            // earlier calls.
            if (view instanceof EditText && !(view.getTouchDelegate() instanceof TouchInterceptor)) {
                windowContext.watchText((EditText) view);
            }
        }
        windowContext.installTouchDelegates(views);
    }
}
