package com.appsee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: a fresh SDK per test (its singletons are static), a started session, a listener that keeps what it hears. */
class Sessions {
    static final String KEY = "made-up-key";

    static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {SessionTracker.class, SessionTracker2.class, RecordingController.class, RecordingState.class,
                WindowTracker.class, EventRecorder.class, SessionController.class, GestureTracker.class, TouchTracker2.class,
                KeyboardMonitor.class, SensitiveViewMasker.class, ConfigManager.class, ScreenReporter.class, FilePreferences.class}) {
            set(c, "instance", null);
        }
        set(PreferencesStore.class, "migrated", false);
        set(AppseeDispatcher.class, "listeners", null);
        ApplicationHolder.application = null;
    }

    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the SDK on a resumed activity and waits for its session. */
    static <T extends Activity> ActivityController<T> start(Class<T> activityClass) throws Exception {
        reset();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).create();
        Appsee.start(controller.get(), KEY);
        controller.start().resume().visible();
        for (int i = 0; i < 500 && !SessionTracker2.getInstance().isStarted(); i++) Thread.sleep(10);
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps each event it hears, by callback name, and can veto the session's end. */
    static class Heard implements AppseeListener {
        final List<String> events = new ArrayList<>();
        final List<Object> infos = new ArrayList<>();
        boolean keepSession;

        private void add(String name, Object info) { events.add(name); infos.add(info); }
        public void onAppseeScreenDetected(AppseeScreenDetectedInfo i) { add("screen:" + i.getScreenName(), i); }
        public void onAppseeSessionEnded(AppseeSessionEndedInfo i) { add("ended", i); }
        public void onAppseeSessionEnding(AppseeSessionEndingInfo i) { add("ending", i); i.setShouldEndSession(!keepSession); }
        public void onAppseeSessionStarted(AppseeSessionStartedInfo i) { add("started", i); }
        public void onAppseeSessionStarting(AppseeSessionStartingInfo i) { add("starting", i); }
    }
}
