package com.appsee;

class FlushTask2 implements Task {
    final WindowTracker owner;

    @Override
    public void execute() throws Exception {
        try {
            this.owner.quaternaryStore.start();
            synchronized (this.owner.lock) {
                this.owner.refresh();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, NamedStringList.decodeString(""));
        } finally {
            this.owner.quaternaryStore.stop();
            this.owner.foundViews.clear();
        }
    }

    FlushTask2(WindowTracker windowTracker) {
        this.owner = windowTracker;
    }
}
