package com.dranotia.clientui.folder.map;

import core.ElementIterator;
import core.ListElem;
import core.StringElem;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Fills the dialog's list with the backgrounds kept in the server's file store (directory Maps)
 * and selects the folder's current background.
 */
class BackgroundSelectionDialog$5
  implements Runnable
{
  private final BackgroundSelectionDialog dialog;

  public void run()
  {
    final Vector files = new Vector();
    try
    {
      for (ElementIterator i = dialog._conduit.callMethod("fileStore", "getDirList",
             new ListElem().add(new StringElem(BackgroundSelectionDialog.MAP_LOCATION + "/")))
             .getChild("files").iterator(); i.hasNext(); )
        files.addElement(i.next().stringValue());
    }
    catch (Exception e)
    {
      // no backgrounds stored yet; only <None> is offered
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {
        ((com.dranotia.util.SortedListModel)dialog._list.getModel()).addItems(files);
        dialog._list.setSelectedValue(dialog._background.length() > 0
          ? dialog._background.substring(BackgroundSelectionDialog.MAP_LOCATION.length() + 1)
          : BackgroundSelectionDialog.BACKGROUND_NONE, true);
      }
    });
  }

  BackgroundSelectionDialog$5(BackgroundSelectionDialog d)
  {
    dialog = d;
  }
}
