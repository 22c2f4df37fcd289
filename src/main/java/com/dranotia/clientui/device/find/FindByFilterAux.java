/*
 * A settings panel for the pull-down history size that the find panels read. initialize loads the
 * saved value into a spinner and records it in the spinner's "lastValue" client property. refresh
 * restores the spinner to that recorded value, and synchronize saves a changed value with putData.
 * Any spinner action sends event type 2, and refresh and synchronize end with event type 3.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.Spinner;

import core.ListElem;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class FindByFilterAux extends MVPanel implements ActionListener {
  /**
   * Spinner built with DEFAULT_PULLDOWN_HISTORY and 50; its "lastValue" client property holds the
   * last loaded or saved value.
   */
  Spinner _pullDownHistorySize;

  String _persistentData;

  /**
   * Any change in the spinner is reported as event type 2 with an empty string.
   */
  public void actionPerformed(ActionEvent e) {
    eventOccurred(this, new String(), 2);
  }

  /**
   * A RuleException from GetPersistentData leaves the spinner disabled and _persistentData null. A
   * failed read still enables the spinner, which then shows the default.
   */
  public void initialize() {
    try {
      ListElem args = new ListElem();

      args.add("user");
      _persistentData = _conduit.callRule("GetPersistentData", args).stringValue();

      // Read the last value for the user's PullDownHistory seting

      try {
        args = new ListElem();
        args.add("MarkVision");
        args.add("PersonalSettings.PullDownHistorySize");

        final int value = _conduit.callMethod(_persistentData, "getData", args).intValue();

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // The listener is detached while the loaded value is set, so loading is not reported
            // as a user change (event 2).
            _pullDownHistorySize.removeActionListener(FindByFilterAux.this);
            _pullDownHistorySize.setValue(value);
            _pullDownHistorySize.putClientProperty("lastValue", new Integer(value));
            _pullDownHistorySize.addActionListener(FindByFilterAux.this);
            _pullDownHistorySize.setEnabled(true);
          }
        });
      } catch (MethodException e) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            _pullDownHistorySize.setEnabled(true);
          }
        });
      }
    } catch (RuleException e) {
    }
  }

  public void refresh() {
    _pullDownHistorySize.removeActionListener(this);
    // Reverts any unsaved spinner change to the last loaded or saved value, again with the
    // listener detached.
    _pullDownHistorySize.setValue(((Integer)_pullDownHistorySize.getClientProperty("lastValue")).intValue());
    _pullDownHistorySize.addActionListener(this);
    eventOccurred(this, new String(), 3);
  }

  public void synchronize(final SynchronizationListener listener) {
    SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);

    // putData is sent only when the spinner differs from lastValue. For example, with lastValue 5
    // and the spinner at 8, one call saves 8 and lastValue becomes 8; with no change, only
    // finalCall reaches the monitor.
    if (_pullDownHistorySize.getValue() != ((Integer)_pullDownHistorySize.getClientProperty("lastValue")).intValue()) {
      monitor.incrementCalls();

      ListElem args = new ListElem();
      args.add("MarkVision");
      args.add("PersonalSettings.PullDownHistorySize");
      args.add(_pullDownHistorySize.getValue());

      _conduit.callMethod(_persistentData, "putData", args, monitor);
      // lastValue is updated as soon as the call is issued, without waiting for its result.
      _pullDownHistorySize.putClientProperty("lastValue", new Integer(_pullDownHistorySize.getValue()));
    }

    monitor.finalCall();
    eventOccurred(this, new String(), 3);
  }

  public FindByFilterAux(OutputConduit conduit) {
    super(conduit);
    setLayout(new FlowLayout(FlowLayout.LEFT));
    setBackground(Color.white);

    _pullDownHistorySize = new Spinner (FindByFilter.DEFAULT_PULLDOWN_HISTORY, 50);
    _pullDownHistorySize.getAccessibleContext().setAccessibleName("HistorySize");
    _pullDownHistorySize.setValue(FindByFilter.DEFAULT_PULLDOWN_HISTORY);
    _pullDownHistorySize.putClientProperty("lastValue", new Integer(FindByFilter.DEFAULT_PULLDOWN_HISTORY));
    _pullDownHistorySize.addActionListener(this);
    // The spinner stays disabled until initialize has tried to read the saved value.
    _pullDownHistorySize.setEnabled(false);
    _pullDownHistorySize.setBackground(getBackground());

    add(new JLabel(VisualProxy._labels.getString("PullDownHistorySize")));
    add(_pullDownHistorySize);
  }
}
