/*
 * Adapts a Task to Runnable. Any exception the task throws is caught and logged, with the tag as a
 * format argument, instead of being passed on to the caller.
 */
package com.appsee;

final class SafeRunnable implements Runnable {
    final Task task;
    final String tag;

    SafeRunnable(Task task, String tag) {
        this.task = task;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            this.task.execute();
        } catch (Exception e) {
            ErrorLogger.logFormattedException(e, JsonUtils.xorDecode(""), new Object[]{this.tag});
        }
    }
}
