/*
 * Runs SDK background work and holds the listener registry. submitSerial keeps one single-thread
 * executor per tag, so tasks sharing a tag run one at a time in submission order. runSafely and
 * runOnMainThread log task exceptions instead of throwing them, and startUploader launches the
 * background uploader service. Listeners live in a shared list guarded by listenerLock.
 * notifyListeners delivers events either on the caller's thread or through a serial queue.
 */
package com.appsee;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class AppseeDispatcher {
    /**
     * Maps each tag to its executor. Entries are created lazily in submitSerial and nothing here
     * removes or shuts them down, so each distinct tag keeps its own thread.
     */
    private static HashMap<String, ExecutorService> squeues = new HashMap();
    /**
     * Stays null until the first addListener; every change to it happens under listenerLock.
     */
    private static List<AppseeListener> listeners;
    final static String REASON_KEY = "";
    final static String SECONDARY_KEY = "";
    final static Object listenerLock = new Object();

    /**
     * The method is synchronized on the class, so two callers passing the same new tag cannot
     * create two executors for it.
     */
    public static synchronized void submitSerial(String tag, Task task) {
        if (!squeues.containsKey(tag)) {
            squeues.put(tag, Executors.newSingleThreadExecutor());
        }
        squeues.get(tag).submit(new SafeRunnable(task, tag));
    }

    /**
     * Builds an intent for AppseeBackgroundUploader that carries the reason's ordinal and any
     * extras. On API 26 and above the service is bound rather than started, and the connection
     * hands this intent to the uploader once bound; older versions use startService. Launch
     * failures are logged, not thrown.
     */
    public static void startUploader(StopReason reason, Bundle extras) {
        Context context = ApplicationHolder.getApplication();
        Intent intent = new Intent(context, AppseeBackgroundUploader.class);
        intent.putExtra(REASON_KEY, reason.ordinal());
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Only an expired or manual stop wakes the session tracker's waiter, and it does so before
        // the service is launched.
        if (reason == StopReason.SESSION_EXPIRED || reason == StopReason.MANUAL) {
            SessionTracker.getInstance().notifyWaiter();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.bindService(intent, new UploaderServiceConnection(intent), Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);
            } else {
                context.startService(intent);
            }
            Logger.logFormatted(Logger.LEVEL_INFO, SessionTracker.decodeXorString(""), reason.toString());
        } catch (IllegalStateException e) {
            ErrorLogger.logFormattedException(e, ScreenRecorder.xorDecode(""), new Object[]{reason.toString()});
        } catch (Exception e2) {
            ErrorLogger.logFormattedException(e2, SessionTracker.decodeXorString(""), new Object[]{reason.toString()});
        }
    }

    public static void runSafely(Task task) {
        try {
            task.execute();
        } catch (Exception e) {
            ErrorLogger.logException(e, SessionTracker.decodeXorString(""));
        }
    }

    /**
     * Runs the task inline when already on the main thread. Otherwise it posts the task and blocks
     * the caller until NotifyingTask signals the mutex. The post happens while this thread holds
     * the mutex monitor, and notify needs that monitor, so the signal cannot arrive before wait
     * releases it.
     */
    public static void runOnMainThread(Task task) {
        if (isMainThread()) {
            runSafely(task);
            return;
        }
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            Object mutex = new Object();
            synchronized (mutex) {
                handler.post(new NotifyingTask(task, mutex));
                mutex.wait();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, ScreenRecorder.xorDecode(""));
        }
    }

    public static void startUploaderDefault(StopReason reason) {
        startUploader(reason, null);
    }

    /**
     * Async mode queues the event on a serial queue, so events reach listeners in order and off
     * the caller's thread. Sync mode dispatches immediately while still holding listenerLock.
     */
    public static void notifyListeners(ListenerEvent event, boolean isAsyncNotify) {
        synchronized (listenerLock) {
            if (listeners != null) {
                if (!listeners.isEmpty()) {
                    if (isAsyncNotify) {
                        submitSerial(ScreenRecorder.xorDecode(""), new ListenerNotifyTask(event));
                    } else {
                        forEachListener(event);
                    }
                }
            }
        }
    }

    public static boolean isMainThread() {
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    /**
     * Iterates over a copy, so a listener that adds or removes listeners during dispatch does not
     * disturb the loop. An exception from one listener is logged and the remaining listeners still
     * get the event. This method takes no lock itself.
     */
    static void forEachListener(ListenerEvent event) {
        if (listeners != null) {
            if (!listeners.isEmpty()) {
                for (AppseeListener listener : new ArrayList<>(listeners)) {
                    try {
                        event.dispatchTo(listener);
                    } catch (Exception e) {
                        ErrorLogger.logException(e, ScreenRecorder.xorDecode(""));
                    }
                }
            }
        }
    }

    public static void removeListener(AppseeListener listener) {
        synchronized (listenerLock) {
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * A listener that is already registered is not added again, so each listener receives an event
     * at most once per dispatch.
     */
    public static void addListener(AppseeListener listener) {
        synchronized (listenerLock) {
            if (listeners == null) {
                listeners = new ArrayList();
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }
}
