/*
 * Runs one watchdog per request: the constructor schedules an AbortRunnable for this target on a
 * single timer thread shared by all targets, to run after timeoutMillis. cancel withdraws the task
 * if it has not yet started.
 */
package com.appsee;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

// The watchdog of one request: when its time is up, AbortRunnable aborts the request's connection.
class AbortTarget {
	/**
	 * One daemon thread serves every target's timeout, so a pending abort does not keep the
	 * process alive.
	 */
	private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, AbortTarget.class.getSimpleName());
			thread.setDaemon(true);
			return thread;
		}
	});

	final ConnectionHolder client;
	private final ScheduledFuture<?> pending;

	AbortTarget(ConnectionHolder client, int timeoutMillis) {
		this.client = client;
		// The countdown starts at construction, so the target should be created just as its
		// request begins.
		this.pending = timer.schedule(new AbortRunnable(this), timeoutMillis, TimeUnit.MILLISECONDS);
	}

	void cancel() {
		// false means an abort that is already running is not interrupted; cancel only stops one
		// that has not started.
		pending.cancel(false);
	}
}
