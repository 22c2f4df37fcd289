/*
 * Interface through which a task is started by its string id, returning a boolean.
 */
package com.dranotia.markvision.taskprovision;

public interface TaskLauncher
{
  public boolean launchTask(String id);
}
