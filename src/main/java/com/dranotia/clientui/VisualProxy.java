package com.dranotia.clientui;

import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import java.awt.Desktop;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.net.URL;

/**
 * A page of the client made by the conduit's proxy factory: it sends and receives MV events, can
 * be refreshed, synchronized (its changes applied), printed and shut down.
 */
public interface VisualProxy extends MVEventListener, MVEventSource, Pageable, Printable
{
  /**
   * Interface fields are static and final: these resources load once, when VisualProxy is
   * initialized, and every proxy shares them.
   */
  public static final LabelResource _labels = LabelResourceManager.getLabelResource("Label");
  public static final ConfigResource _core = ConfigResourceManager.getConfigResource("Core");
  public static final ConfigResource _charac = ConfigResourceManager.getConfigResource(new String[] { "Characteristic", "Products" });

  /**
   * Opens a page in the desktop's browser; a failure is only printed.
   */
  public static void openPage(URL page)
  {
    try
    {
      // On a platform without desktop support, getDesktop or browse throws; that case and a bad
      // URI both land in the catch.
      Desktop.getDesktop().browse(page.toURI());
    }
    catch (Exception e)
    {
      System.err.println("Cannot open " + page + ": " + e);
    }
  }

  public void initialize();
  public void refresh();
  public void refresh(Object params);
  public void synchronize();
  public void synchronize(SynchronizationListener listener);
  public void shutDown();
  public void print();
  public String getTitle();
  public void addListener(VisualProxyListener listener);
  public void removeListener(VisualProxyListener listener);
}
