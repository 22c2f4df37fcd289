/*
 * Provides an abstract panel that pairs a JList with a row of action buttons, some of which are
 * usable only while a list item is selected. Each constructor creates the list over a
 * SortedListModel that also serves as its selection model. It then records which button indices
 * depend on a selection and calls the subclass's initialize. createButtons, available to
 * subclasses, wires the listeners that keep those buttons in step with the list's selection and
 * contents. It also binds Enter, Delete and double-click to the done, remove and edit actions,
 * where an index of -1 means the action is absent.
 */
package com.dranotia.util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class ListPanel extends JPanel
{
	JList _list;
	JButton[] _buttons;
	/**
	 * Indices into _buttons of the buttons that need a selection; they are disabled whenever the
	 * list has no selection.
	 */
	int[] _selected;

	public void enableButton(int index, boolean enable)
	{
		// A button can only become enabled while the panel itself is enabled.
		_buttons[index].setEnabled(isEnabled() && enable);
	}

	public JButton getButton(int index)
	{
		return (_buttons[index]);
	}

	public JList getList()
	{
		return (_list);
	}

	public ListModel getModel()
	{
		return (_list.getModel());
	}

	@Override
	public void setBackground(Color color)
	{
		super.setBackground(color);

		// Only direct children are recoloured, not their descendants.
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setBackground(color);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		_list.setEnabled(enabled);

		for (int i = 0; i < _buttons.length; i++)
			_buttons[i].setEnabled(enabled);

		// Enabling turns every button on first, so the selection-dependent ones must be turned off
		// again if nothing is selected.
		if (enabled && (_list.getSelectedIndices().length == 0))
			for (int i = 0; i < _selected.length; i++)
				_buttons[_selected[i]].setEnabled(false);
	}

	public void setModel(ListModel model)
	{
 		_list.setModel(model);
	}

	public void setSelectionModel(ListSelectionModel selectionModel)
	{
		_list.setSelectionModel(selectionModel);
	}

	protected abstract void initialize(
		String title,
		String[] buttonTexts,
		ActionListener[] buttonListeners,
		int doneIndex,
		int editIndex,
		int removeIndex,
		String sortBy
	);

	/**
	 * Requires buttonListeners to be at least as long as buttonTexts, and every index in
	 * _selected, plus doneIndex, editIndex and removeIndex when not -1, to address a created
	 * button.
	 */
	protected void createButtons(
		String[] buttonTexts,
		ActionListener[] buttonListeners,
		int doneIndex,
		int editIndex,
		int removeIndex
	)
	{
		// Create buttons' labels & listeners.

		_buttons = new JButton[buttonTexts.length];

		int i;

		for (i = 0; i < _buttons.length; i++)
		{
			_buttons[i] = new JButton(buttonTexts[i]);
			_buttons[i].addActionListener(buttonListeners[i]);
		}

		// Disable some buttons.

		for (i = 0; i < _selected.length; i++)
			_buttons[_selected[i]].setEnabled(false);

		// Add handler to enabled buttons that need it when an item in the List
		// is selected.

		_list.addListSelectionListener(new ListSelectionListener(){
			private final void init(ListPanel panel)
			{
			}
			// Enables the selection-dependent buttons exactly when the list has a selection.
			public void valueChanged(ListSelectionEvent e)
			{
				for (int i = 0; i < _selected.length; i++)
					_buttons[_selected[i]].setEnabled(
						!_list.isSelectionEmpty()
					);
			}
			{
				init(ListPanel.this);
			}
		});

		// Add handler to enabled buttons that need it when the list of items
		// in the List is changed.

		_list.getModel().addListDataListener(new ListDataListener(){
			private final void init(ListPanel panel)
			{
			}
			// All three data events rerun the same check as the selection listener.
			public void contentsChanged(ListDataEvent e)
			{
				for (int i = 0; i < _selected.length; i++)
					_buttons[_selected[i]].setEnabled(
						!_list.isSelectionEmpty()
					);
			}

			public void intervalAdded(ListDataEvent e)
			{
				contentsChanged(e);
			}

			public void intervalRemoved(ListDataEvent e)
			{
				contentsChanged(e);
			}
			{
				init(ListPanel.this);
			}
		});

		// If there is a "Done" button, it is triggered when the enter key
		// is released.

		if (doneIndex != -1)
			registerKeyboardAction(
				buttonListeners[doneIndex],
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
			);

		// A double-click calls the edit listener directly, with an event whose source is this
		// panel and whose command is the Edit button's.
		if (editIndex != -1)
			_list.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
						buttonListeners[editIndex].actionPerformed(
							new ActionEvent(
								ListPanel.this,
								ActionEvent.ACTION_PERFORMED,
								_buttons[editIndex].getActionCommand()
							)
						);
					}
				});

		if (removeIndex != -1)
		{
			// After a removal the selection may be empty, so the selection-dependent buttons are
			// checked again.
			_buttons[removeIndex].addActionListener(new ActionListener(){
				private final void init(ListPanel panel)
				{
				}
				public void actionPerformed(ActionEvent e)
				{
					for (int i = 0; i < _selected.length; i++)
						_buttons[_selected[i]].setEnabled(
							!_list.isSelectionEmpty()
						);
					}
					{
						init(ListPanel.this);
					}
				});

			// Releasing Delete while focus is inside the panel runs the remove action only if its
			// button is enabled, so the key follows the same rules as the button.
			registerKeyboardAction(new ActionListener(){
				private final void init(ListPanel panel)
				{
				}
				public void actionPerformed(ActionEvent e)
				{
					if (_buttons[removeIndex].isEnabled())
						buttonListeners[removeIndex].
							actionPerformed(e);
					}
					{
						init(ListPanel.this);
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
			);
		}
	}

	public ListPanel(
		String title,
		String[] buttonTexts,
		ActionListener[] buttonListeners,
		int[] disabledButtons,
		int doneIndex,
		int editIndex,
		int removeIndex
	)
	{
		_list = new JList(new SortedListModel());

		_selected = disabledButtons;

		// The cast needs the SortedListModel to also implement ListSelectionModel; one object then
		// holds both the items and the selection.
		_list.setSelectionModel((ListSelectionModel)_list.getModel());

		// initialize is called from this constructor, so it runs before any subclass field
		// initializers or subclass constructor body.
		initialize(
			title,
			buttonTexts,
			buttonListeners,
			doneIndex,
			editIndex,
			removeIndex,
			null
		);
	}

	public ListPanel(
		String title,
		String[] buttonTexts,
		ActionListener[] buttonListeners,
		int[] disabledButtons,
		int doneIndex,
		int editIndex,
		int removeIndex,
		String tooltip
	)
	{
		_list = new JList(new SortedListModel());

		_selected = disabledButtons;

		_list.setSelectionModel((ListSelectionModel)_list.getModel());

		// The tooltip is passed as initialize's sortBy argument.
		initialize(
			title,
			buttonTexts,
			buttonListeners,
			doneIndex,
			editIndex,
			removeIndex,
			tooltip
		);
	}

	public ListPanel(
		String title,
		ActionListener doneListener,
		ActionListener newListener,
		ActionListener copyListener,
		ActionListener editListener,
		ActionListener removeListener
	)
	{
		_list = new JList(new SortedListModel());

		// Button labels come from the "Label" resource under the keys Done, New, Copy, Edit and
		// Remove.
		LabelResource localizer =
			LabelResourceManager.getLabelResource("Label");

		// Counts the buttons and how many of them need a selection: Copy, Edit and Remove do,
		// while Done and New do not.
		int nButtons = 0;
		int nSelectedButtons = 0;

		if (doneListener != null)
			nButtons++;

		if (newListener != null)
			nButtons++;

		if (copyListener != null)
		{
			nButtons++;
			nSelectedButtons++;
		}

		if (editListener != null)
		{
			nButtons++;
			nSelectedButtons++;
		}

		if (removeListener != null)
		{
			nButtons++;
			nSelectedButtons++;
		}

		String[] buttonText = new String[nButtons];
		ActionListener[] buttonListeners = new ActionListener[nButtons];
		int[] disabledButtons = new int[nSelectedButtons];

		int buttonIndex = 0;
		int disabledIndex = 0;
		int doneIndex = -1;
		int editIndex = -1;
		int removeIndex = -1;

		// Buttons take the fixed order Done, New, Copy, Edit, Remove, and any null listener is
		// skipped. With only done, edit and remove listeners, the buttons are Done, Edit and
		// Remove, so doneIndex is 0, editIndex 1, removeIndex 2 and disabledButtons is {1, 2}.
		if (doneListener != null)
		{
			buttonText[buttonIndex] = localizer.getString("Done");
			buttonListeners[buttonIndex] = doneListener;
			doneIndex = buttonIndex++;
		}

		if (newListener != null)
		{
			buttonText[buttonIndex] = localizer.getString("New");
			buttonListeners[buttonIndex++] = newListener;
		}

		if (copyListener != null)
		{
			buttonText[buttonIndex] = localizer.getString("Copy");
			buttonListeners[buttonIndex] = copyListener;
			disabledButtons[disabledIndex++] = buttonIndex++;
		}

		if (editListener != null)
		{
			buttonText[buttonIndex] = localizer.getString("Edit");
			buttonListeners[buttonIndex] = editListener;
			disabledButtons[disabledIndex++] = buttonIndex;
			editIndex = buttonIndex++;
		}

		if (removeListener != null)
		{
			buttonText[buttonIndex] = localizer.getString("Remove");
			buttonListeners[buttonIndex] = removeListener;
			disabledButtons[disabledIndex++] = buttonIndex;
			removeIndex = buttonIndex++;
		}

		_selected = disabledButtons;

		_list.setSelectionModel((ListSelectionModel)_list.getModel());

		initialize(
			title,
			buttonText,
			buttonListeners,
			doneIndex,
			editIndex,
			removeIndex,
			null
		);
	}
}
