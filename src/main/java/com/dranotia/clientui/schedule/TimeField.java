/*
 * Swing time picker that edits a 12-hour time in three text fields (hour, minute, AM/PM) beside a
 * vertical scroll bar that steps whichever field has focus. Each field's document drops any insert
 * whose resulting text is out of range. Every edit reaches insertUpdate, which moves the bar to
 * match and sends an ActionEvent to the registered listeners. The hour and minute fields share the
 * bar: gaining focus resets its range and value, and adjustmentValueChanged writes the bar's
 * mirrored value back into the focused field. setTime and getTime convert between the fields and a
 * US short time string such as "3:05 PM".
 */
package com.dranotia.clientui.schedule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TimeField extends JPanel
        implements AdjustmentListener, DocumentListener
{

    /**
     * Listeners are kept in insertion order and duplicates are allowed, so a listener added twice
     * is notified twice per edit.
     */
    public void addActionListener(ActionListener listener)
    {
        _listeners.add(listener);
    }

    /**
     * Removes only the first occurrence; a listener not in the list is ignored.
     */
    public void removeActionListener(ActionListener listener)
    {
        _listeners.remove(listener);
    }

    /**
     * For hours (range 0..13), bar value 10 shows 3, and one step up to 9 shows 4. Bar values just
     * past the mirrored range wrap around: hour value 13 shows 12 and 0 shows 1, and minute value
     * 60 shows 59 and -1 shows 00.
     */
    public void adjustmentValueChanged(AdjustmentEvent evt)
    {
        // With no field focused, the hour field is asked for focus; the branches below act only on
        // a field that reports focus.
        if(!_hrField.hasFocus() && !_minField.hasFocus() && !_ampmField.hasFocus())
            _hrField.requestFocus();
        // the scroll bar runs top to bottom, so its value is mirrored within its range
        if(_hrField.hasFocus())
            try
            {
                // setText can run while the same document is still delivering insertUpdate, whose
                // _bar.setValue calls back here. The document refuses changes during its own
                // notification with IllegalStateException, which is ignored.
                if(_bar.getValue() == 13)
                    _hrField.setText("12");
                else
                if(_bar.getValue() == 0)
                    _hrField.setText("1");
                else
                    _hrField.setText(String.valueOf((_bar.getMaximum() + _bar.getMinimum()) - _bar.getValue()));
            }
            catch(IllegalStateException e) { }
        else
        if(_minField.hasFocus())
            try
            {
                // Minutes always get two digits: mirrored value 5 (bar value 54 in range -1..60)
                // becomes "05".
                if(_bar.getValue() == 60)
                    _minField.setText("59");
                else
                if(_bar.getValue() == -1)
                    _minField.setText("00");
                else
                    _minField.setText(String.valueOf((_bar.getMaximum() + _bar.getMinimum()) - _bar.getValue()).length() != 1 ? String.valueOf((_bar.getMaximum() + _bar.getMinimum()) - _bar.getValue()) : (new StringBuffer("0")).append(String.valueOf((_bar.getMaximum() + _bar.getMinimum()) - _bar.getValue())).toString());
            }
            catch(IllegalStateException e) { }
        else
        if(_ampmField.hasFocus())
            _ampmField.setText(_ampmField.getText().equals("AM") ? "PM" : "AM");
    }

    public void changedUpdate(DocumentEvent evt)
    {
        insertUpdate(evt);
    }

    /**
     * For hour and minute, the new text is turned into the bar position used in focusGained
     * (13-hour or 59-minute). The bar moves only when that differs, so an edit that came from the
     * bar does not set it again. Empty or non-numeric text, as after a removal, leaves the bar
     * alone.
     */
    public void insertUpdate(DocumentEvent evt)
    {
        if(!(evt.getDocument() instanceof AMPMDocument))
            try
            {
                int pos = 0;
                // The name property set in TimeDocument's constructor tells the hour document from
                // the minute document.
                if(((String)evt.getDocument().getProperty("name")).equals("hour"))
                    pos = 13 - (new Integer(_hrField.getText())).intValue();
                else
                    pos = 59 - (new Integer(_minField.getText())).intValue();
                if(_bar.getValue() != pos)
                    _bar.setValue(pos);
            }
            catch(NumberFormatException e) { }
        ActionEvent aevt;
        // Every edit, AM/PM included, sends each listener a fresh ActionEvent with id 0 and an
        // empty command. The loop body builds the event and the update clause delivers it.
        for(Iterator iter = _listeners.iterator(); iter.hasNext(); ((ActionListener)iter.next()).actionPerformed(aevt))
            aevt = new ActionEvent(this, 0, new String());

    }

    /**
     * Removals also notify listeners; a removal that empties a field leaves the bar unchanged
     * because the empty text fails to parse.
     */
    public void removeUpdate(DocumentEvent evt)
    {
        insertUpdate(evt);
    }

    /**
     * On a parse error the message is printed and the calendar keeps the current time, so the
     * fields show the current time instead.
     */
    public void setTime(String time)
    {
        Calendar cal = Calendar.getInstance(Locale.US);
        DateFormat sdf = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
        try
        {
            cal.setTime(sdf.parse(time));
        }
        catch(ParseException parsE)
        {
            System.out.println((new StringBuffer("String is not in the right format:")).append(parsE.getMessage()).toString());
        }
        // Calendar fields 10, 12 and 9 are HOUR (0-11), MINUTE and AM_PM (0 for AM). HOUR 0 is
        // shown as 12, so "12:07 AM" fills 12, 07, AM.
        int hour = cal.get(10);
        int minute = cal.get(12);
        if(hour == 0)
            hour = 12;
        _hrField.setText(String.valueOf(hour));
        _minField.setText(minute <= 9 ? (new StringBuffer("0")).append(String.valueOf(minute)).toString() : String.valueOf(minute));
        _ampmField.setText(cal.get(9) != 0 ? "PM" : "AM");
    }

    /**
     * Joins the fields as hour:minute AM/PM, parses that with the US short format and returns it
     * re-formatted. When the text does not parse, e.g. with an empty minute field, the empty
     * string is returned.
     */
    public String getTime()
    {
        String retTime = new String();
        String hr = _hrField.getText();
        String mn = _minField.getText();
        String ampm = _ampmField.getText();
        String time = (new StringBuffer()).append(hr).append(":").append(mn).append(" ").append(ampm).toString();
        Calendar cal = Calendar.getInstance();
        try
        {
            cal.setTime(DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US).parse(time));
            DateFormat sdf = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
            retTime = (new StringBuffer()).append(retTime).append(sdf.format(cal.getTime())).toString();
        }
        catch(ParseException e) { }
        return retTime;
    }

    /**
     * Each field gets its filtering document before document listeners are attached, because
     * setDocument replaces the document and listeners on the old one would not hear edits.
     */
    public TimeField()
    {
        _listeners = new LinkedList();
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setBackground(Color.white);
        setBorder(BorderFactory.createLineBorder(Color.black));
        _hrField = new JTextField(2);
        _hrField.setHorizontalAlignment(JTextField.RIGHT);
        _minField = new JTextField(2);
        _minField.setHorizontalAlignment(JTextField.CENTER);
        _ampmField = new JTextField(2);
        _hrField.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
        // Hour accepts up to two digits strictly between 0 and 13 (1..12); minute accepts values
        // strictly between -1 and 60 (0..59).
        _hrField.setDocument(new TimeDocument(this, 2, 0, 13));
        _minField.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
        _minField.setDocument(new TimeDocument(this, 2, -1, 60));
        _ampmField.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
        _ampmField.setDocument(new AMPMDocument(this, 2));
        _bar = new JScrollBar();
        _bar.setPreferredSize(new Dimension(_bar.getPreferredSize().width, _hrField.getPreferredSize().height));
        _hrField.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent event)
            {
                _hrField.setSelectedTextColor(SystemColor.textHighlightText);
                // The listener is detached while the bar is reprogrammed, so setValues does not
                // run adjustmentValueChanged and rewrite the field. The bar then spans 0..13 with
                // value 13-hour; hour 3 gives 10. The field must hold digits here, or new Integer
                // throws.
                _bar.removeAdjustmentListener(TimeField.this);
                _bar.setValues(13 - (new Integer(_hrField.getText())).intValue(), 0, 0, 13);
                _bar.addAdjustmentListener(TimeField.this);
            }

            public void focusLost(FocusEvent event)
            {
                // TimeDocument does not filter removals, so the field can be left empty; an empty
                // or "0" hour becomes 12.
                String hrVal = _hrField.getText();
                if(hrVal.length() == 0 || hrVal.equals("0"))
                    _hrField.setText("12");
            }
        }
);
        _minField.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent event)
            {
                _minField.setSelectedTextColor(SystemColor.textHighlightText);
                _bar.removeAdjustmentListener(TimeField.this);
                // Same as for hours over range -1..60 with value 59-minute, so minute 5 gives 54.
                // The positions -1 and 60 are the wrap positions handled in
                // adjustmentValueChanged.
                _bar.setValues(59 - (new Integer(_minField.getText())).intValue(), 0, -1, 60);
                _bar.addAdjustmentListener(TimeField.this);
            }

            public void focusLost(FocusEvent event)
            {
                // "5" becomes "05" and empty text becomes "00"; both tests use the text read
                // before any change.
                String minVal = _minField.getText();
                if(minVal.length() == 1)
                    _minField.setText((new StringBuffer("0")).append(minVal).toString());
                if(minVal.length() == 0)
                    _minField.setText("00");
            }
        }
);
        _ampmField.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent event)
            {
                _ampmField.setSelectedTextColor(SystemColor.textHighlightText);
            }

            public void focusLost(FocusEvent event)
            {
                // The document listener is detached during normalization, so this rewrite neither
                // runs insertUpdate nor notifies action listeners. Anything but PM or pm,
                // including empty text, becomes AM.
                _ampmField.getDocument().removeDocumentListener(TimeField.this);
                String ampmVal = _ampmField.getText();
                if(ampmVal.length() == 0)
                    _ampmField.setText("AM");
                else
                if(ampmVal.equals("PM") || ampmVal.equals("pm"))
                    _ampmField.setText("PM");
                else
                    _ampmField.setText("AM");
                _ampmField.getDocument().addDocumentListener(TimeField.this);
            }
        }
);
        _hrField.getDocument().addDocumentListener(this);
        _minField.getDocument().addDocumentListener(this);
        _ampmField.getDocument().addDocumentListener(this);
        _bar.addAdjustmentListener(this);
        // Up and Down step the hour and minute with wrap-around and toggle AM/PM while the bound
        // field has focus.
        _hrField.registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent event)
            {
                int hrVal;
                try
                {
                    hrVal = Integer.parseInt(_hrField.getText());
                }
                catch(NumberFormatException nfE)
                {
                    // Unparsable text counts as 0, so Up gives 1; from 12, Up wraps to 1.
                    hrVal = 0;
                }
                _hrField.setText(hrVal >= 12 ? String.valueOf(1) : String.valueOf(++hrVal));
            }
        }
, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        _hrField.registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent event)
            {
                int hrVal;
                try
                {
                    hrVal = Integer.parseInt(_hrField.getText());
                }
                catch(NumberFormatException nfE)
                {
                    // Unparsable text counts as 13, so Down gives 12; from 1, Down wraps to 12.
                    hrVal = 13;
                }
                _hrField.setText(hrVal <= 1 ? String.valueOf(12) : String.valueOf(--hrVal));
            }
        }
, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        _minField.registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent event)
            {
                int minVal;
                try
                {
                    minVal = Integer.parseInt(_minField.getText());
                }
                catch(NumberFormatException nfE)
                {
                    // Unparsable text counts as -1, so Up gives 0; from 59 it wraps to "0".
                    // Results are left unpadded until focusLost pads them.
                    minVal = -1;
                }
                _minField.setText(minVal >= 59 ? String.valueOf(0) : String.valueOf(++minVal));
            }
        }
, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        _minField.registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent event)
            {
                int minVal;
                try
                {
                    minVal = Integer.parseInt(_minField.getText());
                }
                catch(NumberFormatException nfE)
                {
                    // Unparsable text counts as 60, so Down gives 59; from 0 it wraps to 59.
                    minVal = 60;
                }
                _minField.setText(minVal <= 0 ? String.valueOf(59) : String.valueOf(--minVal));
            }
        }
, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Up and Down both toggle between AM and PM.
        _ampmField.registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent event)
            {
                _ampmField.setText(_ampmField.getText().equals("AM") ? "PM" : "AM");
            }
        }
, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        _ampmField.registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent event)
            {
                _ampmField.setText(_ampmField.getText().equals("AM") ? "PM" : "AM");
            }
        }
, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        add(_hrField);
        JLabel colon = new JLabel(":");
        colon.setOpaque(true);
        colon.setBackground(Color.white);
        Font sansSerifBoldSmall = new Font("SansSerif", Font.BOLD, 12);
        colon.setFont(sansSerifBoldSmall);
        add(colon);
        add(_minField);
        add(_ampmField);
        add(_bar);
        // The start value is the current time, converted as in setTime. It is set after all
        // listeners are attached, so it also moves the bar.
        Calendar cal = Calendar.getInstance(Locale.US);
        int hour = cal.get(10);
        int minute = cal.get(12);
        if(hour == 0)
            hour = 12;
        _hrField.setText(String.valueOf(hour));
        _minField.setText(minute <= 9 ? (new StringBuffer("0")).append(String.valueOf(minute)).toString() : String.valueOf(minute));
        _ampmField.setText(cal.get(9) != 0 ? "PM" : "AM");
    }

    /**
     * The bar is shared by the hour and minute fields, and its range is reset whenever one of them
     * gains focus.
     */
    JTextField _hrField;
    JTextField _minField;
    JTextField _ampmField;
    JScrollBar _bar;
    /**
     * Raw list of ActionListener, iterated only in insertUpdate.
     */
    LinkedList _listeners;

    static class AMPMDocument extends PlainDocument
    {

        /**
         * newStr is the content as it would read after the insert. A lone a or p expands to AM or
         * PM. Otherwise the insert is kept, upper-cased, only if the result fits _maxLength and
         * reads AM or PM ignoring case; typing m after A gives AM. Anything else is dropped
         * silently.
         */
        public void insertString(int offs, String str, AttributeSet a)
            throws BadLocationException
        {
            String newStr = (new StringBuffer(String.valueOf(getText(0, offs)))).append(str).append(getText(offs, getLength() - offs)).toString();
            if(newStr.equals("a") || newStr.equals("A"))
                super.insertString(offs, "AM", a);
            else
            if(newStr.equals("p") || newStr.equals("P"))
                super.insertString(offs, "PM", a);
            else
            if(getLength() + str.length() <= _maxLength && (newStr.toUpperCase().equals("AM") || newStr.toUpperCase().equals("PM")))
                super.insertString(offs, str.toUpperCase(), a);
        }

        int _maxLength;
        private final TimeField owner;

        public AMPMDocument(TimeField timefield, int max)
        {
            owner = timefield;
            _maxLength = max;
        }
    }


    /**
     * Keeps an insert only when the resulting text is at most _maxLength characters and parses to
     * an integer strictly between _minValue and _maxValue.
     */
    static class TimeDocument extends PlainDocument
    {

        public void insertString(int offs, String str, AttributeSet a)
            throws BadLocationException
        {
            // In the hour field, typing 2 after 1 gives 12 and is kept, while typing 3 gives 13
            // and is dropped. A letter fails to parse and is dropped by the catch.
            String newStr = (new StringBuffer(String.valueOf(getText(0, offs)))).append(str).append(getText(offs, getLength() - offs)).toString();
            try
            {
                int num = (new Integer(newStr)).intValue();
                if(newStr.length() <= _maxLength && num > _minValue && num < _maxValue)
                    super.insertString(offs, str, a);
            }
            catch(NumberFormatException nfE) { }
        }

        int _maxLength;
        int _minValue;
        int _maxValue;
        private final TimeField owner;

        protected TimeDocument(TimeField timefield, int max, int min, int maxValue)
        {
            owner = timefield;
            _maxLength = max;
            _minValue = min;
            _maxValue = maxValue;
            // insertUpdate reads this property, so a document built with any maxValue other than
            // 13 is treated as minutes.
            putProperty("name", _maxValue != 13 ? "minute" : "hour");
        }
    }

}
