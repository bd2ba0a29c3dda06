/*
 * A task that rebuilds WindowTracker's window list by calling refresh() under the tracker's lock,
 * with the refresh timer running around it; a thrown exception is logged, and the timer is then
 * stopped and the scratch list of root views emptied whether or not refresh succeeded.
 */
package com.appsee;

class WindowRefreshTask implements Task {
    final WindowTracker owner;

    @Override
    public void execute() throws Exception {
        try {
            this.owner.refreshTimer.start();
            synchronized (this.owner.lock) {
                this.owner.refresh();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, NamedStringList.decodeString(""));
        } finally {
            this.owner.refreshTimer.stop();
            this.owner.foundViews.clear();
        }
    }

    WindowRefreshTask(WindowTracker windowTracker) {
        this.owner = windowTracker;
    }
}
