/*
 * Checkbox for the "always connect to this server" login option, stored in the local
 * LocalSettings.MultiServerLoginDialog setting. The constructor requests that setting from the
 * LocalConduit. dataUpdate keeps the returned element, puts its saved hostname into the label text
 * and restores the saved checkbox state. synchronize writes the checkbox state back into the same
 * element and saves it through the LocalConduit.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.TrueFalseAux;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.conduit.LocalConduit;

import core.BooleanElem;
import core.Element;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class AlwaysConnectServerAux extends TrueFalseAux implements DataListener {
  /**
   * Shared instance from LocalConduit.getInstance, used both to read and to save the setting.
   */
  private LocalConduit _localConduit = LocalConduit.getInstance();
  /**
   * The whole settings element; synchronize edits it in place, so its other children, such as
   * hostname, are saved back unchanged.
   */
  private Element _loginSettings;

  public void dataRequestFailed(GetDataException exception) {
  }

  public void dataUpdate(Hashtable data) {
    this._loginSettings = ((Element) data.get("LocalSettings.MultiServerLoginDialog"));

    // Without a saved hostname, the label text is not formatted and the box is cleared.
    if (this._loginSettings.hasChild("hostname")) {
      final String serverName = this._loginSettings.getChild("hostname").stringValue();
      final String formatString = VisualProxy._labels.getString("AlwaysConnectServer");

      // The label and checkbox changes are queued onto the Swing event thread.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          AlwaysConnectServerAux.this.setTextLiteral(MessageFormat.format(formatString,
          new Object[]{serverName}));

          // Defaults to unchecked when no selection was ever saved.
          boolean selected = false;

          if (AlwaysConnectServerAux.this._loginSettings.hasChild("isCheckBoxSelected")) {
            selected = AlwaysConnectServerAux.this._loginSettings.getChild("isCheckBoxSelected").booleanValue();
          }

          AlwaysConnectServerAux.this.setSelected(selected);
          AlwaysConnectServerAux.this.invalidate();
          AlwaysConnectServerAux.this.repaint();
        }
      });
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          AlwaysConnectServerAux.this.setSelected(false);
          AlwaysConnectServerAux.this.invalidate();
          AlwaysConnectServerAux.this.repaint();
        }
      });
    }
  }

  public void synchronize(SynchronizationListener listener) {
    // Nothing is saved before dataUpdate has delivered the settings. After saving, EVENT_CLEAN
    // marks the control as unchanged.
    if (isChanged() && this._loginSettings != null) {
      this._loginSettings.addChild("isCheckBoxSelected", BooleanElem.valueOf(isSelected()));

      Map settings = Collections.singletonMap("LocalSettings.MultiServerLoginDialog", this._loginSettings);
      this._localConduit.setData(new Hashtable(settings), new SetDataAdapter());

      eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
    }
  }

  public AlwaysConnectServerAux(OutputConduit conduit) {
    super(conduit, "user", "AlwaysConnectServer", "LocalSettings.MultiServerLoginDialog", false);

    this._localConduit.getData(
        new Vector(Collections.singletonList("LocalSettings.MultiServerLoginDialog")),
        this);
  }
}
