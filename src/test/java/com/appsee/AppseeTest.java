/*
 * Drives whole SDK sessions through the Sessions test helper. Each test starts from a reset state,
 * starts an Activity and checks the session clock, the tracker, the config and the crash handler.
 * Listener callbacks are recorded by name in heard.events, and session files left for the uploader
 * are read back to check what a session stored.
 */
package com.appsee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import java.util.Arrays;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A session from Appsee.start: start, remote config, lifecycle, custom events, preferences, crash report, listener callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AppseeTest {
    /**
     * A new recorder per test instance. Its keepSession flag makes the listener refuse a session
     * end while it is true.
     */
    final Sessions.Heard heard = new Sessions.Heard();

    @Before
    public void reset() throws Exception {
        // Resets shared singletons and stored state so that one test's session, preferences or
        // handler cannot leak into the next.
        Sessions.reset();
    }

    @Test
    public void startKeepsKeyInstallsHandlersAndStartsSessionWithoutServer() throws Exception {
        Sessions.start(Activity.class, heard);
        assertEquals(Sessions.KEY, Appsee.apiKey);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(SessionClock.getInstance().isStarted());
        assertEquals(Arrays.asList("starting", "started"), heard.events);
        // No server here: the request's error path leaves the defaults and no client id
        assertEquals("", ConfigManager.getInstance().getEndpointUrl());
        assertFalse(ConfigManager.getInstance().isExpanded());
    }

    @Test
    public void stoppedActivityEndsSessionUnlessListenerVetoes() throws Exception {
        heard.keepSession = true;
        // With keepSession set, stopping the activity only marks the end as pending, while the
        // clock keeps running.
        ActivityController<Activity> activity = Sessions.start(Activity.class, heard);
        activity.pause().stop();
        assertTrue(SessionTracker.getInstance().isEndPending());
        assertTrue(SessionClock.getInstance().isStarted());
        // Clearing the flag lets the next end request through. That is why "ending" appears twice:
        // once refused, once accepted before "ended".
        heard.keepSession = false;
        Appsee.addEvent("paid", Collections.singletonMap("sum", 3));
        activity.destroy();
        assertEquals(Arrays.asList("starting", "started", "ending", "ending", "ended"), heard.events);
        assertFalse(SessionClock.getInstance().isStarted());
        // The session's custom event went into its file, which waits for the uploader
        assertEquals("{\"\":{\"sum\":3}}", Sessions.sessionFiles().get(0).getJSONArray(2).get(0).toString());
    }

    @Test
    public void userIdIsKeptAndOptOutKeepsSessionsFromStarting() throws Exception {
        // No listener is passed here, so this first session's callbacks are not recorded.
        Sessions.start(Activity.class, null);
        Appsee.setUserId("user-7");
        // Opting out stops the running session at once.
        Appsee.setOptOut(true);
        assertFalse(SessionClock.getInstance().isStarted());
        Sessions.reset();
        // After a reset the opt-out and user id come back from preferences, so this start emits no
        // callbacks and the clock stays stopped.
        Sessions.start(Activity.class, heard);
        assertEquals("user-7", ConfigManager.getInstance().getUserId());
        assertTrue(heard.events.isEmpty());
        assertFalse(SessionClock.getInstance().isStarted());
    }

    @Test
    public void crashEndsSessionWithItsReport() throws Exception {
        Sessions.start(Activity.class, heard);
        // Off the main thread: the report is not fatal, so a new session follows
        Thread worker = new Thread(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));
        worker.start();
        // Keeps running queued main-thread work while the worker is alive, so that anything the
        // handler posts to the main thread completes before the assertions.
        while (worker.isAlive()) { Sessions.idle(); Thread.sleep(10); }
        assertEquals(Arrays.asList("starting", "started", "ended", "starting", "started"), heard.events);
        // Index 6 of a session file holds the crash report as a JSON object; for a session that
        // ended normally it is null.
        assertTrue(Sessions.sessionFiles().get(0).get(6) instanceof JSONObject);
    }
}
