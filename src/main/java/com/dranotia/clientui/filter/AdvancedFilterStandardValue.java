/*
 * Shows a combo box of the characteristic's configured options, or a text field when none are
 * found, and turns the entered value into one postfix condition. The constructor picks the
 * component once, and getValue, setValue and the listener methods all rely on that choice. Each
 * selection or edit reports event 2 with an empty string. setFilter reads back a value and an
 * operator token like the ones getFilter writes.
 */
package com.dranotia.clientui.filter;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Value of a filter condition on one characteristic: a choice among the characteristic's
 * "&lt;id&gt;-Options" (Characteristic config) when it has any, else free text. Its filter is the
 * postfix condition "characteristic\nvalue\nEQUAL\n" ("NOTEQUAL" for NotEqualTo), empty while no
 * value is given.
 */
public class AdvancedFilterStandardValue extends AdvancedFilterValue implements ActionListener, DocumentListener
{
   /**
    * Either a JComboBox or a JTextField, set once in the constructor; the casts in getValue and
    * setValue depend on that.
    */
   protected Component _component;
   protected Vector    _options = new Vector();

   /**
    * Every selection or document change sends the same notice, so listeners must ask getFilter for
    * the new value.
    */
   public void actionPerformed(ActionEvent e)
   {
      eventOccurred(this, new String(), 2);
   }

   public void changedUpdate(DocumentEvent e)
   {
      eventOccurred(this, new String(), 2);
   }

   public void insertUpdate(DocumentEvent e)
   {
      eventOccurred(this, new String(), 2);
   }

   public void removeUpdate(DocumentEvent e)
   {
      eventOccurred(this, new String(), 2);
   }

   public String getValue()
   {
      // With nothing selected the value is "", so getFilter returns an empty condition. Combo
      // items are returned as stored, while typed text is trimmed.
      if (_component instanceof JComboBox)
         return ((JComboBox)_component).getSelectedIndex() == -1 ? "" : (String)((JComboBox)_component).getSelectedItem();
      return ((JTextField)_component).getText().trim();
   }

   protected void setValue(String value)
   {
      // On the non-editable combo box, a value that is not among the options leaves the selection
      // as it was.
      if (_component instanceof JComboBox)
         ((JComboBox)_component).setSelectedItem(value);
      else
         ((JTextField)_component).setText(value);
   }

   public String getFilter()
   {
      String value = getValue();
      if (value.length() == 0)
         return "";
      // With parameter p, value A and operation NotEqualTo this gives "p\nA\nNOTEQUAL\n". Any
      // other operation gives EQUAL.
      return _parameter + "\n" + value + "\n" + (_operation.equals("NotEqualTo") ? "NOTEQUAL" : "EQUAL") + "\n";
   }

   public LinkedList getOperations()
   {
      LinkedList operations = new LinkedList();
      operations.add("EqualTo");
      operations.add("NotEqualTo");
      return operations;
   }

   /**
    * Reads the value and the operation at values[header], values[header + 1]; returns the index
    * after them.
    */
   public int setFilter(LinkedList values, int header)
   {
      setValue((String)values.get(header));
      // Every token other than NOTEQUAL, EQUAL included, maps to EqualTo.
      setOperation(values.get(header + 1).equals("NOTEQUAL") ? "NotEqualTo" : "EqualTo");
      return header + 2;
   }

   public AdvancedFilterStandardValue(OutputConduit conduit, String parameter)
   {
      super(conduit, parameter);
      setLayout(new BorderLayout());
      try
      {
         for (Enumeration keys = VisualProxy._charac.getKeys(parameter + "-Options"); keys.hasMoreElements(); )
            _options.addElement(VisualProxy._charac.getValue(parameter + "-Options." + keys.nextElement()));
      }
      catch (MissingResourceException e)
      {
      }
      // A missing options entry is caught above and leaves _options empty, so free text is used.
      if (_options.isEmpty())
      {
         JTextField field = new JTextField();
         field.getDocument().addDocumentListener(this);
         _component = field;
      }
      else
      {
         JComboBox box = new JComboBox(_options);
         // No option is preselected, so the filter stays empty until the user chooses one.
         box.setSelectedIndex(-1);
         box.addActionListener(this);
         _component = box;
      }
      add(_component, BorderLayout.CENTER);
   }
}
