/*
 * Keeps one process-wide record of which activities are in the foreground and turns it into
 * session start and stop calls on a Lifecycle listener. Activity callbacks reach
 * updateActivityState, which stores a foreground flag for each activity under a weak reference.
 * When an activity comes to the foreground, a stopped session resumes if the screen is on; when
 * one goes to the background, the session stops once no tracked activity is visible. A waiter
 * thread calls waitForSessionStart, which sleeps on waitLock until it is notified or times out,
 * then chooses between uploading and stopping.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.PowerManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SessionTracker {
    private ActivityTracker lifecycleCallbacks = null;
    private static SessionTracker instance;
    /**
     * True while no session is running. Only stopSession sets it and only setSessionActive clears
     * it, both under stateLock.
     */
    private boolean sessionStopped = false;
    private PowerManager powerManager = null;
    /**
     * Cleared by tryStartSession and set again when an activity comes to the foreground.
     * checkSessionEnd stops the session only while this is false.
     */
    private boolean sessionAllowed = true;
    private Lifecycle sessionListener = null;
    /**
     * Set when a session-ending listener vetoes the stop. It is reset whenever the session
     * actually stops or restarts.
     */
    private boolean endPending = false;
    /**
     * Non-null only when a caller frame was found on the main thread during registration.
     * hasVisibleActivity treats a non-null value as a reason to report a visible activity.
     */
    private Class<?> stackClass = null;
    /**
     * Weak keys let destroyed activities be collected. updateActivityState prunes entries whose
     * reference has been cleared.
     */
    private final HashMap<WeakReference<Activity>, Boolean> activityStates = new HashMap<>();
    private final Object flagLock = new Object();
    private final Object waitLock = new Object();
    private final Object stateLock = new Object();

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void registerLifecycleCallbacks() {
        // Registers at most once per instance, and only on API 14 and later. stackClass is set
        // only after lifecycleCallbacks is assigned, and hasVisibleActivity relies on this when it
        // dereferences lifecycleCallbacks.
        if (!isLifecycleSupported()) {
            return;
        }

        if (lifecycleCallbacks != null) {
            return;
        }

        lifecycleCallbacks = new ActivityTracker(this);
        ApplicationHolder.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        try {
            if (AppseeDispatcher.isMainThread()) {
                final StackTraceElement caller = ReflectionUtils.getActivityCallerFrame();
                if (caller != null) {
                    stackClass = caller.getClass();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex, HandlerTaskScheduler.decodeString(""));
        }
    }

    private SessionTracker() {
        // Private, so instances come only from getInstance. isScreenOff needs the power manager
        // fetched here.
        powerManager = (PowerManager) ApplicationHolder.getApplication().getSystemService(DurationTracker.xorDecode(""));
    }

    private boolean isScreenOff() {
        // Below API 20 the older isScreenOn is used; from API 20 on, isInteractive is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            return !powerManager.isScreenOn();
        } else {
            return !powerManager.isInteractive();
        }
    }

    boolean isEndPending() {
        return endPending;
    }

    void setActivityForeground(Activity activity, boolean foreground) {
        updateActivityState(activity, foreground, false);
    }

    void handleScreenStateChange() {
        if (isScreenOff()) {
            stopSession(HandlerTaskScheduler.decodeString(""));
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    final void updateActivityState(Activity activity, boolean foreground, boolean unregisterActivity) {
        Logger.logFormatted(Logger.LEVEL_INFO, DurationTracker.xorDecode(""), activity.getClass().getName(), foreground);
        synchronized (activityStates) {
            Iterator<Map.Entry<WeakReference<Activity>, Boolean>> it = activityStates.entrySet().iterator();
            boolean updated = false;
            while (it.hasNext()) {
                final Map.Entry<WeakReference<Activity>, Boolean> state = it.next();
                final WeakReference<Activity> ref = state.getKey();
                final Activity refActivity = ref.get();

                if (refActivity == null) {
                    it.remove();
                } else {
                    if (refActivity.equals(activity)) {
                        updated = true;
                        // Replacing the value of an existing key is not a structural change, so
                        // the iterator stays valid.
                        activityStates.put(ref, foreground);
                    } else {
                        if (foreground && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !activity.isInMultiWindowMode()))) {
                            activityStates.put(ref, false);
                        }
                    }
                }
            }

            if (!updated) {
                activityStates.put(new WeakReference<>(activity), foreground);
            }
        }

        // Foreground resumes the session and allows it again. Background may stop the session
        // unless unregisterActivity is set.
        if (foreground) {
            setSessionActive(HandlerTaskScheduler.decodeString(""), true);
        } else {
            endSessionIfIdle(unregisterActivity);
        }
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public synchronized static SessionTracker getInstance() {
        if (instance == null) {
            instance = new SessionTracker();
        }
        return instance;
    }

    void removeActivity(Activity activity) {
        // Removes only the first entry for this activity, then tells every tracked window to drop
        // the activity.
        synchronized (activityStates) {
            Iterator<Map.Entry<WeakReference<Activity>, Boolean>> it = activityStates.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<WeakReference<Activity>, Boolean> state = it.next();
                WeakReference<Activity> ref = state.getKey();
                Activity refActivity = ref.get();
                if (activity.equals(refActivity)) {
                    it.remove();
                    break;
                }
            }
        }

        for (WindowContext ctx : WindowTracker.getInstance().getWindows()) {
            ctx.onActivityDestroyed(activity);
        }
    }

    void setSessionListener(Lifecycle sessionListener) {
        this.sessionListener = sessionListener;
    }

    boolean isSessionStopped() {
        return sessionStopped;
    }

    private void stopSession(String reason) {
        // Listeners are asked first and can veto the stop, in which case only endPending is set.
        // This check runs only when the session is running and the clock has started.
        if (!sessionStopped && SessionClock.getInstance().isStarted()) {
            final AppseeSessionEndingInfo args = new AppseeSessionEndingInfo(ConfigManager.getInstance().getAppName(), true);
            AppseeDispatcher.notifyListeners(new SessionEndingDispatcher(this, args), false);
            if (!args.shouldEndSession()) {
                endPending = true;
                Logger.logMessage(Logger.LEVEL_INFO, DurationTracker.xorDecode(""));
                return;
            }
        }

        synchronized (stateLock) {
            // Checked again under stateLock so that concurrent callers stop the session and notify
            // the listener only once. Waking the waiter, clearing the map and calling stop all
            // happen while stateLock is held.
            if (!sessionStopped) {
                sessionStopped = true;
                endPending = false;

                synchronized (waitLock) {
                    waitLock.notify();
                }

                synchronized (activityStates) {
                    activityStates.clear();
                }

                Logger.logFormatted(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""), reason);

                if (sessionListener != null) {
                    sessionListener.stop();
                }
            }
        }
    }

    void waitForSessionStart() throws Exception {
        // Waits at most getPriority() milliseconds, or until notifyWaiter, setSessionActive or
        // stopSession signals waitLock. A notify sent before this thread starts waiting is not
        // kept, so the thread then waits for the full timeout.
        if (sessionStopped) {
            Logger.logMessage(Logger.LEVEL_INFO, HandlerTaskScheduler.decodeString(""));
        } else {
            synchronized (waitLock) {
                waitLock.wait(ConfigManager.getInstance().getPriority());
            }

            // After the wait, a shown dialog starts an upload; otherwise checkSessionEnd decides
            // whether to stop.
            if (ScreenReporter.getInstance().isDialogShown()) {
                Logger.logMessage(Logger.LEVEL_INFO, DurationTracker.xorDecode(""));
                AppseeDispatcher.startUploaderDefault(StopReason.DEFAULT);
            } else {
                checkSessionEnd();
            }
        }
    }

    private boolean hasVisibleActivity() {
        // ORs the foreground flags of live entries. With no visible entry it still returns true
        // when secure storage is off, stackClass is set and the lifecycle tracker reports nothing
        // pending.
        boolean active = false;
        synchronized (activityStates) {
            for (final WeakReference<Activity> ref : activityStates.keySet()) {
                if (ref.get() != null) {
                    active |= activityStates.get(ref);
                }
            }
        }

        if (!active && !ConfigManager.getInstance().isSecureStorage() && stackClass != null && !lifecycleCallbacks.isPending()) {
            active = true;
            Logger.logMessage(Logger.LEVEL_WARN, DurationTracker.xorDecode(""));
        }
        return active;
    }

    private void setSessionActive(String reason, boolean clearSessionAllowed) {
        // With clearSessionAllowed, the allowed flag is restored and the waiter is woken even if
        // the screen is off. The restart itself needs the screen on and a stopped session.
        if (clearSessionAllowed) {
            setSessionAllowed(true);
            synchronized (waitLock) {
                waitLock.notify();
            }
        }

        if (!isScreenOff()) {
            synchronized (stateLock) {
                if (sessionStopped) {
                    sessionStopped = false;
                    endPending = false;

                    Logger.logFormatted(Logger.LEVEL_INFO, DurationTracker.xorDecode(""), reason);

                    if (sessionListener != null) {
                        sessionListener.start();
                    }
                }
            }
        }
    }

    final void tryStartSession() {
        // Clears sessionAllowed before starting the uploader. A later checkSessionEnd then stops
        // the session unless a foreground activity allows it again first.
        if (sessionStopped) {
            Logger.logMessage(Logger.LEVEL_INFO, DurationTracker.xorDecode(""));
        } else {
            setSessionAllowed(false);
            AppseeDispatcher.startUploaderDefault(StopReason.DEFAULT);
        }
    }

    void onSessionCheck() {
        // The screen is checked first. If it is off, the session stops, and endSessionIfIdle then
        // sees sessionStopped and does nothing.
        handleScreenStateChange();
        endSessionIfIdle(false);
    }

    void resumeSession(String reason) {
        // Unlike a foreground activity, this leaves sessionAllowed and the waiter untouched.
        setSessionActive(reason, false);
    }

    void notifyWaiter() {
        synchronized (waitLock) {
            waitLock.notify();
        }
    }

    private void checkSessionEnd() throws Exception {
        // In multi-window mode, recording continues through the uploader, and during crash
        // handling the stop is skipped. stopSession runs while flagLock is held, so stateLock is
        // taken inside flagLock.
        synchronized (flagLock) {
            if (!sessionAllowed) {
                if (WindowTracker.getInstance().isMultiWindowActive()) {
                    AppseeDispatcher.startUploaderDefault(StopReason.DEFAULT);
                } else if (CrashHandler.isHandlingCrash()) {
                    Logger.logMessage(Logger.LEVEL_INFO, DurationTracker.xorDecode(""));
                } else {
                    stopSession(HandlerTaskScheduler.decodeString(""));
                }
            }
        }
    }

    private void setSessionAllowed(boolean sessionAllowed) {
        synchronized (flagLock) {
            this.sessionAllowed = sessionAllowed;
        }
    }

    private void endSessionIfIdle(boolean unregisterActivity) {
        // When unregisterActivity is true, the stop is skipped even if nothing is visible.
        if (!sessionStopped && !unregisterActivity && !hasVisibleActivity()) {
            stopSession(HandlerTaskScheduler.decodeString(""));
        }
    }

    ActivityLifecycleHandler createStateListener() {
        return new ActivityLifecycleHandler(this);
    }

    static boolean isLifecycleSupported() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    // XOR-decodes the string from the end, alternating the keys 8 and 2.
    public static String decodeXorString(String s) {
        // For length 4, index 3 uses 8, index 2 uses 2, index 1 uses 8 and index 0 uses 2.
        int length = s.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            chars[index] = (char) (s.charAt(index) ^ 8);
            int next = index - 1;
            if (next < 0) {
                break;
            }
            index = next - 1;
            chars[next] = (char) (s.charAt(next) ^ 2);
        }
        return new String(chars);
    }

}
