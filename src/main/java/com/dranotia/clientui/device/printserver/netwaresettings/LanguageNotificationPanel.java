/*
 * Lets the user pick the notification language for one or more print-server targets from a sorted
 * combo box. For a single target, the constructor requests the supported languages, dataUpdate
 * adds them and then requests the current notifyLanguage, and a second dataUpdate selects it. With
 * several targets, the options come from VisualProxy._charac keys or from a fixed fallback list. A
 * selection sets the Changed client property and raises event 2, and synchronize writes the
 * selected name to every target and raises event 3.
 */
package com.dranotia.clientui.device.printserver.netwaresettings;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.SortedComboBoxModel;
import com.dranotia.util.SortedListModel;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

public class LanguageNotificationPanel extends MVPanel implements DataListener, ItemListener {

  public void itemStateChanged(ItemEvent e) {
    _languageCombo.putClientProperty("Changed", new Object());
    eventOccurred(this, new String(), 2);
  }

  /**
   * The language list is handled before the selection, and receiving it triggers the
   * notifyLanguage request, so the selection is applied to a filled list.
   */
  public void dataUpdate(Hashtable data) {
    if (data.containsKey(_target + ".configuration.netwareSettings.supportedLanguages")) {
      SortedListModel model = ((SortedComboBoxModel) _languageCombo.getModel());
      ListElem listElem =
        (ListElem) data.get(_target + ".configuration.netwareSettings." + "supportedLanguages");
      ElementIterator iter = listElem.iterator();
      while (iter.hasNext()) {
        model.addItem(iter.next().stringValue());
      }
      _conduit.getData(
        _target + ".configuration.netwareSettings.pserverMode.notifyLanguage",
        this);
    }
    if (data.containsKey(_target + ".configuration.netwareSettings.pserverMode.notifyLanguage")) {
      Element selected =
        (Element) data.get(_target + ".configuration.netwareSettings." + "pserverMode.notifyLanguage");
      String selectedLang = selected.stringValue();
      // The item listener is removed while selecting, so loading the device value does not mark
      // the combo Changed.
      _languageCombo.removeItemListener(this);
      _languageCombo.setSelectedItem(selectedLang);
      _languageCombo.addItemListener(this);
    }
    // A relayout is queued on the Swing thread after every update, whichever key arrived.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        invalidate();
        revalidate();
        repaint();
      }
    });
  }

  public void dataRequestFailed(GetDataException e) {}

  public void synchronize(SynchronizationListener listener) {
    SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);
    // getSelectedItem must be non-null here, since its toString is sent; the same name is stored
    // under each semicolon-separated target, and the monitor always gets finalCall.
    if (_languageCombo.getClientProperty("Changed") != null) {
      StringTokenizer tokens = new StringTokenizer(_target, ";");
      Hashtable table = new Hashtable(tokens.countTokens());
      while (tokens.hasMoreTokens()) {
        table.put(
          tokens.nextToken() + ".configuration.netwareSettings.pserverMode.notifyLanguage",
          new StringElem(_languageCombo.getSelectedItem().toString()));
      }
      monitor.incrementCalls(table.size());
      _conduit.setData(table, monitor);
    }
    monitor.finalCall();
    eventOccurred(this, new String(), 3);
  }

  String _target;
  JComboBox _languageCombo;

  public LanguageNotificationPanel(OutputConduit outputConduit, Hashtable init) {
    super(outputConduit);
    _target = (String) init.get("Target");
    setLayout(new BorderLayout());
    _languageCombo = new JComboBox(new SortedComboBoxModel());
    add(_languageCombo, BorderLayout.CENTER);
    _languageCombo.addItemListener(this);
    _languageCombo.setRenderer(new LabelRenderer(this));
    if (_target.indexOf(";") != -1) {
      SortedListModel model = ((SortedComboBoxModel) _languageCombo.getModel());
      // Each key under the notifyLanguage options entry becomes one language; any exception, even
      // after some keys were added, switches to the fallback list.
      try {
        Enumeration keys =
          VisualProxy._charac.getKeys("PrintServer.configuration.netwareSettings.pserverMode.notifyLanguage-Options");
        while (keys.hasMoreElements())
          model.addItem((String) keys.nextElement());
      } catch (Exception e) {
        // fallback list when the option keys are unavailable
        String supportedLanguages[] = {
        "Italian",
          "French",
          "German",
          "Swedish",
          "Spanish",
          "Danish",
          "Norwegian",
          "Dutch",
          "English",
          "Finnish",
          "Portugese",
          "Katakana",
          "Russian",
          "Polish",
          "Czech",
          "Hungarian",
          "Turkish" };
        for (int i = 0; i < supportedLanguages.length; i++) {
          model.addItem(supportedLanguages[i]);
        }
      }
    } else {
      _conduit.getData(_target + ".configuration.netwareSettings.supportedLanguages", this);
    }
  }

  /**
   * Shows each language through the localized label found by its options value, always with the
   * focus border suppressed.
   */
  static class LabelRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(
      JList list,
      Object obj,
      int index,
      boolean isSelected,
      boolean cellHasFocus) {
      if (obj == null) {
        return (JLabel) super.getListCellRendererComponent(list, obj, index, isSelected, false);
      }
      if (obj instanceof String) {
        JLabel label =
          (JLabel) super.getListCellRendererComponent(list, obj, index, isSelected, false);
        // The raw language name is kept when any lookup step throws NullPointerException, and
        // items that are not strings render as null.
        try {
          label.setText(
            VisualProxy._labels.getString(
              VisualProxy._charac.getValue(
                "PrintServer.configuration.netwareSettings.pserverMode.notifyLanguage-Options."
                  + obj.toString())));
        } catch (NullPointerException e) {}
        return label;
      }
      return null;
    }

    private final LanguageNotificationPanel _panel;

    LabelRenderer(LanguageNotificationPanel panel) {
      _panel = panel;
    }
  }
}
