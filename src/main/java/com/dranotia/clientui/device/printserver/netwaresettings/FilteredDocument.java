/*
 * Filters insertions into a DocumentField's text. An insert is dropped whole if it contains any
 * listed character, if it contains '=' for any parameter other than the NDS context, or if it
 * would make the text longer than init's MaxLength. Text equal to the EditHere label bypasses
 * every check.
 */
package com.dranotia.clientui.device.printserver.netwaresettings;

import com.dranotia.clientui.VisualProxy;

import java.util.Hashtable;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class FilteredDocument extends PlainDocument {

  char[] _omit;

  int _stringLength;
  private final DocumentField _documentField;

  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    String base = getText(0, offs) + str + getText(offs, getLength() - offs);
    if (!base.equals(VisualProxy._labels.getString("EditHere"))) {
      for (int i = 0; i < _omit.length; i++) {
        if ((str.indexOf(_omit[i])) != -1)
          return;
      }
      if (_documentField._parameter.equals("configuration.netwareSettings.pserverMode.ndsContext")) {
        // the NDS context may contain '='
      } else if ((str.indexOf("=")) != -1) {
        return;
      }
      if (base.length() > _stringLength) {
        return;
      }
    }
    super.insertString(offs, str, a);
  }

  FilteredDocument(DocumentField df, Hashtable init) {
    _documentField = df;
    _omit = new char[] { '\"','/','\\',';',',',':','*','?','~','[',']','>','<','|','+',' '};
    // MaxLength must be present and numeric, or construction fails.
    _stringLength = Integer.parseInt((String) init.get("MaxLength"));
  }
}
