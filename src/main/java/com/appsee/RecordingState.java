/*
 * Process-wide singleton with two volatile flags, read from other threads without locking;
 * RecordingController sets running on each session start and stop.
 */
package com.appsee;

// Whether the recording runs, and whether it is paused
class RecordingState {
    private static RecordingState instance;
    private volatile boolean running;
    private volatile boolean paused;

    static synchronized RecordingState getInstance() {
        if (instance == null) {
            instance = new RecordingState();
        }
        return instance;
    }

    void setRunning(boolean running) {
        this.running = running;
    }

    boolean isRunning() {
        return running;
    }

    boolean isPaused() {
        return paused;
    }
}
