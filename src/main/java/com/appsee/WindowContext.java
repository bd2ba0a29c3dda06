/*
 * Tracks one Window or PopupWindow, held weakly along with its root view, and hooks it for
 * recording. The constructor saves a Window's current callback or reads a PopupWindow's touch
 * interceptor by reflection. install() then sets a callback wrapper or touch interceptor bound to
 * this object. resolveCallback() unwraps nested callbacks using the class-to-field map built in
 * the static block and caches the innermost one for patchActivityCallback, toString and
 * isWindowHooked. refreshViews() gathers the shown views, trims those not in an attached menu and
 * hands them to the ViewsCallback.
 */
package com.appsee;

import android.app.Activity;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WindowContext {
    private static final String EMPTY = "";
    /**
     * Maps a callback class to the name of the field that holds the callback it wraps; the static
     * block fills it once and skips classes that cannot be loaded.
     */
    private static HashMap<Class<?>, String> callbackClasses = new HashMap();
    /**
     * Set by register for a single matching class name only; wrapCallback checks it on Android P
     * and later.
     */
    private static Class<?> callbackClass;
    /**
     * Innermost callback found by resolveCallback; it is cached, so the chain is walked again only
     * while this is null. onActivityDestroyed clears it together with originalCallback.
     */
    private Window.Callback fallbackCallback;
    /**
     * The Window's callback as read in the constructor.
     */
    private Window.Callback originalCallback;
    private WeakReference<Menu> menuRef;
    /**
     * Held weakly so this context does not keep the window or popup alive.
     */
    private WeakReference<Object> targetRef;
    private WeakReference<List<View>> viewsRef;
    private WeakReference<View> viewRef;
    private ViewsCallback viewCallback;
    /**
     * For popups, the touch interceptor read in the constructor; install skips the popup when this
     * is already a TouchListenerWrapper.
     */
    View.OnTouchListener touchListener;

    static {
        callbackClasses.clear();
        register(ErrorLogger.decodeString(""), HandlerTaskScheduler.decodeString(""));
        register(ErrorLogger.decodeString(""), HandlerTaskScheduler.decodeString(""));
        register("", ErrorLogger.decodeString(""));
        register(HandlerTaskScheduler.decodeString(""), ErrorLogger.decodeString(""));
        register(HandlerTaskScheduler.decodeString(""), ErrorLogger.decodeString(""));
        register(HandlerTaskScheduler.decodeString(""), ErrorLogger.decodeString(""));
        register(HandlerTaskScheduler.decodeString(""), ErrorLogger.decodeString(""));
    }

    Window.Callback resolveCallback() throws Exception {
        Window.Callback originalCallback = getOriginalCallback();
        Window.Callback callback = null;
        // Returns null when no original callback is held, for example a window constructed with a
        // null callback or one whose activity was destroyed.
        if (originalCallback != null) {
            if (fallbackCallback == null) {
                try {
                    // Follow the chain of nested callbacks, keeping the last non-null one
                    Window.Callback nextCallback = wrapCallback(originalCallback);
                    // The walk is capped by the configured retry-delay value. With 3, at most two
                    // levels are unwrapped and fallbackCallback ends as the last non-null one;
                    // with 1 or less, none are.
                    for (int i = 1; nextCallback != null && i < ConfigManager.getInstance().getRetryDelay(); nextCallback = wrapCallback(nextCallback)) {
                        i++;
                        fallbackCallback = nextCallback;
                    }
                } catch (MissingFieldException e) {
                    Window window = getWindow();
                    if (window != null && window.getContext() != null && window.getContext() instanceof Window.Callback) {
                        fallbackCallback = (Window.Callback) getWindow().getContext();
                    } else {
                        ErrorLogger.logFormattedException(e, ErrorLogger.decodeString(""), new Object[]{window != null ? window.getContext() : null});
                    }
                }
            }
            // If no level could be unwrapped, the original callback itself is cached.
            if (fallbackCallback == null) {
                fallbackCallback = originalCallback;
            }
            callback = fallbackCallback;
        }
        return callback;
    }

    void install() throws Exception {
        // Hooks only while auto-recording is on and the session clock has started; otherwise it
        // does nothing and can be called again later.
        if (ConfigManager.getInstance().isAutoRecord() && SessionClock.getInstance().isStarted()) {
            Object target = targetRef.get();
            if (target instanceof Window) {
                if (!(getOriginalCallback() instanceof WindowCallbackWrapper)) {
                    ((Window) target).setCallback(new WindowCallbackWrapper(this));
                    // Views are collected right after hooking, so the ViewsCallback receives the
                    // window's current views.
                    refreshViews();
                }
            } else if ((target instanceof PopupWindow) && !(touchListener instanceof TouchListenerWrapper)) {
                ((PopupWindow) target).setTouchInterceptor(new TouchListenerWrapper(this));
            }
        }
    }

    public WindowContext(Object target, View view, ViewsCallback viewCallback) throws Exception {
        this.targetRef = new WeakReference(target);
        this.viewRef = new WeakReference(view);
        this.viewCallback = viewCallback;
        if (target != null) {
            if (target instanceof Window) {
                this.originalCallback = ((Window) target).getCallback();
                // A Window with no callback is logged and keeps originalCallback null, so
                // resolveCallback later returns null for it.
                if (this.originalCallback == null) {
                    ErrorLogger.logException(null, ErrorLogger.decodeString(""));
                    return;
                }
                return;
            }
            if (target instanceof PopupWindow) {
                // For a popup, the current touch interceptor is read by reflection from a field of
                // the PopupWindow.
                this.touchListener = (View.OnTouchListener) ReflectionUtils.readField(target, HandlerTaskScheduler.decodeString(""));
            }
        }
    }

    /**
     * Loads the class by name; a class that is not present is skipped without error, so the map
     * holds only classes available at runtime.
     */
    private static void register(String moduleName, String classHint) {
        try {
            Class<?> callbackClass = Class.forName(moduleName);
            if (callbackClass != null) {
                if (moduleName.equals("")) {
                    WindowContext.callbackClass = callbackClass;
                }
                callbackClasses.put(callbackClass, classHint);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    public Object getTarget() {
        return this.targetRef.get();
    }

    Window getWindow() {
        Object target = this.targetRef.get();
        return target instanceof Window ? (Window) target : null;
    }

    /**
     * Acts only when the tracker reports no lifecycle support and the innermost callback is an
     * Activity. It sets a new lifecycle handler into a field of the activity and into a field of
     * an object read from it, then marks the activity as in the foreground.
     */
    void patchActivityCallback() throws Exception {
        Window.Callback callback = resolveCallback();
        if (!SessionTracker.isLifecycleSupported() && (callback instanceof Activity)) {
            Object fieldOwner = ReflectionUtils.readField(callback, HandlerTaskScheduler.decodeString(""));
            ActivityLifecycleHandler lifecycleHandler = SessionTracker.getInstance().createStateListener();
            ReflectionUtils.setField(callback, ErrorLogger.decodeString(""), lifecycleHandler);
            ReflectionUtils.setField(fieldOwner, HandlerTaskScheduler.decodeString(""), lifecycleHandler);
            SessionTracker.getInstance().setActivityForeground((Activity) callback, true);
        }
    }

    final Window.Callback getOriginalCallback() {
        return this.originalCallback;
    }

    @Override
    public String toString() {
        try {
            Object target = getTarget();
            View view = getView();
            boolean shown = view != null && view.isShown();
            String targetName = target == null ? HandlerTaskScheduler.decodeString("") : new StringBuilder().insert(0, target.getClass().getName()).append(ErrorLogger.decodeString("")).append(target.hashCode()).toString();
            Window.Callback callback = null;
            // A failing callback lookup is logged and shown as no callback instead of aborting the
            // description.
            try {
                callback = resolveCallback();
            } catch (Exception e) {
                ErrorLogger.logException(e, new StringBuilder().insert(0, HandlerTaskScheduler.decodeString("")).append(targetName).toString());
            }
            return String.format(ErrorLogger.decodeString(""), new Object[]{targetName, view != null ? view.getClass().getName() : HandlerTaskScheduler.decodeString(""), Boolean.valueOf(shown), callback != null ? callback.getClass().getName() : ErrorLogger.decodeString("")});
        } catch (Exception e) {
            // Any other failure falls back to Object.toString.
            ErrorLogger.logException(e, HandlerTaskScheduler.decodeString(""));
        }
        return super.toString();
    }

    private List<View> findViews() throws Exception {
        Object target = this.targetRef.get();
        if (target == null) {
            return null;
        }
        List<View> views;
        if (target instanceof Window) {
            // For a window, an array of root objects is read by reflection, and the first root
            // whose view yields a non-empty list of shown views wins; a null or empty array gives
            // null.
            Object[] roots = (Object[]) ReflectionUtils.readField(getWindow(), ErrorLogger.decodeString(""));
            if (roots == null || roots.length <= 0) {
                return null;
            }
            for (Object root : roots) {
                if (root != null) {
                    views = collectViews((View) ReflectionUtils.readField(root, HandlerTaskScheduler.decodeString("")));
                    if (views != null && !views.isEmpty()) {
                        return views;
                    }
                }
            }
        } else {
            // A popup uses its stored view; any other target type yields null.
            views = target instanceof PopupWindow ? collectViews(getView()) : null;
            if (views != null && !views.isEmpty()) {
                return views;
            }
        }
        return null;
    }

    private void removeUnmatchedViews(List<View> list) throws Exception {
        // A popup delegates to each context listed before it in WindowTracker that has a menu, so
        // those contexts filter the list against their own menus. If this context is not in the
        // list, indexOf gives -1 and nothing is removed.
        if (this.targetRef.get() instanceof PopupWindow) {
            List<WindowContext> windows = WindowTracker.getInstance().getWindows();
            int ownIndex = windows.indexOf(this);
            for (int i = 0; i < ownIndex; i++) {
                WindowContext windowContext = windows.get(i);
                if (windowContext.getMenu() != null) {
                    windowContext.removeUnmatchedViews(list);
                }
            }
            return;
        }
        Menu menu = getMenu();
        if (menu != null) {
            // The list itself is remembered weakly before it is filtered in place, so getViews
            // later returns the filtered list.
            this.viewsRef = new WeakReference(list);
            // Drop views whose menu item is not part of this menu
            for (int i = list.size() - 1; i >= 0; i--) {
                // Iterating from the end lets list.remove(i) run without shifting indexes still to
                // be visited.
                MenuItem menuItem = ViewUtils.getMenuItem(list.get(i));
                int itemIndex = 0;
                // A linear search by equals: with a menu of 3 items, a view whose item is at index
                // 1 stops at 1 and is kept, while one matching nothing ends at 3 and is removed.
                // If getMenuItem returns null, no item equals it and the view is removed.
                while (itemIndex < menu.size() && !menu.getItem(itemIndex).equals(menuItem)) {
                    itemIndex++;
                }
                if (itemIndex >= menu.size()) {
                    list.remove(i);
                }
            }
        }
    }

    /**
     * Returns the callback wrapped inside the given one. It reads the field named for the first
     * registered class the callback is an instance of, in map iteration order. Failing that, it
     * reads the first Window.Callback-typed field when compressed uploads are enabled, or returns
     * null, which ends the walk.
     */
    private Window.Callback wrapCallback(Window.Callback callback) throws Exception {
        // On Android P and later a callback of the matching class or class name is not unwrapped;
        // the exception makes resolveCallback fall back to the window's context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && callback != null && (((callbackClass != null && callbackClass.isInstance(callback)) || callback.getClass().getName().equals("")) && ((callbackClass != null && callbackClass.isInstance(callback)) || callback.getClass().getName().equals("")))) {
            throw new MissingFieldException();
        }
        for (Map.Entry<Class<?>, String> entry : callbackClasses.entrySet()) {
            if (entry.getKey().isInstance(callback)) {
                return (Window.Callback) ReflectionUtils.readField(callback, entry.getValue());
            }
        }
        return ConfigManager.getInstance().isCompressUploads() ? (Window.Callback) ReflectionUtils.readFieldOfType(callback, Window.Callback.class) : null;
    }

    void refreshViews() throws Exception {
        if (this.viewCallback != null && SessionClock.getInstance().isStarted() && ConfigManager.getInstance().isSessionStarted() && ConfigManager.getInstance().isMetricsEnabled()) {
            List<View> views = findViews();
            if (views != null && !views.isEmpty()) {
                removeUnmatchedViews(views);
                // Popup views are still filtered above, which stores the list in the menu-bearing
                // contexts before this one, but only window targets fire the callback.
                if (getWindow() != null) {
                    this.viewCallback.onViewsCollected(this, views);
                }
            }
        }
    }

    /**
     * Returns null for a missing or hidden root; otherwise it returns all views found under it
     * with the hidden ones removed, iterating backwards so that removals skip no entries.
     */
    private List<View> collectViews(View view) {
        List<View> views;
        if (view == null || !view.isShown()) {
            views = null;
        } else {
            views = ViewUtils.findAllKnownViews(view);
            for (int i = views.size() - 1; i >= 0; i--) {
                if (!views.get(i).isShown()) {
                    views.remove(i);
                }
            }
        }
        return views;
    }

    void onActivityDestroyed(Activity activity) {
        // Drops the references to a destroyed activity held as either callback, so this context no
        // longer keeps it alive; resolveCallback then returns null.
        if (activity != null && (activity.equals(this.originalCallback) || activity.equals(this.fallbackCallback))) {
            this.originalCallback = null;
            this.fallbackCallback = null;
        }
    }

    void watchText(EditText editText) {
        editText.addTextChangedListener(new TextChangeListener(this));
    }

    void setMenu(Menu menu) {
        // Clearing the menu also forgets the filtered views list.
        if (menu == null) {
            this.menuRef = null;
            this.viewsRef = null;
            return;
        }
        this.menuRef = new WeakReference(menu);
    }

    void dispatchTouch(MotionEvent motionEvent, View view) throws Exception {
        TouchRecorder.getInstance().onTouchEvent(motionEvent, view);
    }

    View getView() {
        return this.viewRef.get();
    }

    Menu getMenu() {
        return this.menuRef != null ? this.menuRef.get() : null;
    }

    void installTouchDelegates(List<View> list) {
        for (View view : list) {
            // Views that already hold a TouchInterceptor are skipped, so repeated calls do not
            // stack interceptors; any other existing touch delegate is replaced.
            if (view.getTouchDelegate() instanceof TouchInterceptor) {
                continue;
            }
            view.setTouchDelegate(new TouchInterceptor(this, view));
        }
    }

    void onTouch(MotionEvent motionEvent) throws Exception {
        // Attributes the event to this context's root view.
        dispatchTouch(motionEvent, getView());
    }

    List<View> getViews() {
        return this.viewsRef != null ? this.viewsRef.get() : null;
    }

    boolean isWindowHooked() throws Exception {
        // Always false for popups; for windows it tests the innermost resolved callback with
        // ViewUtils.isDialogCallback.
        return (this.targetRef.get() instanceof Window) && ViewUtils.isDialogCallback(resolveCallback());
    }
}
