package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;

import java.net.URL;

/**
 * Opens a URL in the browser chosen in the client settings (LocalSettings.Browser), else in the
 * desktop's browser; a failure is sent to the proxy as an error message.
 */
public class URLLauncher
{
  public void launchURL(OutputConduit conduit, String url, VisualProxy proxy)
  {
    try
    {
      String browser = null;

      try
      {
        browser = conduit.getData("LocalSettings.Browser").stringValue();
      }
      catch (GetDataException e)
      {
      }

      if (browser != null && browser.length() > 0)
        Runtime.getRuntime().exec(new String[] { browser, url });
      else
        VisualProxy.openPage(new URL(url));
    }
    catch (Exception e)
    {
      if (proxy != null)
        proxy.eventOccurred(proxy, url + ": " + e.getMessage(), MVEventListener.EVENT_ERRORMESSAGE);
    }
  }
}
