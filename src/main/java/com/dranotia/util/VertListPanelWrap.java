/*
 * The parent's SortedListModel is replaced by a DefaultListModel and a default selection model, so
 * items keep the order they are added in. The title moves into a top row with a help button at its
 * right.
 */
package com.dranotia.util;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/** A VertListPanel over a plain DefaultListModel, with a help button (help map id) beside its title. */
public class VertListPanelWrap extends VertListPanel
{
	public VertListPanelWrap(String title, String[] labels, ActionListener[] listeners, int[] selectionButtons,
		int doubleClickButton, int enterButton, int deleteButton, String helpId)
	{
		super(title, labels, listeners, selectionButtons, doubleClickButton, enterButton, deleteButton);
		// The parent's selection listener is registered on the JList, not on the model, so button
		// enabling still follows the selection after these models are swapped.
		_list.setModel(new DefaultListModel());
		_list.setSelectionModel(new javax.swing.DefaultListSelectionModel());
		if (_title != null)
		{
			JPanel top = new JPanel(new BorderLayout());
			top.setOpaque(false);
			// Detaches the title from the panel's north slot so it can sit at the left of the new
			// top row.
			remove(_title);
			top.add(_title, BorderLayout.WEST);
			top.add(new ChicletHelpButton(_list, helpId), BorderLayout.EAST);
			add(top, BorderLayout.NORTH);
		}
	}

	public ListModel getModel()
	{
		return _list.getModel();
	}

	public void setModel(ListModel model)
	{
		_list.setModel(model);
	}

	public void setSelectionModel(ListSelectionModel model)
	{
		_list.setSelectionModel(model);
	}
}
