/*
 * Runnable that runs its task and then posts itself again on the scheduler's handler after
 * intervalMs. It stops repeating once the scheduler's scheduled flag is false.
 */
package com.appsee;

class RepeatingTask implements Runnable {
    final HandlerTaskScheduler host;
    final Task action;
    final int intervalMs;

    RepeatingTask(HandlerTaskScheduler scheduler, Task task, int interval) {
        this.host = scheduler;
        this.action = task;
        this.intervalMs = interval;
    }

    @Override
    public void run() {
        try {
            // The flag is read under the scheduler's lock. When it is false, run returns before
            // executing the task and before posting again, which ends the repetition.
            synchronized (this.host.lock) {
                if (!this.host.scheduled) return;
            }
            this.action.execute();
        } catch (Exception e) {
            ErrorLogger.logException(e, BitmapCanvasHolder.decodeString(""));
        }
        // Posting again happens even when the task threw, because that exception is caught and
        // logged above.
        try {
            this.host.handler.postDelayed(this, this.intervalMs);
        } catch (Exception e) {
            ErrorLogger.logException(e, TwoFingerGestureDetector.xorDecode(""));
        }
    }
}
