package com.appsee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: a fresh SDK per test (its singletons are static), a started session, a listener that keeps what it hears. */
class Sessions {
    static final String KEY = "made-up-key";

    /** Before each test: no SDK state left from the last one. */
    static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {SessionTracker.class, SessionClock.class, RecordingController.class, RecordingState.class,
                WindowTracker.class, EventRecorder.class, SessionController.class, GestureTracker.class, TouchRecorder.class,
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

    /** A fresh SDK started on a resumed activity. */
    static <T extends Activity> ActivityController<T> start(Class<T> activityClass) throws Exception {
        reset();
        return start(activityClass, null);
    }

    /** Starts the SDK on a resumed activity, the listener added first, and waits for its start. */
    static <T extends Activity> ActivityController<T> start(Class<T> activityClass, AppseeListener listener) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).create();
        if (listener != null) Appsee.addListener(listener);
        Appsee.start(controller.get(), KEY);
        controller.start().resume().visible();
        CountDownLatch started = new CountDownLatch(1);
        AppseeDispatcher.submitSerial(RecordingController.class.getName(), started::countDown);
        started.await(10, TimeUnit.SECONDS);
        idle();
        return controller;
    }

    /** As the server would give it, kept as the offline copy that the start falls back to. */
    static void offlineConfig(String json) throws Exception {
        ApplicationHolder.application = RuntimeEnvironment.getApplication();
        PreferencesStore.saveOfflineConfig(new JSONObject(json));
        PreferencesStore.setOfflineConfigPolicy(OfflineConfigPolicy.USE_OFFLINE);
    }

    /** Runs the SDK's periodic work on the main thread for a while. */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The session files waiting in the upload folder: device, screens, custom events, view events, gestures, touches, crash. */
    static List<JSONArray> sessionFiles() throws Exception {
        List<JSONArray> files = new ArrayList<>();
        for (File f : FileUploader.getFolder().listFiles()) files.add(new JSONArray(new String(Files.readAllBytes(f.toPath()))));
        return files;
    }

    /** A screen with a button, a password field and a seek bar. */
    public static class Screen extends Activity {
        Button button; EditText password; SeekBar seekBar;

        @Override protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(button = new Button(this));
            button.setText("Pay");
            layout.addView(password = new EditText(this));
            password.setInputType(129);
            layout.addView(seekBar = new SeekBar(this));
            seekBar.setProgress(30);
            setContentView(layout);
        }
    }

    static void touch(Activity activity, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps each event it hears, by callback name, and can veto the session's end. */
    static class Heard implements AppseeListener {
        final List<String> events = new ArrayList<>();
        boolean keepSession;

        public void onAppseeScreenDetected(AppseeScreenDetectedInfo i) { events.add("screen:" + i.getScreenName()); }
        public void onAppseeSessionEnded(AppseeSessionEndedInfo i) { events.add("ended"); }
        public void onAppseeSessionEnding(AppseeSessionEndingInfo i) { events.add("ending"); i.setShouldEndSession(!keepSession); }
        public void onAppseeSessionStarted(AppseeSessionStartedInfo i) { events.add("started"); }
        public void onAppseeSessionStarting(AppseeSessionStartingInfo i) { events.add("starting"); }
    }
}
