/*
 * Runs a find driven by a user-built filter instead of typed text. The filter is kept in _filters
 * as newline-terminated lines, loaded from and saved to persistent data under "MarkVision" /
 * "FindByAdvancedSearch". A value starting with "false\n" means no usable filter, and find is
 * disabled then. The Find Parameters button opens a FilterDialog; on OK the new filter is stored
 * and saved, and getFilterParameters splits it into the list that the search uses.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.filter.FilterDialog;

import core.ListElem;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class FindByAdvancedSearch extends FindByFilter {

  String _filters;
  JButton _searchButton;

  public FindByAdvancedSearch(OutputConduit proxy) {
    super(proxy);

    // The default keeps find disabled until a saved filter is loaded or one is built in the
    // dialog.
    _filters = "false\n";
  }

  public void initialize() {
    super.initialize();

    try {
      _filters = _conduit.callMethod(_persistentData, "getData",
                      (new ListElem()).add("MarkVision").add("FindByAdvancedSearch")).stringValue();
      // If getData throws MethodException or returns null, the catches leave the default filter
      // and the find state unchanged.
      enableFind(!_filters.startsWith("false\n"));
    } catch (MethodException me) { } catch(NullPointerException npe) { }
  }

  /**
   * Refreshing reopens the parameter dialog.
   */
  public void refresh() {
    onFindParameters();
  }

  public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);

      _searchButton.setEnabled(enabled);
  }

  protected JComponent getDataEntryPanel() {
    JPanel panel = new JPanel();
    panel.setBackground(Color.white);
    panel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));

    _searchButton = new JButton(VisualProxy._labels.getString("FindParameters"));
    _searchButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onFindParameters();
        }
      });
    panel.add(_searchButton);

    return panel;
  }

  protected String getSearchText() {
    // Filter search does not use the search text.
    return null;
  }

  protected String getFindString() {
    return new StringBuffer().append("(").
      append(VisualProxy._labels.getString("AdvancedSearch")).
      append(")").toString();
  }

  /**
   * Splits on newline and adds the text in front of each newline, and an empty string when two
   * newlines are adjacent. Text after the last newline is dropped. Example: "a\n\nb\n" gives ["a",
   * "", "b"], and the default "false\n" gives ["false"].
   */
  protected ListElem getFilterParameters() {
    ListElem searchParameters = new ListElem();
    StringTokenizer tokens = new StringTokenizer(_filters, "\n", true);
    String last = "";
    while(tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      if (token.equals("\n")) {
        searchParameters.add(last);
        last = "";
      } else {
        last = token;
      }
    }

    return searchParameters;
  }

  protected void onFindParameters() {
    // Disabled while the dialog is open, and turned back on at the end whether the user pressed OK
    // or not.
    _searchButton.setEnabled(false);

    // Filter settings.
    Hashtable settings = new Hashtable(3);
    // The dialog starts from the current filter text.
    settings.put("Settings", _filters);
    settings.put("LoadAndSave", new Boolean(true));
    settings.put("AllowFalse", new Boolean(false));

    Container parent = getTopLevelAncestor();
    FilterDialog dialog;
    // Any ancestor that is not a JFrame is cast to JDialog for the dialog's owner.
    if (parent instanceof JFrame)
      dialog = new FilterDialog(_conduit, (JFrame)parent, VisualProxy._labels.getString("FindParameters"),
                settings, "tips_find_parameters");
    else
      dialog = new FilterDialog(_conduit, (JDialog)parent, VisualProxy._labels.getString("FindParameters"),
                settings, "tips_find_parameters");
    dialog.show();

    // okPressed is read once show has returned. A cancel leaves _filters and the saved value
    // unchanged.
    if (dialog.okPressed()) {
      _filters = dialog.getFilters();
      enableFind(!_filters.startsWith("false\n"));

      // The new filter is saved through a MethodAdapter, and no result is waited on here.
      _conduit.callMethod(_persistentData, "putData",
                          (new ListElem()).add("MarkVision").add("FindByAdvancedSearch").add(_filters),
                          new MethodAdapter());
    }

    _searchButton.setEnabled(true);
  }

  /**
   * Uses the same "false\n" prefix test as initialize and onFindParameters, so all three agree on
   * when find is allowed.
   */
  protected boolean shouldEnableFind() {
    return !_filters.startsWith("false\n");
  }
}
