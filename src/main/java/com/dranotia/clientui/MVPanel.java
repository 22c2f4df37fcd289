/*
 * Base panel for visual proxies: it forwards event registration and dispatch to its own
 * MVEventHandler, notifies its VisualProxyListeners on shutDown, and acts as its own Pageable and
 * Printable. A page count of -1, the default, means unknown, so every page index is accepted and
 * passed to onPrint, whose default throws PrinterException. Its synchronize reports success at
 * once, and getTitle returns an empty string.
 */
package com.dranotia.clientui;

import com.dranotia.util.ScrollablePanel;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JViewport;

public abstract class MVPanel extends ScrollablePanel implements VisualProxy
{
  public OutputConduit _conduit;

  MVEventHandler _eventHandler = new MVEventHandler();

  Vector _listeners = new Vector(2, 2);

  public void addListener(VisualProxyListener listener)
  {
    _listeners.addElement(listener);
  }

  public boolean eventOccurred(Object src, Object param, int eventID)
  {
    return _eventHandler.eventOccurred(src, param, eventID);
  }

  public int getNumberOfPages()
  {
    return -1;
  }

  /**
   * With a count of 3, for example, index 3 throws while indexes 0 to 2 get a default PageFormat.
   */
  public PageFormat getPageFormat(int page) throws IndexOutOfBoundsException
  {
    if (getNumberOfPages() == -1 || page < getNumberOfPages())
    {
      return new PageFormat();
    }

    throw new IndexOutOfBoundsException("No such page: " + page);
  }

  public Printable getPrintable(int page) throws IndexOutOfBoundsException
  {
    if (getNumberOfPages() == -1 || page < getNumberOfPages())
    {
      return this;
    }

    throw new IndexOutOfBoundsException("No such page: " + page);
  }

  /**
   * Also tracks the viewport when it is taller than the preferred height, so a short panel fills
   * the viewport; otherwise ScrollablePanel's own setting decides.
   */
  public boolean getScrollableTracksViewportHeight()
  {
    return super.getScrollableTracksViewportHeight() ||
           (getParent() instanceof JViewport && ((JViewport)getParent()).getHeight() > getPreferredSize().height);
  }

  public boolean getScrollableTracksViewportWidth()
  {
    return super.getScrollableTracksViewportWidth() ||
           (getParent() instanceof JViewport && ((JViewport)getParent()).getWidth() > getPreferredSize().width);
  }

  public String getTitle()
  {
    return "";
  }

  public void initialize()
  {
  }

  /**
   * Needs _conduit set, because the print dialog and job run through its post; a cancelled dialog
   * prints nothing.
   */
  public void print()
  {
    _conduit.post(new Runnable()
    {
      public void run()
      {
        PrinterJob printJob = PrinterJob.getPrinterJob();

        printJob.setPageable(MVPanel.this);

        if (printJob.printDialog())
        {
          try
          {
            printJob.print();
          }
          catch (PrinterException pe)
          {
            // Printing failures are ignored.
          }
        }
      }
    });
  }

  /**
   * Being final, it leaves getNumberOfPages and onPrint as the only ways to change printing. With
   * an unknown count, this method never returns NO_SUCH_PAGE itself.
   */
  public final int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
  {
    if (getNumberOfPages() != -1 && pageIndex >= getNumberOfPages())
    {
      return Printable.NO_SUCH_PAGE;
    }
    else
    {
      onPrint(graphics, pageFormat, pageIndex);

      return Printable.PAGE_EXISTS;
    }
  }

  public void refresh()
  {
  }

  public void refresh(Object params)
  {
  }

  public void registerForEvent(int eventID, MVEventListener listener)
  {
    _eventHandler.registerForEvent(eventID, listener);
  }

  public void removeListener(VisualProxyListener listener)
  {
    _listeners.removeElement(listener);
  }

  /**
   * MVDialog.dispose and MVSDIContainer call this when they close a proxy.
   */
  public void shutDown()
  {
    Enumeration e = _listeners.elements();

    while (e.hasMoreElements())
    {
      ((VisualProxyListener)e.nextElement()).visualProxyShutDown(this);
    }
  }

  public void synchronize()
  {
    synchronize(new SynchronizationListener()
    {
      public void synchronizationFailed(VisualProxy proxy)
      {
      }

      public void synchronizationSucceeded(VisualProxy proxy)
      {
      }
    });
  }
  
  /**
   * Reports success synchronously on the caller's thread, before this method returns.
   */
  public void synchronize(SynchronizationListener listener)
  {
    listener.synchronizationSucceeded(this);
  }

  public void unregisterForEvent(int eventID, MVEventListener listener)
  {
    _eventHandler.unregisterForEvent(eventID, listener);
  }

  /**
   * Sets ignoreRepaint on everything the component contains (not on the component itself).
   */
  public static void setIgnoreRepaint(java.awt.Component component, boolean ignore)
  {
    // A non-container does nothing; nested containers are handled depth-first.
    if (component instanceof java.awt.Container)
    {
      java.awt.Component[] children = ((java.awt.Container)component).getComponents();

      for (int i = 0; i < children.length; i++)
      {
        children[i].setIgnoreRepaint(ignore);
        setIgnoreRepaint(children[i], ignore);
      }
    }
  }

  protected boolean alreadyHandled(Object param, int eventID)
  {
    return _eventHandler.alreadyHandled(param, eventID);
  }

  /**
   * Reached for every page that print accepts, so a panel that prints must override it.
   */
  protected void onPrint(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
  {
    throw new PrinterException();
  }

  protected MVPanel(OutputConduit conduit, boolean tracksWidth, boolean tracksHeight)
  {
    super(tracksWidth, tracksHeight);

    _conduit = conduit;
  }

  protected MVPanel(OutputConduit conduit)
  {
    this(conduit, false, false);
  }

  /**
   * For panels that set _conduit themselves.
   */
  protected MVPanel()
  {
    this(null, false, false);
  }
}
