package com.appsee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A1: Appsee.start keeps the key, installs the crash handler, registers the lifecycle callbacks and starts a session. */
@RunWith(RobolectricTestRunner.class)
public class AppseeTest {
    @Test
    public void startKeepsKeyInstallsHandlersAndStartsSession() throws Exception {
        Sessions.start(Activity.class);
        assertEquals(Sessions.KEY, Appsee.apiKey);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(SessionTracker2.getInstance().isStarted());
        assertTrue(RecordingState.getInstance().isRunning());
    }
}
