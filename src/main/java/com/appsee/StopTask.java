package com.appsee;

class StopTask implements Task {

    final WindowTracker owner;

    StopTask(WindowTracker owner) {
        this.owner = owner;
    }

    @Override
    public void execute() throws Exception {
        owner.performUpdate();
    }

}
