package com.dranotia.markvision.taskprovision;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A task's input is invalid; message and title are label keys, read in the asked locale.
 */
public class TaskProvisionInvalidInputException extends Exception
{
  String _messageKey;
  String _titleKey;
  int _severity;

  /**
   * The bundle is looked up on each call, so a missing key throws MissingResourceException here
   * rather than at construction.
   */
  public String getMessage(Locale locale) { return ResourceBundle.getBundle("prop/Label", locale).getString(_messageKey); }
  public String getTitle(Locale locale) { return ResourceBundle.getBundle("prop/Label", locale).getString(_titleKey); }
  public int getSeverity() { return _severity; }

  public TaskProvisionInvalidInputException(String messageKey, String titleKey, int severity)
  {
    // The key itself is the plain message for callers without a locale.
    super(messageKey);
    _messageKey = messageKey;
    _titleKey = titleKey;
    _severity = severity;
  }
}
