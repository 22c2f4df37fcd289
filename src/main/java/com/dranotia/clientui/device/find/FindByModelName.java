/*
 * A find panel that searches devices by model name. Its editable, sorted combo box is filled in
 * initialize with the model-name option values from VisualProxy._charac. Typing enables Find.
 * onFind copies the typed text into the selection, which getSearchText, getFindString and
 * getFilterParameters then read to build the status text and a regular-expression filter on
 * configuration.summary.modelName.
 */
package com.dranotia.clientui.device.find;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.LimitedWidthComboBox;
import com.dranotia.util.RegularExpression;
import com.dranotia.util.SortedComboBoxModel;
import com.dranotia.util.WhitespaceFilterDocument;
import com.dranotia.util.WrappedLabel;

import core.ListElem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FindByModelName extends FindByFilter {
  LimitedWidthComboBox _modelName;
  WrappedLabel _modelLabel;

  public void initialize() {
    super.initialize();

    try {
      // Each key under the modelName-Options prefix is looked up again with that prefix to get the
      // display value; the values are added to the combo box together.
      Vector modelList = new Vector(100, 5);

      Enumeration fieldsEnum = VisualProxy._charac.getKeys(
                  "Device.configuration.summary.modelName-Options");

      // For every key...
      while (fieldsEnum.hasMoreElements()) {
          String fieldName = (String) fieldsEnum.nextElement();
          Object fieldValue = VisualProxy._charac.getValue(
                      "Device.configuration.summary.modelName-Options." + fieldName);
          modelList.addElement(fieldValue);
      }

      ((SortedComboBoxModel)_modelName.getModel()).addItems(modelList);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // The selection is cleared so the editor starts empty; the combo box follows the panel's
          // enabled state.
          _modelName.setSelectedItem(null);
          _modelName.setEnabled(isEnabled());
          _modelName.setEditable(true);
        }
      });

    } catch (MissingResourceException e) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // With no model options, the combo box stays empty but can still be typed in.
          _modelName.setEnabled(isEnabled());
        }
      });
    }
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    _modelName.setEnabled(enabled);
    _modelLabel.setEnabled(enabled);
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

    _modelName = new LimitedWidthComboBox(new SortedComboBoxModel());
    _modelName.setEditable(true);
    _modelName.setEnabled(false);
    _modelName.getAccessibleContext().setAccessibleName("ModelNameComboBox");

    _modelLabel = new WrappedLabel(VisualProxy._labels.getString("SelectOrTypeAModelName"));

    constraints.gridy = 0;
    constraints.weighty = 0.0;
    panel.add(_modelLabel, constraints);

    // The editor's document is replaced before the listener is attached, so the listener watches
    // the document actually in use.
    WhitespaceFilterDocument wfdoc = new WhitespaceFilterDocument();
    final JTextField textField = (JTextField)(_modelName.getEditor().getEditorComponent());
    textField.setDocument(wfdoc);

    textField.getDocument().addDocumentListener(new DocumentListener() {
      String oldValue = "";

      public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
      }

      public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
      }

      // All three document callbacks come here. Find is enabled only when the text is non-empty
      // and differs from the text seen at the previous update; for example, typing "T" enables it,
      // and clearing the field disables it.
      public void changedUpdate(DocumentEvent e) {
        String newValue = textField.getText();
        enableFind(newValue.length() > 0 && !newValue.equals(oldValue));
        oldValue = newValue;
      }
    });

    constraints.gridy++;
    constraints.weighty = 1.0;
    panel.add(_modelName, constraints);

    return panel;
  }

  protected String getSearchText() {
    return (String)_modelName.getSelectedItem();
  }

  protected String getFindString() {
    return MessageFormat.format(VisualProxy._labels.getString("QuickFindByModelName"),
                                new Object[] { ((String)_modelName.getSelectedItem()) });
  }

  /**
   * Builds [field, pattern, "EQUAL"]. A blank entry gives an empty pattern. Otherwise the
   * converted entry is wrapped in ".*" on each side that does not already start or end with "*";
   * for example, "T640" becomes ".*" + converted("T640") + ".*", and "*640" becomes
   * converted("*640") + ".*".
   */
  protected ListElem getFilterParameters() {
    ListElem parms = new ListElem();
    parms.add("configuration.summary.modelName");
    String modelName = (String)_modelName.getSelectedItem();
    if (modelName.trim().length() == 0) {
      parms.add("");
    }
    else {
      parms.add(new StringBuffer().append(modelName.startsWith("*") ? "" : ".*")
                                  .append(RegularExpression.convertToRegularExpression(modelName))
                                  .append(modelName.endsWith("*") ? "" : ".*").toString());
    }
    parms.add("EQUAL");

    return parms;
  }

  protected void onFind() {
    // Commits the editor text as the selected item before super.onFind, because the filter and the
    // messages read getSelectedItem.
    _modelName.setSelectedItem(_modelName.getEditor().getItem());
    super.onFind();
  }

  /**
   * Reads the editor text itself, which may differ from the selected item until onFind commits it.
   */
  protected boolean shouldEnableFind() {
    return ((JTextField)_modelName.getEditor().getEditorComponent()).getText().length() > 0;
  }

  public FindByModelName(OutputConduit conduit) {
    super(conduit);
  }
}
