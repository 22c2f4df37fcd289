/*
 * Turns JList selection into independent check boxes: a replaced selection model makes one-index
 * selections toggle, and a shared renderer draws each item as a box that mirrors its selected
 * state.
 */
package com.dranotia.util;

import java.awt.Component;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/** A list drawn as check boxes: an item is checked while it is selected, and a click toggles only that item. */
public class CheckBoxList extends JList
{
	public CheckBoxList(ListModel model)
	{
		super(model);
		setSelectionModel(new DefaultListSelectionModel()
		{
			public void setSelectionInterval(int index0, int index1)
			{
				// A single index toggles: a selected one is removed and any other is added, so
				// earlier choices stay; an interval of several indexes is only added.
				if (index0 == index1 && isSelectedIndex(index0))
					super.removeSelectionInterval(index0, index1);
				else
					super.addSelectionInterval(index0, index1);
			}
		});
		getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setCellRenderer(new ListCellRenderer()
		{
			// One box paints every cell, so each call resets all of its state.
			JCheckBox _box = new JCheckBox();

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus)
			{
				_box.setText(String.valueOf(value));
				_box.setSelected(selected);
				_box.setEnabled(list.isEnabled());
				_box.setBackground(list.getBackground());
				_box.setForeground(list.getForeground());
				return _box;
			}
		});
	}
}
