/*
 * Finds the process's Application object through reflection and caches it, using class and method
 * names returned by TouchTracker.xorDecode. It also checks whether an instrumentation field read
 * the same way holds some other class. initApplication must return true before getApplication is
 * called, because getApplication throws while the cached field is still null.
 */
package com.appsee;

import android.app.Application;
import android.app.Instrumentation;
import android.os.Build;

class ApplicationHolder {
    static final String EMPTY_STRING = "";
    static Application application = null;

    ApplicationHolder() {
    }

    /**
     * Returns true only when the field read by reflection is non-null and its class is neither
     * Instrumentation nor ActivityLifecycleHandler. Any exception during the reflective lookup
     * makes it return false.
     */
    static boolean isInstrumentationPresent() {
        boolean present = false;
        try {
            Object activityThread = Class.forName(TouchTracker.xorDecode("")).getMethod(TouchTracker.xorDecode("")).invoke(null, new Object[0]);
            Object readField = ReflectionUtils.readField(activityThread, TouchTracker.xorDecode(""));
            if (!(readField == null || readField.getClass().equals(Instrumentation.class) || readField.getClass().equals(ActivityLifecycleHandler.class))) {
                present = true;
            }
            return present;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Synchronized, so callers cannot race on the lookup, and once the field is set later calls
     * skip the lookup. A lookup that throws or yields null leaves the field null, so a later call
     * tries again.
     */
    public static synchronized boolean initApplication() {
        if (application == null) {
            try {
                Class<?> cls = Class.forName(TouchTracker.xorDecode(""));
                // From API 9 a single static call returns the application. Older versions first
                // get an instance from one static method and then call a second method on that
                // instance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    application = (Application) cls.getMethod(TouchTracker.xorDecode("")).invoke(null, new Object[0]);
                } else {
                    Object instance = cls.getMethod(TouchTracker.xorDecode("")).invoke(null, new Object[0]);
                    application = (Application) cls.getMethod(TouchTracker.xorDecode("")).invoke(instance, new Object[0]);
                }
            } catch (Exception e) {
                return false;
            }
        }
        return application != null;
    }

    public static Application getApplication() {
        if (application != null) {
            return application;
        }
        // Throws instead of returning null, so callers must already have had initApplication
        // return true.
        throw new NullPointerException(EMPTY_STRING);
    }
}
