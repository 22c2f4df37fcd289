/*
 * Deletes each file in the panel's semicolon-separated selection from the panel's device. Each
 * remote call gets a status message before it and a status or error message after it, and the
 * panel is then refreshed on the Swing event thread.
 */
package com.dranotia.clientui.device.printer.storage;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.VisualProxy;

import core.ListElem;

import java.text.MessageFormat;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

class DeleteFiles
  implements Runnable
{
  final StorageDevicePanel panel;
  
  DeleteFiles(StorageDevicePanel storagePanel)
  {
    panel = storagePanel;
  }
  
  public void run()
  {
	  // Declared outside the try so the catch block can name the file whose delete call threw.
	  String varName = "";
    StringTokenizer tokenizer = new StringTokenizer(panel._selectedFiles, ";");
    while (tokenizer.hasMoreTokens()) {
      try
      {
        varName = tokenizer.nextToken();
        panel.eventOccurred(panel, MessageFormat.format(VisualProxy._labels.getString("DeletingXFromY"), new Object[] { varName, panel._deviceName }), MVEventListener.EVENT_STATUSMESSAGE);
        // Success is the Boolean the conduit returns; false is reported as an error and the loop
        // goes on with the next file, as it does after a MethodException.
        boolean success = panel._conduit.callMethod(new StringBuffer().append(panel._target).append(".storageManagement.files").toString(), "delete", new ListElem().add(panel._device).add(varName)).booleanValue();
        panel.eventOccurred(panel, MessageFormat.format(success ? VisualProxy._labels.getString("FinishedDeletingXFromY") : VisualProxy._labels.getString("ErrorDeletingXFromY"), new Object[] { varName, panel._deviceName }), success ? MVEventListener.EVENT_STATUSMESSAGE : MVEventListener.EVENT_ERRORMESSAGE);
      }
      catch (MethodException e)
      {
        panel.eventOccurred(panel, MessageFormat.format(VisualProxy._labels.getString("ErrorDeletingXFromY"), new Object[] { varName, panel._deviceName }), MVEventListener.EVENT_ERRORMESSAGE);
      }
    }
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        panel.refresh(false);
      }
    });
  }
}
