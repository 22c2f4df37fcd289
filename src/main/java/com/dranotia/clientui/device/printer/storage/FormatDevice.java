/*
 * Asks the remote side to format the panel's device, reports finished or failed with the device
 * name appended, then refreshes the panel on the Swing event thread.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.VisualProxy;

import core.ListElem;

import javax.swing.SwingUtilities;

class FormatDevice
  implements Runnable
{
  final StorageDevicePanel panel;
  
  FormatDevice(StorageDevicePanel storagePanel)
  {
    panel = storagePanel;
  }
  
  public void run()
  {
    try
    {
      // The call's result is not read, so only a MethodException produces the error message; the
      // refresh below runs in both cases.
      panel._conduit.callMethod(new StringBuffer().append(panel._target).append(".storageManagement.devices").toString(), "format", new ListElem().add(panel._device));
      panel.eventOccurred(panel, new StringBuffer().append(VisualProxy._labels.getString("FinishedFormatting")).append(": ").append(panel._deviceName).toString(), MVEventListener.EVENT_STATUSMESSAGE);
    }
    catch (MethodException e)
    {
      panel.eventOccurred(panel, new StringBuffer().append(VisualProxy._labels.getString("ErrorFormatting")).append(": ").append(panel._deviceName).toString(), MVEventListener.EVENT_ERRORMESSAGE);
    }
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        panel.refresh();
      }
    });
  }
}
