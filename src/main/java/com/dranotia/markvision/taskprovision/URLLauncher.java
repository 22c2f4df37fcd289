package com.dranotia.markvision.taskprovision;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;

import core.Element;

import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Opens a URL in the browser chosen in the client settings (LocalSettings.Browser: BrowserPath, with
 * the words of XtraCmdLineParam before the URL), else in the desktop's browser; a failure is sent
 * to the proxy as an error message.
 */
public class URLLauncher
{
  public void launchURL(OutputConduit conduit, String url, VisualProxy proxy)
  {
    try
    {
      Element browser = null;

      try
      {
        browser = conduit.getData("LocalSettings.Browser");
      }
      catch (GetDataException e)
      {
      }

      // An empty BrowserPath counts as unset and falls back to the desktop browser.
      if (browser != null && browser.getChild("BrowserPath").stringValue().length() > 0)
      {
        Vector command = new Vector();
        command.add(browser.getChild("BrowserPath").stringValue());
        // Extra parameters are split on whitespace: for example "-a -b" adds two arguments before
        // the URL, and a parameter with embedded spaces cannot be passed as one.
        for (StringTokenizer words = new StringTokenizer(browser.hasChild("XtraCmdLineParam") ? browser.getChild("XtraCmdLineParam").stringValue() : ""); words.hasMoreTokens(); )
          command.add(words.nextToken());
        command.add(url);
        // With an array, exec passes each word as a separate argument, without shell parsing.
        Runtime.getRuntime().exec((String[])command.toArray(new String[command.size()]));
      }
      else
        VisualProxy.openPage(new URL(url));
    }
    catch (Exception e)
    {
      // With a null proxy, a failure is not reported.
      if (proxy != null)
        proxy.eventOccurred(proxy, url + ": " + e.getMessage(), MVEventListener.EVENT_ERRORMESSAGE);
    }
  }
}
