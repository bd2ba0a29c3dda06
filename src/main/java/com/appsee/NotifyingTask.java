/*
 * Runs a Task, logs any exception it throws, and in every case then wakes one thread waiting on
 * the shared lock, so a blocked caller can resume.
 */
package com.appsee;

final class NotifyingTask
  implements Runnable
{
  final Task task;
  final Object lock;
  
  @Override
  public void run()
  {
    try
    {
      task.execute();
      return;
    }
    catch (Exception exception)
    {
      ErrorLogger.logException(exception, DurationTracker.xorDecode(""));
    }
    finally
    {
      synchronized (lock)
      {
        lock.notify();
      }
    }
  }
  
  NotifyingTask(Task task, Object lock)
  {
    this.task = task;
    this.lock = lock;
  }
}
