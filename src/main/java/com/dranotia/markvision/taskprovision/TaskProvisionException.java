package com.dranotia.markvision.taskprovision;

/**
 * A task could not be opened; title and severity (a JOptionPane message type) are for the message
 * box.
 */
public class TaskProvisionException extends Exception
{
  String _title;
  int _severity;

  public String getTitle() { return _title; }
  public int getSeverity() { return _severity; }

  /**
   * Task.launch passes the task id as message and its title as title.
   */
  public TaskProvisionException(String message, String title, int severity)
  {
    super(message);
    _title = title;
    _severity = severity;
  }
}
