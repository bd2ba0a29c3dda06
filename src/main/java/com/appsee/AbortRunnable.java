/*
 * Runnable whose only action, when run, is to call abort on the client held by the given
 * AbortTarget.
 */
package com.appsee;

class AbortRunnable implements Runnable {
    final AbortTarget owner;

    AbortRunnable(AbortTarget abortTarget) {
        this.owner = abortTarget;
    }

    @Override
    public void run() {
        this.owner.client.abort();
    }
}
