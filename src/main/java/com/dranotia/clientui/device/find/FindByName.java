/*
 * A find panel that searches devices by name and keeps a list of the most recent entries, both in
 * the combo box and under MarkVision/FindByName in the user's persistent data. initialize loads at
 * most _pulldownSize saved entries. onFind moves the entry to the top, drops the oldest when full,
 * saves the list and then runs the inherited find. When the history size changes, setPullDownSize
 * trims the list.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.RegularExpression;
import com.dranotia.util.WrappedLabel;

import core.ElementIterator;
import core.ListElem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FindByName extends FindByFilter {
  JComboBox _name;
  WrappedLabel _nameLabel;

  public void initialize() {
    super.initialize();

    try {
      // Every saved entry is read here, and the number kept is limited later on the event thread.
      final Vector recentEntries = new Vector(_pulldownSize, 2);

      ListElem args = new ListElem();
      args.add("MarkVision");
      args.add("FindByName");

      // The saved value is a list of entries, read as strings, with the most recent first.
      ElementIterator i = _conduit.callMethod(_persistentData, "getData", args).iterator();

      while (i.hasNext()) {
        recentEntries.addElement(i.next().stringValue());
      }

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          DefaultComboBoxModel model = (DefaultComboBoxModel)_name.getModel();

          // Load the previous user entries
          int iterator = recentEntries.size() > _pulldownSize ? _pulldownSize : recentEntries.size();

          for (int i = 0; i < iterator; i++)
            model.addElement(recentEntries.elementAt(i));

          _name.setSelectedItem(null);
          _name.setEnabled(isEnabled());
        }
      });
    } catch (MethodException e) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          _name.setEnabled(isEnabled());
        }
      });
    } catch (NullPointerException e) {
    }
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    _name.setEnabled(enabled);
    _nameLabel.setEnabled(enabled);
  }

  protected JComponent getDataEntryPanel() {
    JPanel panel = new JPanel();
    panel.setBackground(Color.white);

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();

    panel.setLayout(gridbag);

    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridx = 0;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(0, 0, 5, 0);

    _name = new JComboBox();
    _name.setEditable(true);
    _name.setEnabled(false);
    _name.getAccessibleContext().setAccessibleName("NameComboBox");

    _nameLabel = new WrappedLabel(VisualProxy._labels.getString("SelectOrTypeADeviceName"));

    constraints.gridy = 0;
    constraints.weighty = 0.0;
    panel.add(_nameLabel, constraints);

    final JTextField textField = (JTextField)_name.getEditor().getEditorComponent();

    textField.getDocument().addDocumentListener(new DocumentListener() {
      String oldValue = "";

      public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
      }

      public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
      }

      public void changedUpdate(DocumentEvent e) {
        String newValue = textField.getText();
        enableFind(newValue.length() > 0 && !newValue.equals(oldValue));
        oldValue = newValue;
      }
    });

    constraints.gridy++;
    constraints.weighty = 1.0;
    panel.add(_name, constraints);

    return panel;
  }

  protected String getSearchText() {
    return (String)_name.getSelectedItem();
  }

  protected String getFindString() {
    return MessageFormat.format(VisualProxy._labels.getString("QuickFindByDeviceName"), new Object[] { ((String)_name.getSelectedItem()) });
  }

  protected ListElem getFilterParameters() {
    ListElem parms = new ListElem();
    // The filter applies to the value of getName.
    parms.add("getName");
    String deviceName = (String)_name.getSelectedItem();
    // Without wildcards, match any name that starts with the entry
    parms.add(new StringBuffer().append(RegularExpression.convertToRegularExpression(deviceName))
                                .append(deviceName.indexOf("*") == -1 && deviceName.indexOf("?") == -1 ? ".*" : "").toString());
    parms.add("EQUAL");

    return parms;
  }

  /**
   * The editor text is used as the entry because the typed value may not be the selected item yet.
   */
  protected void onFind() {
    // Save this entry in the pull-down

    String newUserEntry = (String)_name.getEditor().getItem();

    DefaultComboBoxModel model = (DefaultComboBoxModel)_name.getModel();

    boolean entryIsNew = true;
    int index = 0;
    // The loop increments index once more after it finds a match, so index-- goes back to the
    // match. For example, with [a, b, c] and entry "b", the loop ends with index 2, "b" at index 1
    // is removed, and inserting at 0 gives [b, a, c].
    for (; index < model.getSize() && entryIsNew; index++) {
      entryIsNew = !(newUserEntry.equals(model.getElementAt(index)));
    }

    if (!entryIsNew) {
      index--;
      model.removeElementAt(index);
    }
    else if (model.getSize() == _pulldownSize) {
      model.removeElementAt(_pulldownSize - 1);
    }

    model.insertElementAt(newUserEntry, 0);

    // Selecting the top entry makes getSelectedItem return the new entry for the filter and the
    // status messages.
    _name.setSelectedIndex(0);

    ListElem pullDownList = new ListElem();
    for (int i = 0; i < model.getSize(); i++) {
      pullDownList.add(model.getElementAt(i));
    }

    ListElem args = new ListElem();
    args.add("MarkVision");
    args.add("FindByName");
    args.add(pullDownList);

    // The whole list is saved in its current order with a MethodAdapter callback, and the find
    // does not wait for the save.
    _conduit.callMethod(_persistentData, "putData", args, new MethodAdapter());

    super.onFind();
  }

  /**
   * The size is stored at once, but the list is trimmed on the event thread because it changes the
   * Swing model.
   */
  protected void setPullDownSize(int size) {
    super.setPullDownSize(size);

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        DefaultComboBoxModel model = (DefaultComboBoxModel)_name.getModel();

        // Remove the excess entries

        while (model.getSize() > _pulldownSize) {
          // Removes entries from the end, so lowering the size from 5 to 3 drops the two oldest
          // entries.
          model.removeElement(model.getElementAt(model.getSize() - 1));
        }
      }
    });
  }

  /**
   * Reads the editor text, so Find can be enabled before the entry is committed to the selection.
   */
  protected boolean shouldEnableFind() {
    return ((JTextField)_name.getEditor().getEditorComponent()).getText().length() > 0;
  }

  public FindByName(OutputConduit conduit) {
    super(conduit);
  }
}
