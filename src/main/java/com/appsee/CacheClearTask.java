/*
 * Task that empties the window tracker's window collection while holding the tracker's own lock
 * object.
 */
package com.appsee;

class CacheClearTask
implements Task {
    final WindowTracker owner;

    CacheClearTask(WindowTracker windowTracker) {
        this.owner = windowTracker;
    }

    @Override
    public void execute() throws Exception {
        Object object = this.owner.lock;
        synchronized (object) {
            this.owner.windows.clear();
        }
    }
}
