/*
 * A single unit of work whose execute method may throw any Exception.
 */
package com.appsee;

abstract interface Task
{
  public abstract void execute()
    throws Exception;
}
