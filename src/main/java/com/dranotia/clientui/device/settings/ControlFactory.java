/*
 * Builds text field controls for device settings from a description element.
 * createVariableManagerControl returns a VMTextFieldControl, which reads type, maxLength, min and
 * max through get, each with a default. String settings get a plain length limit, and numeric ones
 * get a SupportedCharactersDocument that also refuses unlisted characters. The control listens to
 * its own document and reports user edits as action events; setCurrentValue raises _setting so
 * that loading a value is not reported as an edit.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.util.LimitInputCharactersDocument;

import core.Element;
import core.IntegerElem;
import core.NumberElem;
import core.StringElem;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Builds the controls of device settings from a setting's description (type integer, number or
 * string, min, max, maxLength).
 */
public class ControlFactory
   {
   /** Font of a value that differs between the selected devices or isn't known yet. */
   public static final Font INDETERMINATE_FONT = new Font(UIManager.getFont("Label.font").getName(),
         Font.ITALIC, UIManager.getFont("Label.font").getSize());

   public Control createVariableManagerControl(String target, String subParam, Element info, boolean editable)
      {
      // An editable of false makes the field read-only and also sets the control's "Editable"
      // client property to false.
      return new VMTextFieldControl(target, subParam, info, editable);
      }

   static String get(Element info, String name, String def)
      {
      // A child that is missing gives the default, so a description with no "maxLength" yields
      // "255".
      return info.hasChild(name) ? info.getChild(name).stringValue() : def;
      }

   /**
    * A text field for one value: numbers take only digits (and a point and sign), and a value
    * outside min..max or not a number is refused (getCurrentValue gives null).
    */
   static class VMTextFieldControl extends Control implements DocumentListener
      {
      JTextField _field = new JTextField(12);
      String _type;
      /**
       * True only while setCurrentValue replaces the text, so changed() ignores the document
       * events that the replacement fires.
       */
      boolean _setting;
      /**
       * Inclusive lower bound, -1e300 when the description has no "min".
       */
      double _min;
      double _max;

      VMTextFieldControl(String target, String subParam, Element info, boolean editable)
         {
         super(target, subParam);
         _type = get(info, "type", "string");
         // A maxLength that is not an integer throws NumberFormatException out of the constructor.
         int maxLength = Integer.parseInt(get(info, "maxLength", "255"));
         // Only the character set is checked, not the positions, so text such as "1-2" can be
         // typed and getCurrentValue then refuses it.
         if ( _type.equals("string") )
            _field.setDocument(new LimitInputCharactersDocument(maxLength));
         else
            _field.setDocument(new SupportedCharactersDocument(this, _type.equals("integer") ? "-0123456789" : "-0123456789.", maxLength));
         _field.setEditable(editable);
         putClientProperty("Editable", new Boolean(editable));
         // The listener goes on after setDocument, because setDocument swaps in the document that
         // will fire the events.
         _field.getDocument().addDocumentListener(this);
         // Bounds are parsed after the document is set up; a non-numeric "min" or "max" throws
         // here.
         _min = Double.parseDouble(get(info, "min", "-1e300"));
         _max = Double.parseDouble(get(info, "max", "1e300"));
         add(_field);
         }

      public Element getCurrentValue()
         {
         String text = _field.getText().trim();
         if ( _type.equals("string") )
            return new StringElem(text);
         try {
            // The range check runs on the double for integers too. "1.5" for an integer passes
            // parseDouble but parseInt throws, so the result is null. With max 10, "12" is refused
            // as out of range.
            double value = Double.parseDouble(text);
            if ( value < _min || value > _max )
               return null;
            // The cast gives the conditional operator a common Element type.
            return _type.equals("integer") ? (Element)new IntegerElem(Integer.parseInt(text)) : new NumberElem(new Double(value));
         } catch ( NumberFormatException e ) {
            return null;
         }
         }

      public void setCurrentValue(Element value)
         {
         _setting = true;
         // A null value shows as an empty field.
         _field.setText(value == null ? "" : value.stringValue());
         _setting = false;
         // Clearing the dirty flag means a freshly loaded value is not reported as a change by
         // getUpdatedSettings.
         _dirty = false;
         }

      public void getUpdatedSettings(Hashtable inUseSubParams, HashMap updatedValues)
         {
         // Only an edited control adds an entry, and its value is null when getCurrentValue
         // refuses the text.
         if ( _dirty )
            updatedValues.put(_subParam, getCurrentValue());
         }

      public String toString()
         {
         // The raw text, used in SettingsPanel's invalid-value message.
         return _field.getText();
         }

      public void insertUpdate(DocumentEvent e) { changed(); }
      public void removeUpdate(DocumentEvent e) { changed(); }
      public void changedUpdate(DocumentEvent e) { changed(); }

      void changed()
         {
         // A user edit becomes an action event whose command is the sub-parameter.
         if ( !_setting )
            actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, _subParam));
         }
      }
   

   static class SupportedCharactersDocument extends LimitInputCharactersDocument
   {
     private final String supportedCharacters;

     public void insertString(int i, String s, AttributeSet a) throws BadLocationException
     {
       // Reject the whole insertion if any character is not supported.
       for (int j = 0; j < s.length(); j++)
       {
         // One character outside the set drops the whole insertion, so pasting "12a" into a number
         // field inserts nothing.
         if (supportedCharacters.indexOf(s.charAt(j)) == -1)
         {
           return;
         }
       }

       // Accepted text still passes the parent's maxLength limit.
       super.insertString(i, s, a);
     }

     SupportedCharactersDocument(ControlFactory.VMTextFieldControl control, String characters, int maxLength)
     {
       super(maxLength);
       supportedCharacters = characters;
     }
   }
}
