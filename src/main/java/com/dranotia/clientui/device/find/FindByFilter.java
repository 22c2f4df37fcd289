/*
 * An abstract search panel that asks the device server for devices matching a filter and reports
 * the count as status messages. The constructor places the subclass's entry panel above a Find
 * button, and both the button and the Enter key call onFind. onFind shows a "finding" message,
 * then posts setFilter, which creates or updates a temporary folder holding the results.
 * initialize must run first: it loads the user's persistent-data handle and the pull-down history
 * size, and observes later changes to that size. shutDown removes the observer and destroys any
 * temporary folder.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RuleAdapter;
import com.dranotia.clientui.VisualProxy;

import core.Element;
import core.ListElem;
import core.MapElem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public abstract class FindByFilter extends MVPanel implements EventListener {
  /**
   * The pull-down history size used until the saved user setting is read; the settings panel also
   * starts its spinner at this value.
   */
  static final int DEFAULT_PULLDOWN_HISTORY = 5;

  /**
   * Handle of the user's persistent-data object, returned by the GetPersistentData rule; it stays
   * null until initialize gets past that call.
   */
  String _persistentData;

  JButton _findButton;
  /**
   * Id of the temporary result folder; setFilter creates it on the first find and reuses it
   * afterwards, and shutDown destroys it.
   */
  String _filteredFolder = null;

  int _pulldownSize = DEFAULT_PULLDOWN_HISTORY;

  /**
   * The observer is registered before the current value is read, and the read result is fed
   * through event(), so the first value and later changes take the same path. If the read fails,
   * the default history size stays.
   */
  public void initialize() {
    try {
      ListElem args = new ListElem();

      args.add("user");
      _persistentData = _conduit.callRule("GetPersistentData", args).stringValue();
      _conduit.addObserver(_persistentData, "MarkVision.PersonalSettings.PullDownHistorySize", this);

      // Read the last value for the user's PullDownHistory seting

      try {
        args = new ListElem();
        args.add("MarkVision");
        args.add("PersonalSettings.PullDownHistorySize");

        event(_persistentData, "MarkVision.PersonalSettings.PullDownHistorySize",
              _conduit.callMethod(_persistentData, "getData", args));
      } catch (MethodException e) {
      }
    } catch (OutputConduitException e) {
      // Disabling is queued with invokeLater because it changes Swing components, and initialize
      // may not run on the event thread.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          FindByFilter.this.setEnabled(false);
        }
      });
    }
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // The button is enabled only when the panel is enabled and the subclass reports non-empty
    // entry text, so enabling the panel does not enable Find on an empty field.
    _findButton.setEnabled(enabled && shouldEnableFind());
  }

  public void shutDown() {
    super.shutDown();

    try {
      // If removeObserver throws a NullPointerException it is swallowed, so shutDown still
      // destroys the temporary folder.
      _conduit.removeObserver(_persistentData, "MarkVision.PersonalSettings.PullDownHistorySize", this, new RemoveObserverAdapter());
    } catch (NullPointerException e) {
      // if this was called before initialize() completed, _persistentData is null
    }

    // A temporary folder exists only if at least one find reached setFilter.
    if (_filteredFolder != null) {

      ListElem args = new ListElem();
      args.add(_filteredFolder);

      _conduit.callRule("DestroyTempFolder", args, new RuleAdapter());
    }
  }

  /**
   * The subclass's find string and the server label fill the localized "finding" pattern.
   */
  protected void broadcastFindingMessage() {
    String message = MessageFormat.format(VisualProxy._labels.getString("QuickFindFinding"), new Object[] { getFindString(),
                                                                                                            VisualProxy._labels.getString("QuickFindServer") });
    eventOccurred(this, message, MVEventListener.EVENT_STATUSMESSAGE);
  }

  protected void broadcastFoundMessage() {
    try {
      // Four messages are possible, chosen by whether the count is zero and whether there is
      // search text. For example, a count of 3 with text "abc" formats QuickFindFoundXDevicesWith
      // with {"3", "abc", server}, and a count of 0 with text gives QuickFindNotFoundWith and then
      // a second note message.
      int count = _conduit.callMethod(_filteredFolder, "getDeviceCount").intValue();
      String localizedString = getSearchText();
      if (count != 0) {
        if (localizedString == null) { // no search text to quote
          String message = MessageFormat.format(VisualProxy._labels.getString("QuickFindFoundXDevices"), new Object[] {
              String.valueOf(count), VisualProxy._labels.getString("QuickFindServer") });
          eventOccurred(this, message, MVEventListener.EVENT_STATUSMESSAGE);
        }
        else {
          String message = MessageFormat.format(VisualProxy._labels.getString("QuickFindFoundXDevicesWith"), new Object[] {
              String.valueOf(count), localizedString, VisualProxy._labels.getString("QuickFindServer") });
          eventOccurred(this, message, MVEventListener.EVENT_STATUSMESSAGE);
        }
      }
      else {
        if (localizedString == null) { // no search text to quote
          String message = MessageFormat.format(VisualProxy._labels.getString("QuickFindNotFound"), new Object[] { VisualProxy._labels.getString("QuickFindServer") });
          eventOccurred(this, message, MVEventListener.EVENT_STATUSMESSAGE);
        }
        else {
          String message = MessageFormat.format(VisualProxy._labels.getString("QuickFindNotFoundWith"), new Object[] { localizedString,
                                                                                                                       VisualProxy._labels.getString("QuickFindServer") });
          eventOccurred(this, message, MVEventListener.EVENT_STATUSMESSAGE);
          String note = MessageFormat.format(VisualProxy._labels.getString("QuickFindNote"), new Object[] { localizedString });
          eventOccurred(this, note, MVEventListener.EVENT_STATUSMESSAGE);
        }
      }
    } catch (MethodException e) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          FindByFilter.this.setEnabled(false);
        }
      });
    }
  }

  /**
   * Unlike setEnabled, this sets the button directly without checking whether the panel is
   * enabled; the subclasses' text listeners call it on each edit.
   */
  protected void enableFind(boolean enabled) {
    _findButton.setEnabled(enabled);
  }

  protected abstract JComponent getDataEntryPanel();

  protected abstract String getSearchText();

  protected abstract String getFindString();

  protected abstract ListElem getFilterParameters();

  /**
   * The first call creates the temporary folder with the filter in a map under "filter", and later
   * calls only replace that folder's filter. In both cases listeners then get event type 1
   * carrying the folder id. Pass broadcast=true to also report the device count.
   */
  protected void setFilter(boolean broadcast) {
    try {
      if (_filteredFolder == null) {
        MapElem tempData = new MapElem();
        tempData.addChild("filter", getFilterParameters());

        ListElem args = new ListElem();
        args.add(tempData);

        _filteredFolder = _conduit.callRule("CreateTempFolder", args).stringValue();
      }
      else {
        ListElem parms = new ListElem();
        parms.add(getFilterParameters());
        _conduit.callMethod(_filteredFolder, "setFilter", parms);
      }
      // Event type 1 tells listeners which folder now holds the search result.
      eventOccurred(this, new String(_filteredFolder), 1);
      if (broadcast) {
        broadcastFoundMessage();
      }
    } catch (OutputConduitException e) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          FindByFilter.this.setEnabled(false);
        }
      });
    }
  }

  /**
   * The "finding" message is sent at once, while the filter call is handed to _conduit.post
   * instead of running inline in the button handler.
   */
  protected void onFind() {
    broadcastFindingMessage();
    _conduit.post(new Runnable() {
      public void run() {
        setFilter(true);
      }
    });
  }

  /**
   * Only the pull-down history size key is acted on; other keys are ignored.
   */
  public void event(String source, String key, Element value) {
    if (key.equals("MarkVision.PersonalSettings.PullDownHistorySize"))
      setPullDownSize(value.intValue());
  }

  protected void setPullDownSize(int size) {
    _pulldownSize = size;
  }

  protected abstract boolean shouldEnableFind();

  /**
   * getDataEntryPanel is called from this constructor before subclass field initializers run, so
   * subclasses assign their component fields inside that method and must not give those fields
   * initializers, which would reset them afterwards.
   */
  public FindByFilter(OutputConduit conduit) {
    super(conduit);
    setLayout(new GridBagLayout());
    setBackground(Color.white);
    GridBagConstraints constraints = new GridBagConstraints();

    constraints.gridx = 0;
    constraints.weightx = 1.0;
    constraints.insets = new Insets(5, 10, 5, 10);
    constraints.fill = GridBagConstraints.HORIZONTAL;

    constraints.gridy = 0;
    constraints.weighty = 0.0;

    add(getDataEntryPanel(), constraints);

    _findButton = new JButton(VisualProxy._labels.getString("Find"));
    _findButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onFind();
      }
    });

    // The button starts disabled and is enabled later by the subclass's text listener.
    _findButton.setEnabled(false);

    constraints.fill = GridBagConstraints.NONE;
    constraints.gridy++;
    // Row 1 gets all the extra vertical space, so the entry panel stays at the top and the button
    // sits under it at the right.
    constraints.weighty = 1.0;
    constraints.anchor = GridBagConstraints.NORTHEAST;

    add(_findButton, constraints);

    // Enter runs the find when the button is enabled

    registerKeyboardAction(new ActionListener() {
      // The stroke is registered for key release, and the enabled check applies the same
      // conditions as clicking the button.
      public void actionPerformed(ActionEvent e) {
        if (_findButton.isEnabled()) {
          onFind();
        }
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

  }
}
