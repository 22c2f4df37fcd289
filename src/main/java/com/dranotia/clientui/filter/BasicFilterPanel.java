package com.dranotia.clientui.filter;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.RegularExpression;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The basic filter of MultipleFilterPanel: one characteristic (model name or device name) whose
 * value contains the text typed, with "*" as wildcard. Its filter is the postfix condition
 * "characteristic\nregular expression\nEQUAL\n", or "false\n" while no text is given; it reports
 * the filter (0) and that it is complete (10) on every change.
 */
public class BasicFilterPanel extends MVPanel implements DocumentListener
{
  static final String[] PARAMETERS = { "configuration.summary.modelName", "getName" };
  static final String[] TITLES = { "ModelName", "Name" };

  JComboBox  _parameter = new JComboBox();
  JTextField _value = new JTextField(20);
  ActionListener _parameterListener = e -> changedUpdate(null);

  public void changedUpdate(DocumentEvent e)
  {
    eventOccurred(this, new String(), MVEventListener.EVENT_COMPLETE);
    eventOccurred(this, getFilter(), 0);
  }

  public void insertUpdate(DocumentEvent e) { changedUpdate(e); }

  public void removeUpdate(DocumentEvent e) { changedUpdate(e); }

  public String getFilter()
  {
    String value = _value.getText().trim();
    if (value.length() == 0)
      return "false\n";
    return PARAMETERS[_parameter.getSelectedIndex()] + "\n" + (value.startsWith("*") ? "" : ".*")
           + RegularExpression.convertToRegularExpression(value) + (value.endsWith("*") ? "" : ".*") + "\nEQUAL\n";
  }

  /**
   * Shows a filter made by this panel; any other filter shows as empty.
   */
  public void refresh(Object settings)
  {
    StringTokenizer lines = new StringTokenizer((String)settings, "\n");
    String parameter = lines.countTokens() == 3 ? lines.nextToken() : "";
    String value = parameter.length() > 0 ? lines.nextToken() : "";
    int index = java.util.Arrays.asList(PARAMETERS).indexOf(parameter);
    _value.getDocument().removeDocumentListener(this);
    _parameter.removeActionListener(_parameterListener);
    _parameter.setSelectedIndex(Math.max(index, 0));
    _parameter.addActionListener(_parameterListener);
    _value.setText(index < 0 ? "" : value.replaceAll("^\\.\\*|\\.\\*$", "").replace(".*", "*").replace("\\", ""));
    _value.getDocument().addDocumentListener(this);
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    _parameter.setEnabled(enabled);
    _value.setEnabled(enabled);
  }

  public BasicFilterPanel(OutputConduit conduit, String settings)
  {
    super(conduit);
    setLayout(new FlowLayout(FlowLayout.LEFT));
    for (int i = 0; i < TITLES.length; i++)
      _parameter.addItem(VisualProxy._labels.getString(TITLES[i]));
    _parameter.addActionListener(_parameterListener);
    _value.getAccessibleContext().setAccessibleName("BasicFilterValue");
    add(_parameter);
    add(_value);
    refresh(settings);
  }
}
