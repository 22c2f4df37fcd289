package com.dranotia.clientui;

import com.dranotia.util.MVPCheckBox;

import java.awt.BorderLayout;

/**
 * A settings page entry for one true/false setting: a check box with a label key. The subclass
 * loads the saved value into it with setSelected and stores it when isChanged; ticking the box
 * sends event 2 (changed) or 3 (back to the saved value) to the page.
 */
public class TrueFalseAux extends MVPanel
{
  MVPCheckBox _box;
  /**
   * Holds the last saved value; isChanged compares the box against it.
   */
  boolean _saved;

  public TrueFalseAux(OutputConduit conduit, String owner, String labelKey, String dataKey, boolean value)
  {
    super(conduit);
    setLayout(new BorderLayout());
    _box = new MVPCheckBox(labelKey, value);
    _saved = value;
    _box.addItemListener(e -> eventOccurred(this, "", isChanged() ? 2 : 3));
    add(_box);
  }

  public void setTextLiteral(String text) { _box.setTextLiteral(text); }

  /** Shows the saved value. */
  public void setSelected(boolean value)
  {
    // This is set before the box, so if the box reports the change, the page gets event 3 (back to
    // saved) rather than 2.
    _saved = value;
    _box.setSelected(value);
  }

  public boolean isSelected() { return _box.isSelected(); }

  public boolean isChanged() { return _box.isSelected() != _saved; }
}
