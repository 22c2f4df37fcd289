package com.dranotia.markvision.taskprovision;

/**
 * Told when the task enumerator adds, changes or removes a task.
 */
public interface TaskListener
{
  /**
   * Tasks compare by id, so a listener can match updates by equals.
   */
  public void addTask(Task task);
  public void updateTask(Task task);
  public void removeTask(Task task);
}
