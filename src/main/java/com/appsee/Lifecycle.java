/*
 * Interface for components that are started and stopped through a pair of no-argument calls.
 */
package com.appsee;

interface Lifecycle {
    public abstract void start();

    public abstract void stop();
}
