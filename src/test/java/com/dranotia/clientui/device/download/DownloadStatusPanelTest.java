package com.dranotia.clientui.device.download;

import static org.junit.Assert.assertEquals;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.OutputConduitAdapter;

import core.Element;

import java.awt.GraphicsEnvironment;

import javax.swing.JLabel;

import org.junit.Assume;
import org.junit.Test;

/**
 * The generic file download's request: the files of the table (under the file store's
 * GenericDownloadFiles) for all devices, folders or chosen devices; and each device's result in
 * the status dialog.
 */
public class DownloadStatusPanelTest
{
  /**
   * getData always throws and setData drops its values. onAddButton puts the selected file into
   * the table.
   */
  static DownloadStatusPanel panelWith(String file)
  {
    DownloadStatusPanel panel = new DownloadStatusPanel(new OutputConduitAdapter(null)
    {
      public Element getData(String path) throws GetDataException { throw new GetDataException(new java.util.Hashtable()); }
      public void setData(java.util.Hashtable values, com.dranotia.clientui.SetDataListener listener) {}
    });
    panel.selected_file = file;
    panel.onAddButton();
    return panel;
  }

  @Test
  public void requestNamesTheFilesAndTheSelection()
  {
    // A ';'-separated list of device ids becomes a deviceIdList, with the devices kept in order.
    Element request = panelWith("notes.txt").buildParam("dev1;dev2").getChild("printerSelection");
    assertEquals("deviceIdList", request.getChild("typeName").stringValue());
    assertEquals("dev2", request.getChild("typeData").getChild("devices").getChild(1).stringValue());
    Element file = request.getChild("typeData").getChild("files").getChild(0);
    // Each file is named under GenericDownloadFiles/ and is sent with location Default by TFTP.
    assertEquals("GenericDownloadFiles/notes.txt Default TFTP", file.getChild("name").stringValue() + " "
        + file.getChild("location").stringValue() + " " + file.getChild("method").stringValue());
    // rootFolder ids become a folderList, and "all" stays "all".
    assertEquals("folderList", panelWith("a").buildParam("rootFolder.1;rootFolder.2").getChild("printerSelection").getChild("typeName").stringValue());
    assertEquals("all", panelWith("a").buildParam("all").getChild("printerSelection").getChild("typeName").stringValue());
  }

  @Test
  public void statusRowShowsEachDevicesResult()
  {
    // The dialog needs a display, so the test is skipped when headless.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    StatusFeedbackDialog dialog = new StatusFeedbackDialog(panelWith("a"));
    try {
      // Column 1 holds the status label: ERROR shows as Failed, WARNING as Warning, SUCCESS as
      // Done.
      assertEquals("Failed", ((JLabel)dialog.buildRenderer("p1", "ERROR").getValue(1)).getText());
      assertEquals("Warning", ((JLabel)dialog.buildRenderer("p1", "WARNING").getValue(1)).getText());
      assertEquals("Done", ((JLabel)dialog.buildRenderer("p1", "SUCCESS").getValue(1)).getText());
    } finally {
      // The dialog is disposed even when an assertion fails.
      dialog._statusDialog.dispose();
    }
  }
}
