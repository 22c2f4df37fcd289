package com.dranotia.clientui.folder.map;

import com.dranotia.util.FileStore;
import com.dranotia.util.SortedListModel;

import java.awt.Cursor;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Copies the chosen pictures into the server's file store (Maps/&lt;file name&gt;) and lists each
 * one copied; events 7 and 5 tell of each file, 12 ends the busy state begun by onBrowse.
 */
class BackgroundSelectionDialog$8
  implements Runnable
{
  private final BackgroundSelectionDialog dialog;
  private final File[] files;

  public void run()
  {
    for (int i = 0; i < files.length; i++)
    {
      final String name = files[i].getName();
      try
      {
        new FileStore(dialog._conduit).putFile(files[i], BackgroundSelectionDialog.MAP_LOCATION + "/" + name);
        dialog.eventOccurred(dialog, BackgroundSelectionDialog._labels.getString("FileAdded") + ": " + name, 7);
        SwingUtilities.invokeLater(new Runnable() {
          public void run()
          {
            SortedListModel model = (SortedListModel)dialog._list.getModel();
            if (model.getIndexOf(name) < 0)
              model.addItem(name);
          }
        });
      }
      catch (Exception e)
      {
        dialog.eventOccurred(dialog, BackgroundSelectionDialog._labels.getString("ErrorAddingFile") + ": " + name, 5);
      }
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {
        dialog.setCursor(Cursor.getDefaultCursor());
        dialog.eventOccurred(dialog, new String(), 12);
      }
    });
  }

  BackgroundSelectionDialog$8(BackgroundSelectionDialog d, File[] f)
  {
    dialog = d;
    files = f;
  }
}
