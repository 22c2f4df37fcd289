/*
 * Gives a JLabel VisualProxy behaviour with nothing to print, refresh or synchronize: events go
 * through an MVEventHandler, and shutDown notifies the registered proxy listeners.
 */
package com.dranotia.clientui;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;

/** A label that is a VisualProxy (as MVPanel is for panels), for a value shown in one table cell. */
public abstract class MVLabel extends JLabel implements VisualProxy
{
  public OutputConduit _conduit;

  /**
   * Holds the listeners registered per event id and dispatches each eventOccurred to them.
   */
  MVEventHandler _eventHandler = new MVEventHandler();

  /**
   * Proxy listeners, each told in shutDown that this label has shut down.
   */
  Vector _listeners = new Vector(2, 2);

  public void addListener(VisualProxyListener listener) { _listeners.addElement(listener); }

  public void removeListener(VisualProxyListener listener) { _listeners.removeElement(listener); }

  public boolean eventOccurred(Object src, Object param, int eventID)
  {
    return _eventHandler.eventOccurred(src, param, eventID);
  }

  public void registerForEvent(int eventID, MVEventListener listener) { _eventHandler.registerForEvent(eventID, listener); }

  public void unregisterForEvent(int eventID, MVEventListener listener) { _eventHandler.unregisterForEvent(eventID, listener); }

  public int getNumberOfPages() { return 0; }

  /**
   * With zero pages, every page index is out of range and throws.
   */
  public PageFormat getPageFormat(int page) throws IndexOutOfBoundsException { throw new IndexOutOfBoundsException("No such page: " + page); }

  public Printable getPrintable(int page) throws IndexOutOfBoundsException { throw new IndexOutOfBoundsException("No such page: " + page); }

  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException { return Printable.NO_SUCH_PAGE; }

  public void print() { }

  /**
   * The title is whatever text the label shows.
   */
  public String getTitle() { return getText(); }

  public void initialize() { }

  public void refresh() { }

  public void refresh(Object params) { }

  public void synchronize() { }

  /**
   * There is nothing to synchronize, so success is reported at once on the calling thread.
   */
  public void synchronize(SynchronizationListener listener) { listener.synchronizationSucceeded(this); }

  /**
   * Only notifies the listeners; registered event listeners and the proxy listeners themselves are
   * kept.
   */
  public void shutDown()
  {
    Enumeration e = _listeners.elements();
    while (e.hasMoreElements())
      ((VisualProxyListener)e.nextElement()).visualProxyShutDown(this);
  }

  protected MVLabel(OutputConduit conduit)
  {
    _conduit = conduit;
  }
}
