/*
 * Edits a time of day in a spinner whose text follows the "hh:mm aa" pattern, and the spinner
 * arrows step whichever of hour, minute or AM/PM holds the caret. A replacement document tracks
 * the caret index in _position. It checks each typed or deleted character against that index and
 * overwrites text rather than shifting it. Focus, mouse clicks and left/right key releases copy
 * the real caret back into _position, and changeCalendarField turns that index into the model's
 * calendar field. Every document change is deferred to the event thread, where the text is parsed
 * into the model through setTime and the registered ActionListeners are told.
 */
package com.dranotia.util;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * MVP time spinner for editing a time of day, where the spinner steps
 * the hour, minute or AM/PM field under the caret.
 *
 */

public class MVPTimeSpinner extends JSpinner implements DocumentListener {

	/** Date model backing the spinner	 */
	protected SpinnerDateModel _timeModel;
	/** JTextField for this component */
   protected JTextField _timeField;
	/** List of ActionListeners added	 */
	protected LinkedList _listeners = new LinkedList();
	/** The caret position within the time text	 */
	protected int _position = 0;
	/** The calendar field that is active	 */
	protected int _currentCalendarField = -1;
		
	/**
	 * The editor must be set before its text field is fetched, because the field belongs to the
	 * DateEditor. The document is replaced before the listeners are added, so they see only the
	 * custom document.
	 */
	public MVPTimeSpinner() {

		//create the date model
		_timeModel = new SpinnerDateModel();
		setModel(_timeModel);
		
		//set the internal editor
		setEditor(new JSpinner.DateEditor(this, "hh:mm aa"));
		_timeField = ((JSpinner.DateEditor) getEditor()).getTextField();
		Insets margin = new Insets(0, 5, 0, 5);
		_timeField.setMargin(margin);
		_timeField.setHorizontalAlignment(SwingConstants.RIGHT);
		_timeField.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 3));
					
		//set the border
		setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));

		//set the document and add the listener
		_timeField.setDocument(new PlainDocument() {
			// Works as overwrite entry: str may be rewritten or rejected according to _position,
			// and then the same number of existing characters is removed before the insert. Each
			// accepted case also moves _position past the characters it consumed.
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str == null || str.length() == 0)
					return;
				switch (_position) {
					case 0 : 
						// Hour tens digit. A "1" advances one place so that a second hour digit
						// can follow. Any other input becomes "0" or "1" and jumps two places.
						if (str.equals("1")) {
							str = "1";
							_position++;
						} else {
							str = (str.equals("0")) ? "0" : "1";
							_position += 2;
						}
						break;
					// Hour units digit, digits only. After a leading '1', a digit above 2 is
					// padded: typing "5" gives "05:", and _position goes from 1 to 4, into the
					// minutes. Otherwise the jump of two skips the colon, for example from 1 to 3.
					case 1 :
						if (!str.matches("[0-9]+"))
							return;
						StringBuffer buffer = new StringBuffer();
						if (_timeField.getText().charAt(0) == '1') {
							if (Integer.parseInt(str) > 2) {
								buffer.append(0);
								_position++;
								str = str + ":";
							}
						}
						str = buffer.toString() + str;
						_position += 2;
						break;
					case 2 : 
						_position++;
						break;
					case 3 :
						// Minute tens digit is limited to 0 to 5, so "7" is dropped and "4" is
						// accepted.
						if (!str.matches("[0-9]+") || Integer.parseInt(str) > 5){
							return;
						}
						_position++;
						break;
					case 4 : 
						_position++;
						break;
					// Positions 5 and 6 accept no input.
					case 5:
						return;
					case 6:
						return;
					case 7:
						_position++;
						str = ":" + str;
						break;
					// If index 6 holds an AM/PM letter, only A or P is accepted (either case when
					// the text is lowercase) and the caret jumps three. Otherwise the input is
					// taken as a digit no greater than 2, and any digit other than 1 is stored as
					// "2".
					case 8:
						if (_timeField.getText().charAt(6) == 'A') {
							_position+= 3;
							if (!(str.equals("A") || str.equals("P"))) {
								return;
							}
							break;
						} else if (_timeField.getText().charAt(6) == 'a') {
							_position+= 3;
							if (!(str.equals("A") || str.equals("P") || str.equals("a") || str.equals("p"))) {
								return;
							}
							break;
						}
						int num = Integer.parseInt(str);
						if (num > 2) {
							return;
						}
						_position++;
						if (num != 1) {
							str = "2";
						}
						break;
					case 9:
						if (Integer.parseInt(str) > 5) 
							return;
						_position++;
						break;
					case 10: 
						_position++;
						break;
					case 11:
						_position++;
						str = " (" + str.toUpperCase();
						break; 
					case 12:
						_position++;
						break;
 					// Case 13 has no break and falls into case 14, so typing "m" here inserts
 					// "M)".
 					case 13:
						_position++;
						str = "" + str.toUpperCase();
					case 14:
						str = "" + str.toUpperCase() + ")";
						break;												
					default: 
						return;
				}
				// The characters under the inserted fragment are replaced; the formatter and setTime
				// rebuild the full time.
				super.remove(offs, Math.min(str.length(), getLength() - offs));
				// The insert is followed by changeCalendarField so that the spinner field and the
				// caret match the new _position.
				super.insertString(offs, str, a);	
				changeCalendarField();
			}

			// Moves _position back across the deleted text in step with insertString. A len set to
			// -1 in any case means that exactly one character is removed at offs.
			public void remove(int offs, int len) throws BadLocationException {
				switch (_position) {
					case 1:
						if (_timeField.getText().charAt(6) == 'A') {
							if (_timeField.getText().charAt(0) == '1') {
								if (_timeField.getText().charAt(1) > '2') {
									_position -=2;
									len = -1;
								} else {
									_position -=1;
									len = -1;
								}
							} else {
								_position -=1;
								len = -1;
							}
						} else if (_timeField.getText().charAt(6) == 'a') {
							if (_timeField.getText().charAt(0) == '1') {
								if (_timeField.getText().charAt(1) > '2') {
									_position -=2;
									len = -1;
								} else {
									_position -=1;
									len = -1;
								}
							} else {
								_position -=1;
								len = -1;
							}							
						} else {
							// Text with no AM/PM letter at index 6 steps back two from position 1
							// and keeps the requested length.
							_position -= 2;
						}
						break;
					case 2:
						_position--;
						break;
					case 3:
						_position--;
						if (_timeField.getText().charAt(1) > '9') {
							_position -= 2;
							len = -1;
						}
						break;
					case 4:
						_position --;
						break;
					case 5:
						_position --;
						break;
					case 6:
						_position --;
						break;
					// From position 7, text with an AM/PM letter at index 6 moves back four places
					// in total.
					case 7:
						_position -=1;
						if (_timeField.getText().charAt(6) == 'A') {
							_position-= 3;
							break;
						} else if (_timeField.getText().charAt(6) == 'a') {
							_position-= 3;
							break;
						}
						if (_timeField.getText().charAt(3) > '5') {
							_position -= 2;
						}
						break;
					// Deleting at position 8 is ignored when index 6 holds an AM/PM letter.
					case 8:
						if (_timeField.getText().charAt(6) == 'A' ||
							_timeField.getText().charAt(6) == 'a') {
							return;
						}
						if (_timeField.getText().charAt(6) == '2') {
							if (_timeField.getText().charAt(7) == '0') {
								_position -= 2;
								len = -1;
							} else {
								_position -= 1;
								len = -1;
							}
						} else {
							_position -= 1;
						}
						break;
					case 9:
						_position -= 1;
						break;
					case 10:
						_position -= 1;
						break;
					case 11:
						_position -= 1;
						break;
					case 12:
						_position -=1;
						break;
					case 13:
						_position -=1;
						break;
					case 14:
						_position -=1;
						break;			
					default: 
						return;
				}
				// The removal starts at offs; the cases above may set len to -1 to mean one character.
				super.remove(offs, (len < 0) ? 1 : len);
				changeCalendarField();
			}						
		});

		//set the caret listener
		_timeField.addFocusListener(new FocusListener() {
			// Resyncs _position from the real caret, because clicks and arrow keys move the caret
			// without passing through the document.
			public void focusGained (FocusEvent e) {
				_position = _timeField.getCaretPosition();
				changeCalendarField();
			}
			public void focusLost (FocusEvent e) {

			}
		});
		_timeField.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				_position = _timeField.getCaretPosition();
				changeCalendarField();
			}
			public void mousePressed(MouseEvent e) {

			}
			public void mouseReleased(MouseEvent e) {
		
			}	
			public void mouseEntered(MouseEvent e) {

			}
			public void mouseExited(MouseEvent e) {

			}
		});

		// Registered on key release, so by then the field has already moved the caret for the key
		// press and the position read here is the new one.
		_timeField.registerKeyboardAction(	new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_position = _timeField.getCaretPosition();
				changeCalendarField();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0,true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		_timeField.registerKeyboardAction( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_position = _timeField.getCaretPosition();
				changeCalendarField();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0,true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// Added after setDocument, so it listens to the custom document.
		_timeField.getDocument().addDocumentListener(this);

		// Starts at the current time. The explicit fireStateChanged lets listeners and the editor
		// pick up the initial value.
		setValue(new Date());
		fireStateChanged();
	}

	/** Adds an ActionListener to the list */
	public void addActionListener(ActionListener l) {
		_listeners.add(l);
	}	

	/** Removes an ActionListener from the list */
	public void removeActionListener(ActionListener l) {
		_listeners.remove(l);
	}

	/**
	 * Attribute changes and removals go through the same sync and notify path as insertions.
	 */
	public void changedUpdate(DocumentEvent e) {
		insertUpdate(e);	
	}
	public void insertUpdate(DocumentEvent e) {
		// Deferred because a document cannot be changed from inside its own listener, and setTime
		// can cause the editor to rewrite the text.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String string = _timeField.getText();
				// The strings are compared as parsed times, so "03:07 PM" and "3:07 PM" count as
				// equal and cause no update.
				if (!compareTime(getTime(), string)) {
					setTime(string);							
				}
				// Listeners are notified after every text change, whether or not the model was
				// updated.
				Iterator itr = _listeners.iterator();
				while (itr.hasNext()) {
					((ActionListener) itr.next()).actionPerformed(new ActionEvent(this, 0, new String()));
				}	
			}
		});
	}
	public void removeUpdate(DocumentEvent e) {
		insertUpdate(e);
	}

	/** Return a String representation of the time in the short US time format	 */
	public String getTime() {
		Date date = (Date) _timeModel.getValue();
		String value = "";
		// Formats with the short US pattern, for example "3:07 PM", which need not match the
		// field's "hh:mm aa" text character by character.
		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
		return value + timeFormat.format(date);
	}

	/** Sets the time from a String in the short US time format	*/
	public void setTime(String time) {
		// A string that cannot be parsed leaves the model unchanged and notifies no one.
		Calendar now = Calendar.getInstance(Locale.US);
		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
		try {
			now.setTime(timeFormat.parse(time));
			// Detaching the model's change listeners stops setValue from notifying them. The
			// spinner's own fireStateChanged below then decides whether a state change is
			// announced.
			ChangeListener[] stupidListeners = _timeModel.getChangeListeners();
			for (int i = 0; i<stupidListeners.length; i++) {
				_timeModel.removeChangeListener(stupidListeners[i]);				
			}
			_timeModel.setValue(now.getTime());
			for (int i = 0; i<stupidListeners.length; i++) {
				_timeModel.addChangeListener(stupidListeners[i]);				
			}
			if (!compareTime(time, _timeField.getText()))
				fireStateChanged();
		}catch(ParseException e) {
		}
	}
		
	/** Changes the calendar field for the spinner model	 */
	protected void changeCalendarField() {
		// Caret index 0 to 2 selects the hour, 3 to 5 the minute, and anything later AM/PM. For
		// example, a caret at 4 steps the minutes.
		int _calendarField = (_position <= 2) ? Calendar.HOUR : (_position >= 3 && _position <=5) ? Calendar.MINUTE : Calendar.AM_PM;
		_currentCalendarField = _calendarField;
		if (_calendarField == Calendar.HOUR || 
				_calendarField == Calendar.MINUTE || 
				_calendarField == Calendar.AM_PM) {
			// The listeners are detached again so that switching the stepped field does not look
			// like a value change.
			ChangeListener[] stupidListeners = _timeModel.getChangeListeners();
			for (int i = 0; i<stupidListeners.length; i++) {
				_timeModel.removeChangeListener(stupidListeners[i]);				
			}
			_timeModel.setCalendarField(_calendarField);
			for (int i = 0; i<stupidListeners.length; i++) {
				_timeModel.addChangeListener(stupidListeners[i]);				
			}
		}
		// _position can exceed the text length, and the resulting IllegalArgumentException is
		// ignored, leaving the caret where it was.
		try {
			_timeField.setCaretPosition(_position);
		} catch (IllegalArgumentException e) {
		
		}
	}

	/** Compare one time version to another	 */
	protected boolean compareTime(String time1, String time2) {
		// Both strings must parse in the short US format. If either fails, the result is false,
		// which makes insertUpdate try setTime.
		Calendar now = Calendar.getInstance(Locale.US);
		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
		Date date1;
		Date date2;
		try {
			date1 = timeFormat.parse(time1);
			date2 = timeFormat.parse(time2);
			if (date1.equals(date2))
				return true;
			else
				return false;
		} catch (ParseException e) {
			return false;
		}
	}
	
}
