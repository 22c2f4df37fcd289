package com.dranotia.markvision.taskprovision;

/**
 * Holds the one task launcher of the client (the main panel).
 */
public class TaskLaunchManager
{
  /**
   * Null until setTaskLauncher runs; Task.launch depends on it being set.
   */
  static TaskLauncher _launcher;

  public static TaskLauncher getTaskLauncher()
  {
    return _launcher;
  }

  public static void setTaskLauncher(TaskLauncher launcher)
  {
    _launcher = launcher;
  }
}
