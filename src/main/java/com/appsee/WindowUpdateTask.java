/*
 * A task that runs one WindowTracker update, from the scheduler or from a global layout.
 */
package com.appsee;

class WindowUpdateTask implements Task {

    final WindowTracker owner;

    WindowUpdateTask(WindowTracker owner) {
        this.owner = owner;
    }

    @Override
    public void execute() throws Exception {
        owner.performUpdate();
    }

}
