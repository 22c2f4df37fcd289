package com.dranotia.markvision.taskprovision;

/**
 * A task needs a device target and none is selected; title and severity (a JOptionPane message
 * type) are for the message box.
 */
public class TaskProvisionDeviceMissingException extends Exception
{
  String _title;
  int _severity;

  public String getTitle() { return _title; }
  public int getSeverity() { return _severity; }

  /**
   * The message becomes the exception message; severity is stored unchecked, so callers must pass
   * a valid JOptionPane type.
   */
  public TaskProvisionDeviceMissingException(String message, String title, int severity)
  {
    super(message);
    _title = title;
    _severity = severity;
  }
}
