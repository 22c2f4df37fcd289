/*
 * Moves each file in the panel's semicolon-separated selection from the panel's device to a target
 * device, keeping its name. Each remote call gets a status message before it and a status or error
 * message after it. When all files are done, the panel is given the target and refreshed on the
 * Swing event thread.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.VisualProxy;

import core.ListElem;

import java.text.MessageFormat;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

class MoveFiles
  implements Runnable
{
  final StorageDevicePanel panel;
  /**
   * Device id sent to the remote move call; it is also looked up as a label key to show the
   * target's name in messages.
   */
  private final String toDevice;
  
  MoveFiles(StorageDevicePanel storagePanel, String targetDevice)
  {
    toDevice = targetDevice;
    panel = storagePanel;
  }
  
  public void run()
  {
	  String varName = "";
    StringTokenizer tokenizer = new StringTokenizer(panel._selectedFiles, ";");
    while (tokenizer.hasMoreTokens()) {
      try
      {
        varName = tokenizer.nextToken();
        // Message arguments are the file name, the source device name and the target display name,
        // in positions 0, 1 and 2.
        panel.eventOccurred(panel, MessageFormat.format(VisualProxy._labels.getString("MovingXFromYtoZ"), new Object[] { varName, panel._deviceName, VisualProxy._labels.getString(toDevice) }), MVEventListener.EVENT_STATUSMESSAGE);
        boolean success = panel._conduit.callMethod(new StringBuffer().append(panel._target).append(".storageManagement.files").toString(), "move", new ListElem().add(panel._device).add(varName).add(toDevice).add(varName)).booleanValue();
        panel.eventOccurred(panel, MessageFormat.format(success ? VisualProxy._labels.getString("FinishedMovingXFromYtoZ") : VisualProxy._labels.getString("ErrorMovingXFromYtoZ"), new Object[] { varName, panel._deviceName, VisualProxy._labels.getString(toDevice) }), success ? MVEventListener.EVENT_STATUSMESSAGE : MVEventListener.EVENT_ERRORMESSAGE);
      }
      catch (MethodException e)
      {
        panel.eventOccurred(panel, MessageFormat.format(VisualProxy._labels.getString("ErrorMovingXFromYtoZ"), new Object[] { varName, panel._deviceName, VisualProxy._labels.getString(toDevice) }), MVEventListener.EVENT_ERRORMESSAGE);
      }
    }
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        panel.eventOccurred(panel, new String(toDevice), 2);
        panel.refresh(false);
      }
    });
  }
}
