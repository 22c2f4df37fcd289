/*
 * Lists the names of the devices returned by GetFilteredDevices and turns the list's selection
 * into name conditions joined by OR. initialize must fill _names before setFilter can map patterns
 * back to list indices. Both setFilter and initialize apply their result on the event thread. Each
 * selection change reports event 2.
 */
package com.dranotia.clientui.folder.configure;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The Manual Selection tab of ConfigureFolder: the folder holds the devices picked from the list
 * of known devices. Its part of the folder's filter is "getName\n^name$\nEQUAL" for each picked
 * device, joined by OR, or false when none is picked.
 */
public class PopulateByManualSelection extends FolderPopulation
{
  Vector _names = new Vector();
  JList _devices = new JList();

  public int setFilter(ListElem filter, int start)
  {
    // The last child is left unread, and the caller resumes there. For [getName, ^\Qa\E$, EQUAL,
    // getName, ^\Qb\E$, EQUAL, OR] from 0, end is 6, so the patterns for a and b are picked and 6
    // is returned.
    int end = Math.max(start, filter.getNumChildren() - 1);
    Vector picked = new Vector();
    for (int i = start; i + 1 < end; i++)
      if ("getName".equals(filter.getChild(i).stringValue()))
        picked.add(filter.getChild(i + 1).stringValue());
    final int[] indices = new int[picked.size()];
    int n = 0;
    for (int i = 0; i < _names.size(); i++)
      if (picked.contains("^" + Pattern.quote((String)_names.get(i)) + "$"))
        indices[n++] = i;
    final int count = n;
    javax.swing.SwingUtilities.invokeLater(() -> _devices.setSelectedIndices(java.util.Arrays.copyOf(indices, count)));
    return end;
  }

  public Element getFilter()
  {
    ListElem filter = new ListElem();
    List picked = _devices.getSelectedValuesList();
    for (int i = 0; i < picked.size(); i++)
    {
      // In postfix order each condition after the first is followed by an OR. Two names give cond1
      // cond2 OR.
      filter.add("getName").add("^" + Pattern.quote((String)picked.get(i)) + "$").add("EQUAL");
      if (i > 0)
        filter.add("OR");
    }
    // With nothing picked, the filter is just the single false element.
    return picked.isEmpty() ? filter.add(new BooleanElem(false)) : filter;
  }

  public boolean isComplete()
  {
    return true;
  }

  public void activate()
  {
  }

  public void initialize()
  {
    try
    {
      // The rule is given a list holding a list with true. Each returned element is an object name
      // that is then asked for getName.
      for (ElementIterator i = _conduit.callRule("GetFilteredDevices", new ListElem().add(new ListElem().add(true))).iterator(); i.hasNext(); )
        _names.add(_conduit.callMethod(i.next().stringValue(), "getName").stringValue());
      javax.swing.SwingUtilities.invokeLater(() -> _devices.setListData(_names));
    }
    catch (OutputConduitException e)
    {
      // On failure _names keeps whatever was read so far and the list is not filled.
      System.err.println("Cannot list the devices: " + e.getMessage());
    }
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    _devices.setEnabled(enabled);
  }

  public PopulateByManualSelection(OutputConduit conduit, String folder)
  {
    super(conduit);
    setLayout(new BorderLayout());
    _devices.addListSelectionListener(e -> eventOccurred(this, new String(), 2));
    add(new JScrollPane(_devices), BorderLayout.CENTER);
  }
}
