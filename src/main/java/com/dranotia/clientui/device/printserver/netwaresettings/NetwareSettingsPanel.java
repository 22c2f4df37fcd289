/*
 * Shows the NetWare settings of one target as a grid of label and field rows. Each field is a
 * visual proxy that the output conduit supplies. buildForm makes the four document fields listed
 * in DOCUMENT_FIELDS, then the notify language and assigned file server rows, and registers the
 * panel for each field's events. Events 2 and 3 keep _dirty in step with unapplied edits.
 * synchronize asks every editable field to write through one shared monitor. refresh shuts the old
 * fields down before it removes their form and builds a new one.
 */
package com.dranotia.clientui.device.printserver.netwaresettings;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The NetWare settings of the "Target" print server(s), read and written under
 * configuration.netwareSettings: login name, print mode, NDS tree and context, notify language
 * and assigned file servers, one field panel each. Its first child is the button row.
 */
public class NetwareSettingsPanel extends MVPanel
{
  /**
   * Put in front of each DOCUMENT_FIELDS parameter, so "pserverMode.ndsTree" becomes
   * "configuration.netwareSettings.pserverMode.ndsTree".
   */
  static final String PREFIX = "configuration.netwareSettings.";
  /** label key, parameter, maximum length ("" = read only) */
  static final String[][] DOCUMENT_FIELDS = {
    { "LoginName", "loginName", "47" },
    { "PrintMode", "printMode", "" },
    { "NDSTree", "pserverMode.ndsTree", "31" },
    { "NDSContext", "pserverMode.ndsContext", "255" } };

  /**
   * Taken from the constructor's "Target" entry and copied unchanged into every field's init
   * table.
   */
  String _target;
  /** Edits not applied yet: set by event 2, cleared by event 3. */
  protected boolean _dirty;
  /**
   * Field proxies in row order; shutDownFields empties it, so it only ever holds the current
   * form's fields.
   */
  Vector _fields = new Vector();
  /**
   * Replaced by each buildForm call; refresh removes the old grid first so two forms never share
   * the NORTH slot.
   */
  JPanel _form;

  public boolean eventOccurred(Object source, Object data, int eventID)
  {
    // _dirty is updated first, and the event still reaches the superclass unchanged.
    if (eventID == 2)
      _dirty = true;
    else if (eventID == 3)
      _dirty = false;
    return super.eventOccurred(source, data, eventID);
  }

  public String getTitle()
  {
    return VisualProxy._labels.getString("NetwareSettings");
  }

  /** Reads the settings again, dropping the edits. */
  public void refresh()
  {
    // The old proxies are shut down and dropped before their form is removed, and buildForm then
    // asks the conduit for new ones that read the settings again.
    shutDownFields();
    remove(_form);
    buildForm();
    _dirty = false;
    revalidate();
    repaint();
  }

  public void setEnabled(boolean state)
  {
    super.setEnabled(state);
    // Only the fields follow the panel's enabled state; the labels are not in _fields.
    for (int i = 0; i < _fields.size(); i++)
      ((JComponent)_fields.elementAt(i)).setEnabled(state);
  }

  /**
   * Each editable field (a read-only one has client property "Editable" false) writes its own
   * changes; the listener hears once all of them have answered.
   */
  public void synchronize(SynchronizationListener listener)
  {
    SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener,
        VisualProxy._labels.getString("ApplyingSettingsChanges"), VisualProxy._labels.getString("FinishedApplyingSettingsChanges"),
        VisualProxy._labels.getString("ErrorApplyingSettingsChanges"));
    // A field counts as editable unless its "Editable" property is exactly Boolean.FALSE, so a
    // field that never set the property is synchronized too.
    for (int i = 0; i < _fields.size(); i++)
      if (!Boolean.FALSE.equals(((JComponent)_fields.elementAt(i)).getClientProperty("Editable")))
      {
        // Each call is counted before the field gets the monitor, and finalCall comes only after
        // the loop has counted every field.
        monitor.incrementCalls();
        ((VisualProxy)_fields.elementAt(i)).synchronize(monitor);
      }
    monitor.finalCall();
    // Event 3 clears _dirty through eventOccurred, so the superclass hears of the apply as well.
    eventOccurred(this, new String(), 3);
  }

  public void shutDown()
  {
    shutDownFields();
    super.shutDown();
  }

  void shutDownFields()
  {
    for (int i = 0; i < _fields.size(); i++)
      ((VisualProxy)_fields.elementAt(i)).shutDown();
    // Emptying the list keeps setEnabled and synchronize away from proxies that were already shut
    // down.
    _fields.clear();
  }

  void buildForm()
  {
    _form = new JPanel(new GridBagLayout());
    _form.setOpaque(false);
    for (int i = 0; i < DOCUMENT_FIELDS.length; i++)
    {
      Hashtable init = new Hashtable();
      init.put("Target", _target);
      init.put("Parameter", PREFIX + DOCUMENT_FIELDS[i][1]);
      // An empty length marks a read-only field: PrintMode gets ReadOnly true and MaxLength "",
      // while LoginName gets ReadOnly false and MaxLength "47".
      init.put("ReadOnly", Boolean.valueOf(DOCUMENT_FIELDS[i][2].length() == 0));
      init.put("MaxLength", DOCUMENT_FIELDS[i][2]);
      addRow(DOCUMENT_FIELDS[i][0], "DocumentField", init);
    }
    // The last two rows share this one table, which holds only the target.
    Hashtable init = new Hashtable();
    init.put("Target", _target);
    addRow("NotifyLanguage", "LanguageNotificationPanel", init);
    addRow("AssignedFileServers", "AssignedFileServersPanel", init);
    // The form sits NORTH, above the button row the constructor put SOUTH.
    add(_form, BorderLayout.NORTH);
  }

  void addRow(String label, String proxy, Hashtable init)
  {
    // The proxy name is the suffix put after a fixed package path, for example
    // "clientui.device.printserver.netwaresettings.DocumentField".
    VisualProxy field = _conduit.requestVisualProxy("clientui.device.printserver.netwaresettings." + proxy, init);
    // The loop over 2..10 with 4, 6, 8 and 9 skipped registers the panel for events 2, 3, 5, 7 and
    // 10.
    for (int event = 2; event <= 10; event++)
      if (event != 4 && event != 6 && event != 8 && event != 9)
        field.registerForEvent(event, this);
    _fields.add(field);
    GridBagConstraints c = new GridBagConstraints();
    // gridy is the field count after the add, so the six rows land on grid rows 1 to 6 in the
    // order addRow is called.
    c.gridy = _fields.size();
    c.insets = new Insets(5, 5, 0, 10);
    c.anchor = GridBagConstraints.WEST;
    _form.add(new JLabel(VisualProxy._labels.getString(label)), c);
    // The field goes in column 1 and takes all spare width, stretched horizontally, while the
    // label keeps its own width.
    c.gridx = 1;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    _form.add((JComponent)field, c);
  }

  public NetwareSettingsPanel(OutputConduit conduit, Hashtable init)
  {
    super(conduit, true, false);
    _target = (String)init.get("Target");
    setLayout(new BorderLayout());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.setOpaque(false);
    // The button row is added before buildForm, which keeps it the panel's first child.
    add(buttons, BorderLayout.SOUTH);
    buildForm();
  }
}
