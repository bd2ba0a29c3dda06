package com.appsee;

class ListenerNotifyTask implements Task {
    final SessionStartedHandler handler;

    ListenerNotifyTask(SessionStartedHandler handler) {
        this.handler = handler;
    }

    @Override
    public void execute() throws Exception {
        synchronized (AppseeDispatcher.listenerLock) {
            AppseeDispatcher.forEachListener(handler);
        }
    }
}
