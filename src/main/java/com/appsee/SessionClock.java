package com.appsee;

// The session's state and clock: started and stopped with the session, read by every recorder
class SessionClock {
    private static SessionClock instance;
    private volatile long startTime = -1;

    static synchronized SessionClock getInstance() {
        if (instance == null) {
            instance = new SessionClock();
        }
        return instance;
    }

    void start() {
        startTime = DeviceInfo.getElapsedRealtime();
    }

    void stop() {
        startTime = -1;
    }

    boolean isStarted() {
        return startTime != -1;
    }

    // Milliseconds since the session started, -1 when none runs
    long getElapsedTime() {
        long start = startTime;
        return start == -1 ? -1 : DeviceInfo.getElapsedRealtime() - start;
    }

    // Drops what the session recorded so far
    void clearAll() {
        TouchRecorder.getInstance().clear();
        GestureTracker.getInstance().clearEvents();
        SessionController.getInstance().clearEvents();
        EventRecorder.getInstance().clear();
    }
}
