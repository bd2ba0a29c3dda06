/*
 * Catches uncaught exceptions for the whole process, reports each one, then passes it on to
 * whatever default handler was in place before install. reportCrash lets one report proceed at a
 * time, using a static flag guarded by a lock. A fatal report goes through handleCrash on the
 * calling thread, while a non-fatal one is posted to the main thread as a CrashHandlingTask.
 * handleCrash stops window tracking and restarts the recording session with the report, moving
 * that work to a new thread when called on the main thread.
 */
package com.appsee;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static Object lock = new Object();
    /**
     * Set and cleared only inside synchronized blocks in reportCrash; isHandlingCrash exposes it.
     */
    private static boolean handlingCrash = false;

    public static void reportCrash(ExceptionReport report) {
        boolean handling = false;
        try {
            ErrorLogger.logException(report.getThrowable(), ViewBounds.decodeString(""));
            synchronized (lock) {
                if (handlingCrash) {
                    // another crash is being handled; wait briefly for it
                    Logger.logMessage(Logger.LEVEL_ERROR, ScreenReporter.xorDecode(""));
                    // After the wait this call returns without reporting, whether or not the first
                    // report has finished. The wait ends early when the owning call's finally
                    // block calls notify.
                    lock.wait(3000L);
                    return;
                }
                handlingCrash = true;
                handling = true;
            }

            if (report.isFatal()) {
                handleCrash(report);
            } else {
                AppseeDispatcher.runOnMainThread(new CrashHandlingTask(report));
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, ViewBounds.decodeString(""));
        } finally {
            // Only the call that set the flag clears it, so a caller that returned after waiting
            // cannot reset another call's claim.
            if (handling) {
                synchronized (lock) {
                    handlingCrash = false;
                    lock.notify();
                }
            }
        }
    }

    static void submitCrash(ExceptionReport report) {
        try {
            WindowTracker.getInstance().stop();
            RecordingController.getInstance().restartSession(report);
        } catch (Exception e) {
            ErrorLogger.logException(e, ScreenReporter.xorDecode(""));
        }

    }

    public static void install() {
        try {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            // Skips wrapping when a CrashHandler is already the default, so calling install twice
            // does not chain two of them.
            if (!(handler instanceof CrashHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(handler));
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, ViewBounds.decodeString(""));
        }

    }

    static void handleCrash(ExceptionReport report) throws Exception {
        if (AppseeDispatcher.isMainThread()) {
            Thread thread = new Thread(new CrashSubmitTask(report), ScreenReporter.xorDecode(""));
            thread.start();
            // The join timeout comes from the config's buffer size. When it expires the main
            // thread moves on while the worker keeps running, and a value of 0 would wait without
            // limit.
            thread.join(ConfigManager.getInstance().getBufferSize());
        } else {
            submitCrash(report);
        }

    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Reporting finishes before delegation, so the previous handler runs only after
        // reportCrash returns.
        reportCrash(new ExceptionReport(e));

        try {
            if (this.defaultHandler != null) {
                this.defaultHandler.uncaughtException(t, e);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex, ViewBounds.decodeString(""));
        }

    }

    CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    public static boolean isHandlingCrash() {
        return handlingCrash;
    }
}
