/*
 * Exercises the rules the SDK's features depend on, each through its own class rather than a full
 * session. Config values are applied from JSON, and touch sequences are fed to the gesture classes
 * as synthetic MotionEvents. Lists are laid out inside a real activity. Legacy shared preferences
 * are moved into the file store, and the file log is filtered by level. Every test starts from a
 * reset state with the application holder set, since these classes are called without
 * Appsee.start.
 */
package com.appsee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the analytics SDK rests on: config override, gesture thresholds, list edges, prefs migration, logging. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void reset() throws Exception {
        Sessions.reset();
        // Set explicitly because no session start runs here to fill it in.
        ApplicationHolder.application = RuntimeEnvironment.getApplication();
    }

    @Test
    public void configServerOverrideAndMissingClientId() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        // A blank key drives both settings from one value, so false turns auto-record off and the
        // endpoint reads back as the text "false".
        config.applyConfig(new JSONObject("{\"\": false}"));
        assertFalse(config.isAutoRecord());
        assertEquals("false", config.getEndpointUrl());
        try {
            // An unknown key throws, and the earlier setting must survive the failed apply.
            config.applyConfig(new JSONObject("{\"other\": true}"));
            fail();
        } catch (Exception expected) {
            assertFalse(config.isAutoRecord());
        }
        // The hidden keys name no scope of their own: a screen's scope leaves the settings as they are
        config.applyScope("Main");
        assertFalse(config.isAutoRecord());
        assertEquals(2000, config.getPriority());
        // A frame rate keeps its fraction
        config.applyConfig(new JSONObject("{\"\": 1.5}"));
        assertEquals(1.5, config.getVideoFrameRate(), 0);
    }

    @Test
    public void gestureThresholds() {
        List<String> seen = new ArrayList<>();
        // A press is reported only for a touch that lasts at least 1500 ms and moves under about
        // 30 dp. At 1499 ms nothing is reported, at 1500 ms with a 29 dp move it fires, and at
        // 1600 ms with a 31 dp move it does not.
        TouchTracker press = new TouchTracker(e -> seen.add("press"));
        press.handleMotion(event(0, MotionEvent.ACTION_DOWN, 10, 10));
        press.handleMotion(event(1499, MotionEvent.ACTION_UP, 10, 10));
        press.handleMotion(event(0, MotionEvent.ACTION_DOWN, 10, 10));
        // Distances are multiplied by density so that the thresholds are tested in dp whatever the
        // screen density.
        press.handleMotion(event(1500, MotionEvent.ACTION_UP, 10 + 29 * density(), 10));
        press.handleMotion(event(0, MotionEvent.ACTION_DOWN, 10, 10));
        press.handleMotion(event(1600, MotionEvent.ACTION_UP, 10 + 31 * density(), 10));
        assertEquals(List.of("press"), seen);

        // The float overload receives rotations and the int overload receives zooms, with a
        // positive direction meaning the fingers moved apart.
        TwoFingerGestureDetector twoFingers = new TwoFingerGestureDetector(new TwoFingerGestureListener() {
            public void onGesture(float angle, short[] ids, MotionEvent e) { seen.add("rotate"); }
            public void onGesture(int direction, short[] ids, MotionEvent e) { seen.add(direction > 0 ? "zoom in" : "zoom out"); }
        });
        // A 41 dp growth in finger distance is reported as a zoom in, but 39 dp is not, so the
        // zoom threshold lies between them.
        pinch(twoFingers, 100, 100 + 41 * density());
        pinch(twoFingers, 100, 100 + 39 * density());
        assertEquals(List.of("press", "zoom in"), seen);
        // A two-finger touch that the system cancels leaves the next pinch detected
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = 100 + 41 * density();
        twoFingers.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The pointer index 1 is shifted into the action bits, so the second finger is the one
        // going down.
        twoFingers.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The cancel must clear the half-tracked two-finger state. Otherwise the pinch below would
        // be mixed with these pointers and go unreported.
        twoFingers.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        pinch(twoFingers, 100, 100 + 41 * density());
        assertEquals(List.of("press", "zoom in", "zoom in"), seen);
    }

    @Test
    public void listEdgesAreReadInTheListsOwnPlace() {
        // setup() takes the activity through create, start and resume so that its content can be
        // laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The 100 px view above pushes the list down, so its edges must be read relative to the
        // list, not to the screen top.
        layout.addView(new View(activity), new LinearLayout.LayoutParams(200, 100));
        ListView list = new ListView(activity);
        layout.addView(list, new LinearLayout.LayoutParams(200, 200));
        activity.setContentView(layout);
        // Three rows of 45 px fit the list below the view: nothing to scroll
        list.setAdapter(rows(activity, 3));
        // Lets the layout pass run so that the list has child rows whose positions can be read.
        Sessions.idle();
        assertFalse(ViewUtils.isListScrollable(list));
        // Five rows: the last one is cut off at the list's bottom
        list.setAdapter(rows(activity, 5));
        Sessions.idle();
        assertTrue(ViewUtils.isListScrollable(list));
    }

    private static ArrayAdapter<String> rows(Context context, int count) {
        // Resource id 0 and the null items are never used, because getView returns a blank 45 px
        // row for every position.
        return new ArrayAdapter<String>(context, 0, new String[count]) {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(context);
                row.setLayoutParams(new AbsListView.LayoutParams(200, 45));
                return row;
            }
        };
    }

    /**
     * Pixels per dp, used to turn dp thresholds into event coordinates.
     */
    private static float density() {
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
    }

    private static MotionEvent event(long time, int action, float x, float y) {
        // Only the event time varies. The tracker measures duration from the down event at time 0,
        // so an up at 1499 means 1499 ms.
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    // Two fingers 100 px apart on one line move apart to the given end distance
    private static void pinch(TwoFingerGestureDetector detector, float start, float end) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] from = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        from[1].x = start;
        MotionEvent.PointerCoords[] to = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        to[1].x = end;
        long t = SystemClock.uptimeMillis();
        // Both fingers' coordinates default to 0, so the first finger rests at the origin and only
        // the second finger's x sets the distance.
        detector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, from, 0, 0, 1, 1, 0, 0, 0, 0));
        detector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, from, 0, 0, 1, 1, 0, 0, 0, 0));
        // The second finger lifts with the end coordinates, so the detector sees the final
        // distance as the gesture ends.
        detector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, to, 0, 0, 1, 1, 0, 0, 0, 0));
        detector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, props, to, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void legacyPrefsMoveOnceIntoTheFileStore() throws Exception {
        // Legacy values are written to the shared preferences under the name the store itself
        // reads from.
        SharedPreferences legacy = RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesStore.PREFERENCES_NAME, 0);
        legacy.edit().putBoolean("Appsee_IsOptOut", true).putString("Appsee_UserId", "u1").commit();
        // The first read moves the legacy values into the file store and empties the legacy
        // preferences.
        assertTrue(PreferencesStore.isOptOut());
        assertTrue(legacy.getAll().isEmpty());
        PreferencesStore.loadUserId();
        assertEquals("u1", ConfigManager.getInstance().getUserId());
        // The store is hex-encoded JSON in a file, read back by a new instance
        String stored = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), FilePreferences.FILE_NAME).toPath()));
        assertEquals("u1", new JSONObject(Hex.decode(stored)).getString("Appsee_UserId"));
        // Clearing the singleton forces getInstance to build a new store from the file, proving
        // that the value was persisted and not just held in memory.
        Sessions.set(FilePreferences.class, "instance", null);
        assertTrue(FilePreferences.getInstance().getBoolean("Appsee_IsOptOut", false));
    }

    @Test
    public void legacyPrefsStayWhenTheMoveFails() {
        SharedPreferences legacy = RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesStore.PREFERENCES_NAME, 0);
        // The added float entry makes the move fail, and the legacy entries must then be left
        // intact.
        legacy.edit().putBoolean("Appsee_IsOptOut", true).putFloat("Appsee_Scale", 0.5f).commit();
        PreferencesStore.isOptOut();
        assertTrue(legacy.getBoolean("Appsee_IsOptOut", false));
    }

    @Test
    public void fileLogKeepsLinesAtOrAboveTheLevel() throws Exception {
        // At INFO level the debug line is dropped while the warning and the error are kept, giving
        // two lines.
        Appsee.setLogLevel(Logger.LEVEL_INFO);
        Appsee.setFileLogging(true);
        try {
            Logger.logMessage(Logger.LEVEL_DEBUG, "hidden");
            Logger.logMessage(Logger.LEVEL_WARN, "shown");
            Logger.logError(Logger.LEVEL_ERROR, "error");
        } finally {
            // Turns file logging off and sets the level back to WARN, even if logging throws, so
            // that later tests in the same JVM keep those settings.
            Appsee.setFileLogging(false);
            Appsee.setLogLevel(Logger.LEVEL_WARN);
        }
        // The line format is a hidden string: each kept message is an empty line
        assertEquals(2, Files.readAllLines(ErrorReporter.createOutputFile(ErrorReporter.LOG_FILE).toPath()).size());
    }
}
