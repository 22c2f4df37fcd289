/*
 * Buttons are wired by index: labels, listeners and the three key indexes all refer to positions
 * in one button array. A selection listener keeps the selection-dependent buttons in step with
 * both the selection and the panel's enabled state. Double click, Enter and Delete become button
 * clicks only while the target button is enabled, so disabling a button also blocks its shortcuts.
 */
package com.dranotia.util;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * A titled list with a column of buttons at its right (button i runs listener i). The buttons
 * listed in selectionButtons are enabled only while an item is selected; doubleClickButton,
 * enterButton and deleteButton (-1 = none) name the button a double click, Enter or Delete in the
 * list presses. The list's model (and selection model) is a SortedListModel.
 */
public class VertListPanel extends JPanel
{
	JList _list;
	JButton[] _buttons;
	JLabel _title;

	public VertListPanel(String title, String[] labels, ActionListener[] listeners, final int[] selectionButtons,
		final int doubleClickButton, int enterButton, int deleteButton)
	{
		super(new BorderLayout(5, 5));
		SortedListModel model = new SortedListModel();
		_list = new JList(model);
		_list.setSelectionModel(model);
		if (title != null)
		{
			_title = new JLabel(title);
			_title.setLabelFor(_list);
			add(_title, BorderLayout.NORTH);
		}
		add(new JScrollPane(_list), BorderLayout.CENTER);

		JPanel buttons = new JPanel(new GridBagLayout());
		buttons.setOpaque(false);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		c.insets = new Insets(0, 0, 5, 0);
		// listeners must have at least as many entries as labels, or listeners[i] below throws
		// ArrayIndexOutOfBoundsException.
		_buttons = new JButton[labels.length];
		for (int i = 0; i < labels.length; i++)
		{
			_buttons[i] = new JButton(labels[i]);
			_buttons[i].addActionListener(listeners[i]);
			// Only the last button gets vertical weight; it absorbs the spare height below it, so
			// the column stays packed at the top.
			c.weighty = i == labels.length - 1 ? 1.0 : 0.0;
			buttons.add(_buttons[i], c);
		}
		add(buttons, BorderLayout.EAST);

		// isEnabled() is the panel's own state, so after setEnabled(false) a selection change
		// keeps these buttons disabled; setEnabled itself does not touch the buttons.
		_list.addListSelectionListener(e -> {
			for (int i = 0; i < selectionButtons.length; i++)
				_buttons[selectionButtons[i]].setEnabled(isEnabled() && !_list.isSelectionEmpty());
		});
		// Nothing is selected at construction, so the selection-dependent buttons start disabled.
		for (int i = 0; i < selectionButtons.length; i++)
			_buttons[selectionButtons[i]].setEnabled(false);
		if (doubleClickButton >= 0)
			_list.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					// A disabled button, such as a selection button while nothing is selected,
					// ignores the double click.
					if (e.getClickCount() == 2 && _buttons[doubleClickButton].isEnabled())
						_buttons[doubleClickButton].doClick();
				}
			});
		pressOnKey(enterButton, KeyEvent.VK_ENTER);
		pressOnKey(deleteButton, KeyEvent.VK_DELETE);
	}

	void pressOnKey(final int button, int key)
	{
		// A negative index leaves the key unbound; WHEN_FOCUSED limits the key to when the list
		// itself has focus.
		if (button >= 0)
			_list.registerKeyboardAction(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (_buttons[button].isEnabled())
						_buttons[button].doClick();
				}
			}, KeyStroke.getKeyStroke(key, 0), JComponent.WHEN_FOCUSED);
	}

	public JList getList()
	{
		return _list;
	}

	public JButton getButton(int index)
	{
		return _buttons[index];
	}

	public void enableButton(int index, boolean enabled)
	{
		_buttons[index].setEnabled(enabled);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		_list.setEnabled(enabled);
		// _title is null when the panel was built without a title.
		if (_title != null)
			_title.setEnabled(enabled);
	}
}
