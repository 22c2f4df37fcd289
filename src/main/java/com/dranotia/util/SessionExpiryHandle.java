package com.dranotia.util;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Ends the client's session after a time without keyboard or mouse input: the expiration listener
 * runs once (on the event thread) when the time has passed; any input starts the time again.
 */
public class SessionExpiryHandle implements AWTEventListener, ActionListener
{
  static SessionExpiryHandle _instance;

  Timer _timer;
  Runnable _listener;

  public static synchronized SessionExpiryHandle getInstance()
  {
    if (_instance == null)
      _instance = new SessionExpiryHandle();
    return _instance;
  }

  /**
   * This replaces any earlier timer and listener, so only one expiry is pending. For example, 15
   * minutes gives a 900000 ms delay.
   */
  public synchronized void setSessionExpirationListener(int minutes, Runnable listener)
  {
    removeSessionExpirationListener();
    _listener = listener;
    _timer = new Timer(minutes * 60000, this);
    _timer.setRepeats(false);
    _timer.start();
    // Input is watched only while a timer exists. removeSessionExpirationListener undoes this
    // step.
    Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
  }

  public synchronized void removeSessionExpirationListener()
  {
    if (_timer != null)
    {
      _timer.stop();
      _timer = null;
      Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }
  }

  public synchronized void eventDispatched(AWTEvent event)
  {
    // Any key or mouse event restarts the full delay. Events arriving after removal do nothing.
    if (_timer != null)
      _timer.restart();
  }

  public void actionPerformed(ActionEvent event)
  {
    Runnable listener;

    synchronized (this)
    {
      // A timer event that arrives after removal finds no timer and does not run the listener.
      if (_timer == null)
        return;
      listener = _listener;
      removeSessionExpirationListener();
    }
    // The listener runs after the lock is released and the timer is removed, so it can install a
    // new one without it being undone.
    listener.run();
  }
}
