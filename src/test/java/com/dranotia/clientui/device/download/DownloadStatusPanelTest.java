/*
 * Tests how DownloadStatusPanel turns chosen files and a printer selection into a download
 * request, and how the status dialog labels each device's result. The shared conduit fails every
 * getData call, drops every setData call and discards every posted Runnable, so nothing loads from
 * or reaches a server. panelWith puts a file into the table the way the Add button does, and
 * buildParam then builds the request from a selection string. The tests that show windows are
 * skipped when no display is available.
 */
package com.dranotia.clientui.device.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.OutputConduitAdapter;

import core.Element;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The generic file download's request: the files of the table (under the file store's
 * GenericDownloadFiles) for all devices, folders or chosen devices; and each device's result in
 * the status dialog.
 */
public class DownloadStatusPanelTest
{
  static OutputConduitAdapter conduit()
  {
    return new OutputConduitAdapter(null)
    {
      // The GetDataException is built from an empty Hashtable.
      public Element getData(String path) throws GetDataException { throw new GetDataException(new java.util.Hashtable()); }
      public void setData(java.util.Hashtable values, com.dranotia.clientui.SetDataListener listener) {}
      // Work the panel posts never runs, so a test sees only what happens synchronously.
      public void post(Runnable upload) {}
    };
  }

  static DownloadStatusPanel panelWith(String file)
  {
    DownloadStatusPanel panel = new DownloadStatusPanel(conduit());
    // Sets the field directly, as if the file had been picked in the list before Add.
    panel.selected_file = file;
    panel.onAddButton();
    return panel;
  }

  @Test
  public void requestNamesTheFilesAndTheSelection()
  {
    // A semicolon-separated device list gives typeName deviceIdList with the devices in order, so
    // index 1 is dev2.
    Element request = panelWith("notes.txt").buildParam("dev1;dev2").getChild("printerSelection");
    assertEquals("deviceIdList", request.getChild("typeName").stringValue());
    assertEquals("dev2", request.getChild("typeData").getChild("devices").getChild(1).stringValue());
    Element file = request.getChild("typeData").getChild("files").getChild(0);
    // The file entry is checked as one joined string: the name prefixed with
    // GenericDownloadFiles/, the location Default and the method TFTP.
    assertEquals("GenericDownloadFiles/notes.txt Default TFTP", file.getChild("name").stringValue() + " "
        + file.getChild("location").stringValue() + " " + file.getChild("method").stringValue());
    assertEquals("folderList", panelWith("a").buildParam("rootFolder.1;rootFolder.2").getChild("printerSelection").getChild("typeName").stringValue());
    assertEquals("all", panelWith("a").buildParam("all").getChild("printerSelection").getChild("typeName").stringValue());
  }

  /** A file over 32000000 bytes, loaded and added to the table, is sent by FTP. */
  @Test
  public void largeLoadedFileGoesByFtp() throws Exception
  {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    File big = File.createTempFile("big", ".bin");
    big.deleteOnExit();
    // The file is set to 32000001 bytes, one more than 32000000.
    try (RandomAccessFile f = new RandomAccessFile(big, "rw")) { f.setLength(32000001); }
    DownloadStatusPanel[] panel = new DownloadStatusPanel[1];
    SwingUtilities.invokeAndWait(() -> panel[0] = new DownloadStatusPanel(conduit()));
    // invokeLater keeps the test thread free to poll while the Load dialog is up; the loop below
    // gives it 100 tries of 100 ms each before the assertion fails.
    SwingUtilities.invokeLater(panel[0]::onAdd);
    // the Load dialog is up: the file is chosen in it and loaded
    boolean[] shown = new boolean[1];
    for (int i = 0; !shown[0]; i++)
    {
      assertTrue(i < 100);
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(() -> shown[0] = panel[0].fileChooser != null && panel[0].fileChooser.isShowing());
    }
    // Approving the chooser's selection loads the file, after which its name can be picked in the
    // file list.
    SwingUtilities.invokeAndWait(() -> { panel[0].fileChooser.setSelectedFile(big); panel[0].fileChooser.approveSelection(); });
    String[] method = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      panel[0]._filelist.getList().setSelectedValue(big.getName(), false);
      panel[0]._AddButton.doClick();
      // The first row's renderer reports the transfer method chosen for the added file.
      method[0] = ((DownloadStatusPanel.RowRenderer)((com.dranotia.util.SortedTableModel)panel[0]._table.getModel()).getRenderer(0)).getMethod();
    });
    assertEquals("FTP", method[0]);
  }

  @Test
  public void statusRowShowsEachDevicesResult()
  {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    StatusFeedbackDialog dialog = new StatusFeedbackDialog(panelWith("a"));
    try {
      assertEquals("Failed", ((JLabel)dialog.buildRenderer("p1", "ERROR").getValue(1)).getText());
      assertEquals("Warning", ((JLabel)dialog.buildRenderer("p1", "WARNING").getValue(1)).getText());
      assertEquals("Done", ((JLabel)dialog.buildRenderer("p1", "SUCCESS").getValue(1)).getText());
    } finally {
      // Disposing the dialog in finally closes its window even when an assertion fails.
      dialog._statusDialog.dispose();
    }
  }
}
