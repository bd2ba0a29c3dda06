/*
 * A queued task that, when executed, hands its one event to the listeners while holding the
 * dispatcher's listener lock.
 */
package com.appsee;

class ListenerNotifyTask implements Task {
    final ListenerEvent event;

    ListenerNotifyTask(ListenerEvent event) {
        this.event = event;
    }

    @Override
    public void execute() throws Exception {
        synchronized (AppseeDispatcher.listenerLock) {
            AppseeDispatcher.forEachListener(event);
        }
    }
}
