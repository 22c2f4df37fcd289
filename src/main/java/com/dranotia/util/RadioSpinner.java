/*
 * Lays out a column of radio buttons, one per choice string, then a last row that pairs an
 * untitled radio button with a Spinner. All the buttons share one ButtonGroup, so at most one row
 * is chosen at a time. The spinner is enabled only while its own button is selected: clicking a
 * choice button disables it, and clicking the spinner's button enables it. Action events from
 * every button and from the spinner are re-sent to this panel's listeners with the panel as
 * source. Colour, font, enabled state and tooltip set on the panel are copied onto every button
 * and the spinner.
 */
package com.dranotia.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.accessibility.AccessibleContext;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioSpinner extends JPanel implements ActionListener
{
	Spinner					_spinner;
	/**
	 * Holds the choice buttons in the order they were given, and after initialize() the spinner's
	 * button as the last element; loops that stop at size() - 1 depend on this to skip the
	 * spinner's button.
	 */
	LinkedList				_radioButtons = new LinkedList();
	/**
	 * Listeners that receive the re-sent events from actionPerformed, in the order they were
	 * added; adding the same listener twice makes it receive each event twice.
	 */
	LinkedList				_listeners = new LinkedList();

	AccessibleContext 		_accessibleContext = null;
	/**
	 * Naming the panel also names its parts from that name; for example the name "Size" with a
	 * choice "Small" gives the spinner "Size-Spinner", that button "Size-Small" and the spinner's
	 * button "Size-SpinnerRadioButton".
	 */
	protected static class AccessibleRadioSpinner extends JPanel.AccessibleJPanel
	{
		private final RadioSpinner radioSpinner;
		public void setAccessibleName(String name)
		{
			super.setAccessibleName(name);
			
			this.radioSpinner._spinner.getAccessibleContext().setAccessibleName(new StringBuffer().append(name).append("-Spinner").toString());
			for (int i = 0; i < this.radioSpinner._radioButtons.size() - 1; i++)
			{
				JRadioButton button = (JRadioButton)this.radioSpinner._radioButtons.get(i);
				button.getAccessibleContext().setAccessibleName(new StringBuffer().append(name).append("-").append(button.getText()).toString());
			}
			((JRadioButton)this.radioSpinner._radioButtons.getLast()).getAccessibleContext().setAccessibleName(new StringBuffer().append(name).append("-SpinnerRadioButton").toString());
		}
		AccessibleRadioSpinner(RadioSpinner spinner)
		{
			// AccessibleJPanel is an inner class of JPanel, so its constructor must be called on
			// an enclosing JPanel instance, here the panel being described.
			spinner.super();
			this.radioSpinner = spinner;
		}
	}

	RadioSpinnerButtonGroup _group;

	/*
	 *  RadioSpinnerButtonGroup overrides clearSelection to deselect through
	 *  ButtonGroup's own clearSelection.
	 */
	static class RadioSpinnerButtonGroup extends ButtonGroup
	{
		private final RadioSpinner radioSpinner;
		public void clearSelection()
		{
			super.clearSelection();
		}
		RadioSpinnerButtonGroup(RadioSpinner spinner)
		{
			this.radioSpinner = spinner;
		}
	}

	/**
	 * Builds a new event with the same id and command but this panel as source, so listeners see
	 * the RadioSpinner rather than the inner button or spinner that fired.
	 */
	public void actionPerformed(ActionEvent e)
	{
		ActionEvent newEvent = new ActionEvent(this, e.getID(), e.getActionCommand());

		Iterator listenerIter = _listeners.iterator();

		while (listenerIter.hasNext())
		{
			ActionListener listener = (ActionListener) listenerIter.next();
			listener.actionPerformed(newEvent);
		}
	}

	public void addActionListener(ActionListener listener)
	{
		_listeners.add(listener);
	}

	/**
	 * Once no button is selected the spinner's button is not selected either, so the spinner is
	 * disabled to keep its enabled state matched to that button.
	 */
	public void clearSelection()
	{
		_group.clearSelection();
		_spinner.setEnabled(false);
	}

	/**
	 * Created on first request and cached, so every caller gets the same context and a name set on
	 * it stays in place.
	 */
	public AccessibleContext getAccessibleContext()
	{
		if (_accessibleContext == null)
		{
			_accessibleContext = new AccessibleRadioSpinner(this);
		}

		return _accessibleContext;
	}

	/**
	 * Returns the text of the first selected choice button; it returns null when nothing is
	 * selected and also when the spinner's button is selected, because the loop stops before the
	 * last element.
	 */
	public String getSelectedChoice()
	{
		for (int i = 0; i < _radioButtons.size() - 1; i++)
		{
			JRadioButton button = (JRadioButton) _radioButtons.get(i);
			if (button.isSelected())
				return button.getText();
		}

		return null;
	}

	public int getSpinnerValue()
	{
		return _spinner.getValue();
	}

	public boolean isSelectionMade()
	{
		boolean button_selection_made = false;

		// The last radio button belongs to the spinner; if it is selected, a
		// selection only counts once the spinner has had a value set.
		if (((JRadioButton) _radioButtons.getLast()).isSelected())
			return _spinner.isValueSet();
		else // if we're here, the last radio button[spinner] isn't selected
		{
			// has one of the other radio buttons been selected
			for (int i = 0; i < _radioButtons.size() - 1 && !button_selection_made; i++)
				button_selection_made = ((JRadioButton) _radioButtons.get(i)).isSelected();

			// true if any of the other radio buttons is selected
			return button_selection_made;
		}
	}

	public boolean isSpinnerChosen()
	{
		return ((JRadioButton) _radioButtons.getLast()).isSelected();
	}

	public void removeActionListener(ActionListener listener)
	{
		_listeners.remove(listener);
	}

	public void setBackground(Color bgColor)
	{
		super.setBackground(bgColor);
		try
		{ // incase they set the color before we're done setting it up in
			// initialize()
			Iterator jradioButtonIter = _radioButtons.iterator();
			while (jradioButtonIter.hasNext())
			{
				JRadioButton button = (JRadioButton) jradioButtonIter.next();
				button.setBackground(bgColor);
			}

			_spinner.setBackground(bgColor);
		}
		catch (NullPointerException e)
		{ // ignore null pointer
		}
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		try
		{ // incase they set the enabled before we're done setting it up in
			// initialize()
			Iterator jradioButtonIter = _radioButtons.iterator();
			while (jradioButtonIter.hasNext())
			{
				JRadioButton button = (JRadioButton) jradioButtonIter.next();
				button.setEnabled(enabled);
			}

			_spinner.setEnabled(enabled && ((JRadioButton) _radioButtons.getLast()).isSelected()); // enabled if the last radio button is selected
		}
		catch (NullPointerException e)
		{ // ignore null pointer
		}
	}

	public void setForeground(Color fgColor)
	{
		super.setForeground(fgColor);
		try
		{ // incase they set the color before we're done setting it up in
			// initialize()
			Iterator jradioButtonIter = _radioButtons.iterator();
			while (jradioButtonIter.hasNext())
			{
				JRadioButton button = (JRadioButton) jradioButtonIter.next();
				button.setForeground(fgColor);
			}

			_spinner.setForeground(fgColor);
		}
		catch (NullPointerException e)
		{ // ignore null pointer
		}
	}

	public void setFont(Font font)
	{
		super.setFont(font);
		try
		{
			// incase they set the font before we've done it up in initialize()
			Iterator jradioButtonIter = _radioButtons.iterator();
			while (jradioButtonIter.hasNext())
			{
				JRadioButton button = (JRadioButton) jradioButtonIter.next();
				button.setFont(font);
			}

			_spinner.setFont(font);
		}
		catch (NullPointerException e)
		{ // ignore null pointer
		}
	}

	/**
	 * Selects the first choice whose text equals the argument; with no match nothing changes.
	 * setSelected fires no action event, so the listeners added in initialize() do not run and the
	 * spinner's enabled state is left as it was.
	 */
	public void setSelectedChoice(String text)
	{
		for (int i = 0; i < _radioButtons.size() - 1; i++)
		{
			JRadioButton button = (JRadioButton) _radioButtons.get(i);
			if (button.getText().equals(text))
			{
				button.setSelected(true);
				break;
			}
		}
	}

	/**
	 * Because setSelected fires no action event, the spinner is enabled here directly rather than
	 * by the listener on its button.
	 */
	public void setSpinnerValue(int value)
	{
		((JRadioButton) _radioButtons.getLast()).setSelected(true); // select
		// spinners
		// radio button
		_spinner.setEnabled(true);
		_spinner.setValue(value);
	}

	public void setToolTipText(String text)
	{
		super.setToolTipText(text);
		Iterator jradioButtonIter = _radioButtons.iterator();
		while (jradioButtonIter.hasNext())
		{
			JRadioButton button = (JRadioButton) jradioButtonIter.next();
			button.setToolTipText(text);
		}

		_spinner.setToolTipText(text);
	}

	/**
	 * Must run after _group is set and after _radioButtons holds the choice buttons, since it adds
	 * each of them to the group and the layout before appending the spinner's button.
	 */
	private void initialize(int minval, int maxval, int defval)
	{
		this.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridwidth = 2;
		c.weightx = 1;
		c.weighty = 0;

		Iterator iter = _radioButtons.iterator();
		c.gridy = 0;
		while (iter.hasNext())
		{
			JRadioButton button = (JRadioButton) iter.next();
			button.setBorder(null);
			button.addActionListener(this);

			// Runs on every click of a choice button, keeping the spinner disabled while a plain
			// choice is chosen.
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					_spinner.setEnabled(false);
				}
			});

			_group.add(button);
			super.add(button, c);
			c.gridy++;
		}

		_spinner = new Spinner(minval, maxval);

		// This button has no text, so setSelectedChoice and getSelectedChoice cannot match it by
		// label.
		JRadioButton button = new JRadioButton();

		button.addActionListener(this);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				_spinner.setEnabled(true);
			}
		});

		// Appended after the loop, so it becomes the last element that the rest of the class
		// treats as the spinner's button.
		_radioButtons.add(button);
		_group.add(button);

		_spinner.setValue(defval);
		// Starts disabled because no button is selected yet; it is enabled only through its button
		// or through setSpinnerValue.
		_spinner.setEnabled(false);
		_spinner.addActionListener(this);

		// The loop has already moved gridy one past the last choice row, so with three choices
		// (rows 0 to 2) the spinner row lands at gridy 4. That row splits into a fixed-width
		// button column and a stretching spinner column.
		c.gridy++;
		c.gridwidth = 1;
		c.weightx = 0;
		// Giving only the last row vertical weight makes it take any spare height, so with the
		// NORTHWEST anchor the rows stay packed at the top.
		c.weighty = 1;
		this.add(button, c);
		c.gridx++;
		c.weightx = 1;
		this.add(_spinner, c);
	}

	/**
	 * Each element of choices is cast to String. An empty collection leaves only the spinner row.
	 */
	public RadioSpinner(Collection choices, int minval, int maxval, int defval)
	{
		// The group has to exist before initialize() runs, because initialize() adds every button
		// to it.
		_group = new RadioSpinnerButtonGroup(this);

		Iterator iter = choices.iterator();

		while (iter.hasNext())
		{
			String choice = (String) iter.next();
			_radioButtons.add(new JRadioButton(choice));
		}

		this.initialize(minval, maxval, defval);
	}

	public RadioSpinner(String[] choices, int minval, int maxval, int defval)
	{
		_group = new RadioSpinnerButtonGroup(this);

		for (int i = 0; i < choices.length; i++)
		{
			_radioButtons.add(new JRadioButton(choices[i]));
		}

		this.initialize(minval, maxval, defval);
	}
}
