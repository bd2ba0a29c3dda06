package com.appsee;

import android.app.Application;
import android.content.Context;
import android.view.View;

import java.util.Map;

/** The analytics SDK's entry: start it with the app's API key when the app starts. */
public class Appsee {
    static String apiKey;
    static int logLevel = Logger.LEVEL_WARN;

    private Appsee() {
    }

    /** Starts the SDK: keeps the key, installs the crash handler, follows the activities and starts a session. */
    public static void start(Context context, String apiKey) {
        Appsee.apiKey = apiKey;
        if (!ApplicationHolder.initApplication()) {
            ApplicationHolder.application = (Application) context.getApplicationContext();
        }
        CrashHandler.install();
        SessionTracker.getInstance().setSessionListener(RecordingController.getInstance());
        SessionTracker.getInstance().registerLifecycleCallbacks();
        RecordingController.getInstance().startSession();
    }

    /** Ends the current session. */
    public static void stop() {
        RecordingController.getInstance().requestRestart(false);
    }

    /** Uploads what was recorded now. */
    public static void upload() {
        AppseeDispatcher.runSafely(new StopRecordingTask(RecordingController.getInstance()));
    }

    public static void addListener(AppseeListener listener) {
        AppseeDispatcher.addListener(listener);
    }

    public static void removeListener(AppseeListener listener) {
        AppseeDispatcher.removeListener(listener);
    }

    public static void markViewAsSensitive(View view) {
        SensitiveViewMasker.getInstance().addMaskedView(view);
    }

    public static void unmarkViewAsSensitive(View view) {
        SensitiveViewMasker.getInstance().removeMaskedView(view);
    }

    public static void markViewAsSensitive(int viewId) {
        SensitiveViewMasker.getInstance().addMaskedId(viewId);
    }

    public static void unmarkViewAsSensitive(int viewId) {
        SensitiveViewMasker.getInstance().removeMaskedId(viewId);
    }

    /** Adds a custom event, with properties or null, at the session's current time. */
    public static void addEvent(String name, Map<String, Object> properties) {
        AnalyticsEvent event = new AnalyticsEvent(name, properties);
        event.setTimestamp(SessionClock.getInstance().getElapsedTime());
        EventRecorder.getInstance().addCustomEvent(event);
    }

    public static void setUserId(String userId) {
        ConfigManager.getInstance().setUserId(userId);
        PreferencesStore.saveUserId();
    }

    public static void setLogLevel(int level) {
        Logger.setLogLevel(level);
    }

    public static void setFileLogging(boolean enabled) {
        Logger.setFileLogging(enabled);
    }

    /** Opting out ends the session and keeps new ones from starting. */
    public static void setOptOut(boolean optOut) {
        PreferencesStore.setOptOut(optOut);
        if (optOut) {
            stop();
        }
    }
}
