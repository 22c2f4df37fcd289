/*
 * Declares the event callback and the event numbers 0 to 13 that MVEventHandler uses as array
 * indexes.
 */
package com.dranotia.clientui;

public interface MVEventListener
{
  public static final int EVENT_SELECTION      = 0;
  public static final int EVENT_OPEN           = 1;
  public static final int EVENT_DIRTY          = 2;
  public static final int EVENT_CLEAN          = 3;
  public static final int EVENT_SEVEREMESSAGE  = 4;
  public static final int EVENT_ERRORMESSAGE   = 5;
  public static final int EVENT_WARNINGMESSAGE = 6;
  public static final int EVENT_STATUSMESSAGE  = 7;
  public static final int EVENT_DETAILMESSAGE  = 8;
  public static final int EVENT_INCOMPLETE     = 9;
  public static final int EVENT_COMPLETE       = 10;
  public static final int EVENT_BUSY           = 11;
  public static final int EVENT_NOTBUSY        = 12;

  /**
   * Events 4 through 8 are the message kinds, so they can be selected by range.
   */
  public static final int FIRST_MESSAGE = EVENT_SEVEREMESSAGE;
  public static final int LAST_MESSAGE  = EVENT_DETAILMESSAGE;

  public static final int EVENT_CUSTOM = 13;

  /**
   * Must stay one more than the highest number, EVENT_CUSTOM, because it sizes MVEventHandler's
   * array.
   */
  public static final int NUMBER_EVENTS = 14;

  public boolean eventOccurred(Object src, Object param, int eventID);
}
