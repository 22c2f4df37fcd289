package com.dranotia.util;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.accessibility.AccessibleContext;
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

/**
 * Spinner is a spin-text control. Users can change the value by either typing a new value in the text field, pressing the up/down arrow
 * keys or the scrolling the scroll bar.
 */
public class Spinner extends JPanel implements DocumentListener {
    JTextField _textField;

    JScrollBar _bar;

    int _minimum;

    int _maximum;

    LinkedList _listeners = new LinkedList();

    /**
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void changedUpdate(DocumentEvent event) {
    }

    /**
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void insertUpdate(DocumentEvent event) {
        try {
            // This is the inverse of the bar mapping used in the adjustment listener. With a
            // minimum of 1 and a maximum of 10, typing 3 moves the bar to 8.
            int val = _minimum + _maximum - Integer.parseInt(_textField.getText());
            // The value is set only when it differs. Setting it fires the adjustment listener,
            // which rewrites the text and calls back into this method.
            if (_bar.getValue() != val) {
                _bar.setValue(val);
            }
            // Listeners hear about a change only when the text parses as an integer. An empty
            // field or a partial entry notifies no one.
            for (Iterator it = _listeners.iterator(); it.hasNext();) {
                ((ActionListener) it.next()).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
            }
        } catch (NumberFormatException e) { /* do nothing, it ok temporarily not to parse number when user is typing */
        }
    }

    /**
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void removeUpdate(DocumentEvent event) {
        // A deletion is handled the same way as an insertion, so emptying the field with
        // clearValue notifies no listeners.
        insertUpdate(event);
    }

    /**
     * Adds the specified action listener to receive action events from this spinner. Action events occur when a user has changed the
     * selection.
     * 
     * @param listener
     *            the action listener to be added.
     */
    public void addActionListener(ActionListener listener) {
        _listeners.add(listener);
    }

    /**
     * Adds the specified mouse listener to receive mouse events from this spinner. Mouse events occur when the mouse enters, exits,
     * presses, releases or moves over the spinner.
     * 
     * @param listener
     *            the mouse listener to be added.
     */
    @Override
    public void addMouseListener(MouseListener listener) {
        // Mouse listeners are forwarded to the children too, because events over the text field or
        // bar go to those children, not to the panel.
        super.addMouseListener(listener);
        _textField.addMouseListener(listener);
        _bar.addMouseListener(listener);
    }

    /**
     * Removes the value from the spinner.
     */
    public void clearValue() {
        _textField.setText("");
    }

    /**
     * Checks whether the specified point is within this spinner.
     * 
     * @param x
     *            x-coordinate of new mouse pointer location.
     * @param y
     *            y-coordinate of new mouse pointer location.
     */
    @Override
    public boolean contains(int x, int y) {
        // A point counts as inside if it falls within either child or within the panel itself.
        return (_textField.contains(x, y) || _bar.contains(x, y) || super.contains(x, y));
    }

    protected static class AccessibleSpinner extends AccessibleJPanel {
        private final Spinner _spinner;

        @Override
        public void setAccessibleName(String name) {
            super.setAccessibleName(name);
            // Each child gets a name derived from the spinner's own name, so assistive tools can
            // tell the parts apart.
            _spinner._textField.getAccessibleContext().setAccessibleName(name + "-TextField");
            _spinner._bar.getAccessibleContext().setAccessibleName(name + "-ScrollBar");
        }

        AccessibleSpinner(Spinner spinner) {
            // AccessibleJPanel is an inner class of JPanel, so it must be built against an
            // enclosing Spinner instance.
            spinner.super();
            _spinner = spinner;
        }
    }

    // The accessible context property.
    AccessibleContext _accessibleContext = null;

    /**
     * Returns the <code>AccessibleContext</code> associated with this <code>Spinner</code>. If necessary, instantiates an
     * <code>AccessibleSpinner</code> object first.
     * 
     * @return <code>AccessibleContext</code> instance for this <code>Spinner</code>.
     */
    @Override
    public AccessibleContext getAccessibleContext() {
        // The context is created on first request and then reused.
        if (_accessibleContext == null) {
            _accessibleContext = new AccessibleSpinner(this);
        }
        return _accessibleContext;
    }

    /**
     * Returns the maximum integer value of this spinner.
     * 
     * @return the maximum integer value of this spinner.
     */
    public int getMaximum() {
        return _maximum;
    }

    /**
     * Returns the minimum integer value of this spinner.
     * 
     * @return the minimum integer value of this spinner.
     */
    public int getMinimum() {
        return _minimum;
    }

    /**
     * Returns the text for this spinner.
     * 
     * @return the text for this spinner.
     */
    public String getText() {
        return _textField.getText();
    }

    /**
     * Returns the integer value set for this spinner, or 0 if this spinner is empty.
     * 
     * @return the integer value set for this spinner.
     * @exception NumberFormatException
     *                if the text of this spinner is not a number.
     */
    public int getValue() throws NumberFormatException {
        // Empty text gives 0 rather than an exception. Text that does not parse still throws.
        if (_textField.getText().length() > 0) {
            return Integer.parseInt(_textField.getText());
        }
        return new Integer(0);
    }

    /**
     * Returns <code>true</code> if the spinner has a valid value set .
     * 
     * @return <code>true</code> if the spinner has a valid value set , and <code>false</code> otherwise.
     */
    public boolean isValueSet() {
        try {
            // An empty field reads as 0, so it counts as set whenever 0 lies within the range.
            int val = getValue();
            return (val >= _minimum && val <= _maximum);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Removes the specified action listener so it no longer receives action events from this spinner.
     * 
     * @param listener
     *            the action listener to be removed.
     */
    public void removeActionListener(ActionListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Removes the specified mouse listener so it no longer receives mouse events from this spinner.
     * 
     * @param listener
     *            the mouse listener to be removed.
     */
    @Override
    public void removeMouseListener(MouseListener listener) {
        super.removeMouseListener(listener);
        _textField.removeMouseListener(listener);
        _bar.removeMouseListener(listener);
    }

    /**
     * Enable this spinner. If this spinner is enabled, send event through to the scroll bar and spin text.
     */
    @Override
    public void setEnabled(boolean enable) {
        // Enabling or disabling the panel alone does not change its children, so each child is set
        // as well.
        super.setEnabled(enable);
        _textField.setEnabled(enable);
        _bar.setEnabled(enable);
    }

    /**
     * Sets the font for this spinner.
     * 
     * @param font
     *            the font for this spinner's text.
     */
    @Override
    public void setFont(Font font) {
        try {
            _textField.setFont(font);
            _bar.setFont(font);
        }
        /*
         * The superclass constructor can call this before the text field and scroll bar exist.
         */
        catch (NullPointerException ex) {
        }
    }

    /**
     * Sets the maximum integer value of this spinner.
     * 
     * @param max
     *            the maximum value.
     */
    public void setMaximum(int max) {
        // The bar's bound is set to max itself here. The constructor instead sets it to maximum +
        // 1.
        String text = _textField.getText();
        _bar.setMaximum(max);
        _maximum = max;
        _textField.setText(text);
    }

    /**
     * Sets the minimum integer value of this spinner.
     * 
     * @param min
     *            the minimum value.
     */
    public void setMinimum(int min) {
        String text = _textField.getText();
        _bar.setMinimum(min);
        _minimum = min;
        _textField.setText(text);
    }

    /**
     * Sets the tool tip text for this spinner.
     * 
     * @param text
     *            the tool tip text to be displayed.
     */
    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        _textField.setToolTipText(text);
        _bar.setToolTipText(text);
    }

    /**
     * Sets the value of this spinner.
     * 
     * @param value
     *            the new value of this spinner.
     */
    public void setValue(int value) {
        _textField.setText(String.valueOf(value));
        // This parses the text that was just set; the result is not used.
        getValue();
    }

    /**
     * Sets the specified label to be used as a label for this spinner. Even though this spinner will have many underlying components, the
     * label must only be set for the main text field component.
     * 
     * @param label
     *            the label to be used for this spinner.
     */
    public void setLabel(JLabel label) {
        // The label points only at the text field. The bar's accessible name is built from the
        // text field's name.
        label.setLabelFor(_textField);
        _bar.getAccessibleContext().setAccessibleName(_textField.getAccessibleContext().getAccessibleName() + "-Scrollbar");
    }

    /**
     * Moves the focus to this spinner.
     */
    @Override
    public void requestFocus() {
        _textField.requestFocus();
    }

    static final int DEFAULT_WIDTH = 3;

    /**
     * The arguments are digit counts, not values. The width is the larger of the two, but never
     * less than DEFAULT_WIDTH. With a minimum of 0 and a maximum of 100, the counts are 1 and 3,
     * giving 3 columns.
     */
    protected void createTextField(int min, int max) {
        if (min < DEFAULT_WIDTH) {
            min = DEFAULT_WIDTH;
        }
        int cols = max;
        if (min > max) {
            cols = min;
        }
        _textField = new JTextField(cols);
    }

    /**
     * Create a spinner.
     * 
     * @param min
     *            the spinner's minimum.
     * @param max
     *            the spinner's maximum.
     */
    public Spinner(int min, int max) {
        _minimum = min;
        _maximum = max;

        setLayout(new BorderLayout());

        // The text field must exist before the document, key actions and bar are set up, because
        // they all use it.
        createTextField(String.valueOf(_minimum).length(), String.valueOf(_maximum).length());

        add(_textField, BorderLayout.CENTER);

        _textField.setDocument(new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                int i = 0;

                // An insert that holds any non-digit is dropped as a whole, so a minus sign cannot
                // be typed. Negative values can reach the field only through setText.
                while (i < str.length()) {
                    if (!Character.isDigit(str.charAt(i))) {
                        return;
                    }
                    ++i;
                }

                super.insertString(offs, str, a);

                try {
                    int val = Integer.parseInt(getText(0, getLength()));
                } catch (NumberFormatException e) { /* do nothing, it ok temporarily not to parse number when user is typing */
                }
            }
        });

        _textField.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int val;
                try {
                    val = Integer.parseInt(_textField.getText());
                } catch (NumberFormatException nfe) {
                    // Text that does not parse counts as one below the minimum, so the up arrow
                    // then shows the minimum. At the maximum, the up arrow wraps around to the
                    // minimum.
                    val = _minimum - 1;
                }
                _textField.setText((val < _maximum) ? String.valueOf(val + 1) : String.valueOf(_minimum));
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        _textField.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int val;
                try {
                    val = Integer.parseInt(_textField.getText());
                } catch (NumberFormatException nfe) {
                    // Text that does not parse counts as one above the maximum, so the down arrow
                    // then shows the maximum. At the minimum, the down arrow wraps around to the
                    // maximum.
                    val = _maximum + 1;
                }
                _textField.setText((val > _minimum) ? String.valueOf(val - 1) : String.valueOf(_maximum));
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        _textField.addFocusListener(new FocusListener() {
            String _lastValue;

            @Override
            public void focusGained(FocusEvent e) {
                // This saves the text shown when focus arrives, so the listener below can put it
                // back if the field is left blank or cannot be parsed.
                _lastValue = Spinner.this.getText();
            }

            @Override
            public void focusLost(FocusEvent e) {
                try {
                    Integer.parseInt(_textField.getText());
                } catch (NumberFormatException nfe) /* bad or blank value */{
                    /*
                     * Restore the value from when focus was gained, without notifying this spinner's document listener.
                     */
                    _textField.getDocument().removeDocumentListener(Spinner.this);
                    _textField.setText(_lastValue);
                    _textField.getDocument().addDocumentListener(Spinner.this);
                }
            }
        });

        // The bar is vertical, so its value grows downward; the text is shown inverted as minimum
        // + maximum - bar value. With a minimum of 1 and a maximum of 10, a bar value of 1 shows
        // 10. The range runs one step past each end, and the extent is 0, so the bar can sit at
        // minimum - 1 and maximum + 1.
        _bar = new JScrollBar(Adjustable.VERTICAL, _maximum, 0, _minimum - 1, _maximum + 1);

        // Clicking the bar never takes focus, so the focus-lost handlers on the text field do not
        // run while the user scrolls.
        _bar.setFocusable(false);

        // The bar is kept as tall as the text field so the two line up side by side.
        _bar.setPreferredSize(new Dimension(_bar.getPreferredSize().width, _textField.getPreferredSize().height));

        _bar.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                try {
                    // The two extra end positions of the bar clamp the text to the nearest bound
                    // instead of showing a value outside the range.
                    if (_bar.getValue() == _minimum - 1) {
                        _textField.setText(String.valueOf(_maximum));
                    } else if (_bar.getValue() == _maximum + 1) {
                        _textField.setText(String.valueOf(_minimum));
                    } else {
                        // The same inversion as in insertUpdate, so the text and the bar map to
                        // each other in both directions.
                        _textField.setText(String.valueOf(_minimum + _maximum - _bar.getValue()));
                    }
                } catch (IllegalStateException isex) {
                    // ignored
                }
            }
        });

        // The document listener is added only after the bar exists, because insertUpdate reads and
        // sets the bar.
        _textField.getDocument().addDocumentListener(this);

        _textField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent fe) {
            }

            @Override
            public void focusLost(FocusEvent fe) {
                try {
                    int i = Integer.parseInt(_textField.getText());
                    if (i < _minimum || i > _maximum) {
                        _textField.setText(String.valueOf(i < _minimum ? _minimum : _maximum));
                    }
                } catch (NumberFormatException nfe) {
                }
            }
        });

        add(_bar, BorderLayout.EAST);

        // This runs last because the overridden setToolTipText also sets the tip on the text field
        // and the bar. It shows the range, for example " 1 - 10".
        setToolTipText(" " + _minimum + " - " + _maximum);
    }
}
