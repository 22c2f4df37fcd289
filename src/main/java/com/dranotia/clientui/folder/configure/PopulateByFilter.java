package com.dranotia.clientui.folder.configure;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;

import core.BooleanElem;
import core.Element;
import core.ListElem;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JComponent;

/**
 * The Filter tab of ConfigureFolder: the folder holds the devices a filter (MultipleFilterPanel,
 * basic or advanced) holds for. Its part of the folder's filter is the filter's postfix lines.
 */
public class PopulateByFilter extends FolderPopulation
{
  VisualProxy _filterPanel;
  /**
   * The settings are postfix filter lines, one per line; "false\n" means this tab holds no
   * devices.
   */
  String _settings = "false\n";
  boolean _complete = true;

  public boolean eventOccurred(Object source, Object data, int type)
  {
    // Only events 0, 9 and 10 from another source are taken here: 0 carries the new settings text,
    // 9 and 10 say the filter is incomplete or complete. Each is passed on as event 2 with this
    // tab as source.
    if (source != this && (type == 0 || type == 9 || type == 10) && !alreadyHandled(data, type))
    {
      if (type == 0)
        _settings = (String)data;
      else
        _complete = (type == 10);
      return super.eventOccurred(this, new String(), 2);
    }
    return super.eventOccurred(source, data, type);
  }

  /**
   * Reads the filter from start: all of it, or, where a later tab's part follows joined by a
   * final OR, all up to the last complete expression before the OR.
   */
  public int setFilter(ListElem filter, int start)
  {
    int end = filter.getNumChildren();
    if (end - start > 1 && "OR".equals(filter.getChild(end - 1).stringValue()))
    {
      // Walk back over the later part: it ends where one whole expression has been read
      int need = 1;
      // Postfix count: each operator needs one more expression, each operand completes one. For "a
      // b EQUAL c d EQUAL OR" from 0, the walk stops after c with end at 2.
      for (end -= 2; need > 0 && end > start; end--)
        need += isOperator(filter.getChild(end)) ? 1 : -1;
      // The loop's last step goes one past the later part's first line; in the example end becomes
      // 3, so this tab reads "a b EQUAL".
      end++;
    }
    String settings = "";
    for (int i = start; i < end; i++)
      settings += filter.getChild(i).stringValue() + "\n";
    _settings = settings.length() == 0 ? "false\n" : settings;
    _complete = true;
    final String shown = _settings;
    // shown is taken now, so the panel gets these settings even if _settings changes before the
    // event thread runs.
    javax.swing.SwingUtilities.invokeLater(() -> _filterPanel.refresh(shown));
    // Always at least start + 1, so the next tab's index moves on even when this tab read nothing.
    return Math.max(end, start + 1);
  }

  static boolean isOperator(Element e)
  {
    // A boolean line is an operand, never an operator.
    String value = e instanceof BooleanElem ? "" : e.stringValue();
    return value.equals("EQUAL") || value.equals("NOTEQUAL") || value.equals("AND") || value.equals("OR");
  }

  public Element getFilter()
  {
    ListElem filter = new ListElem();
    for (StringTokenizer lines = new StringTokenizer(_settings, "\n"); lines.hasMoreTokens(); )
    {
      String line = lines.nextToken();
      // "true" and "false" lines go back as BooleanElem, so constant filters keep their boolean
      // type.
      filter.add(line.equals("true") || line.equals("false") ? (Object)new BooleanElem(line) : line);
    }
    return filter;
  }

  public boolean isComplete()
  {
    return _complete;
  }

  public void activate()
  {
    _filterPanel.refresh();
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    ((JComponent)_filterPanel).setEnabled(enabled);
  }

  public PopulateByFilter(OutputConduit conduit, String folder)
  {
    super(conduit);
    setLayout(new BorderLayout());
    Hashtable settings = new Hashtable(1);
    settings.put("Settings", _settings);
    _filterPanel = _conduit.requestVisualProxy("clientui.filter.MultipleFilterPanel", settings);
    _filterPanel.registerForEvent(0, this);
    _filterPanel.registerForEvent(9, this);
    _filterPanel.registerForEvent(10, this);
    add((JComponent)_filterPanel, BorderLayout.CENTER);
  }
}
