/*
 * Saves the current discovery settings as a new profile, in a task posted on the conduit. It lists
 * the existing profiles, derives a name no profile uses, adds the name and comment to the tab
 * data, and sends the result with Configure Add. A confirmation dialog is then queued to the Swing
 * thread; a RuleException only prints its stack trace.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.VisualProxy;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class SaveAsProfileTask implements Runnable
{
  private final DiscoverDevicesPanel panel;
  private final String rootDisplay;
  private final String description;

  public void run()
  {

    try
    {
      String displayValue = rootDisplay;
      Element displayData =
        panel._conduit.callRule("CallService", new ListElem()
        .add("Discovery").add("Configure").add(new ListElem().add("List")));

      // match stays true while no existing profile has the same name
      boolean match = false;
      // Each pass scans every profile; on a clash the next candidate is the root name plus the
      // counter in parentheses. Example with Lab and Lab (2) existing: Lab clashes, Lab (2)
      // clashes, and Lab (3) is free and kept. Names compare exactly, case included.
      int appendNumber = 2;
      while (!match)
      {
        match = true;

        Enumeration ids = displayData.getChildNames();
        while (ids.hasMoreElements() && match == true)
        {
          String profileId = (String) ids.nextElement();

          match = (displayValue.equals(displayData.getChild(profileId).
                                       getChild("name").stringValue())
                   ? false
                   : true);
        }

        if (!match)
        {
          StringBuffer sbufExistingName = new StringBuffer();
          sbufExistingName =
            sbufExistingName.append(rootDisplay).append(" (").append(
            appendNumber).append(")");
          displayValue = sbufExistingName.toString();
        }
        ++appendNumber;
      }

      MapElem profile = ((DiscoveryTabs) panel._discoveryProxy).getData();
      // The chosen name and the comment are added to the settings map before it is sent.
      profile.addChild("name", new StringElem(displayValue));
      profile.addChild("comment", new StringElem(description));

      panel._conduit.callRule("CallService", new ListElem().add("Discovery").
                              add("Configure").
                              add(new ListElem().add("Add").add(profile)))
        .stringValue();

      final String confirmMsg =
        MessageFormat.format(VisualProxy._labels
                             .getString("SavedAsProfileX"), displayValue);
      SwingUtilities.invokeLater(new Runnable()
        {
        public void run()
        {
          JOptionPane.showMessageDialog(
            panel, confirmMsg,
            VisualProxy._labels.getString("SaveAsProfile"),
            JOptionPane.PLAIN_MESSAGE);
        }
      }
      );
    }
    catch (RuleException re)
    {
      re.printStackTrace();
    }
  }

  SaveAsProfileTask(DiscoverDevicesPanel panel, String rootDisplay,
                    String description)
  {
    this.rootDisplay = rootDisplay;
    this.description = description;
    this.panel = panel;
  }
}
