/*
 * Serializes work onto one daemon thread started by the constructor. Callers add Runnables to a
 * shared queue whose monitor also guards the busy and running flags, and the worker takes them in
 * order. Blocking callers wait on that same monitor.
 */
package com.dranotia.util;

import java.util.LinkedList;

/**
 * One worker thread running queued calls in order. pushCall queues a call and returns; makeCall
 * queues it and waits until it has run.
 */
public class InternalThread implements Runnable
{
  LinkedList _calls = new LinkedList();
  Thread _thread;
  boolean _running = true;
  boolean _busy = false;

  public void pushCall(Runnable call)
  {
    synchronized (_calls)
    {
      _calls.addLast(call);
      _calls.notifyAll();
    }
  }

  public void makeCall(final Runnable call)
  {
    // Runs directly on the worker itself, since waiting there for its own queue would never end.
    if (Thread.currentThread() == _thread)
    {
      call.run();
      return;
    }
    final boolean[] done = { false };

    pushCall(new Runnable()
    {
      public void run()
      {
        try
        {
          call.run();
        }
        finally
        {
          synchronized (_calls)
          {
            done[0] = true;
            _calls.notifyAll();
          }
        }
      }
    });
    synchronized (_calls)
    {
      // Also stops on shutDown or interrupt, so the call may not have run on return.
      while (!done[0] && _running)
      {
        try { _calls.wait(); } catch (InterruptedException e) { return; }
      }
    }
  }

  public void waitForPendingCalls()
  {
    synchronized (_calls)
    {
      while ((_busy || !_calls.isEmpty()) && _running && Thread.currentThread() != _thread)
      {
        try { _calls.wait(); } catch (InterruptedException e) { return; }
      }
    }
  }

  public void shutDown()
  {
    synchronized (_calls)
    {
      _running = false;
      _calls.notifyAll();
    }
  }

  public void run()
  {
    while (true)
    {
      Runnable call;

      synchronized (_calls)
      {
        // Cleared before each wait so waitForPendingCalls wakes once the queue drains.
        _busy = false;
        _calls.notifyAll();
        while (_running && _calls.isEmpty())
        {
          try { _calls.wait(); } catch (InterruptedException e) { }
        }
        if (!_running)
          return;
        call = (Runnable)_calls.removeFirst();
        _busy = true;
      }
      // Runs outside the lock so others can queue meanwhile; a throwing call is printed and the
      // loop goes on.
      try
      {
        call.run();
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
  }

  public InternalThread(String name)
  {
    _thread = new Thread(this, name);
    _thread.setDaemon(true);
    _thread.start();
  }
}
