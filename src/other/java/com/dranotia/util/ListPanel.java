package com.dranotia.util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Base class for common functionality of various list panels
 */
public abstract class ListPanel extends JPanel {

	/**
	 * The sorted model is also used as the selection model in every constructor, so it must
	 * implement ListSelectionModel.
	 */
	MVPList _list = new MVPList(new SortedListModel());
	MVPButton[] _buttons;
	/**
	 * These are the indexes of buttons that need a list selection, such as Copy, Edit and Remove.
	 * They stay disabled while nothing is selected.
	 */
	int[] _selected;

	/**
	 * enable or disable the given button
	 *
	 * @param-in button index
	 * @param-in boolean determines if button is to be enabled or disabled
	 */
	public void enableButton(int ibutton, boolean bEnable) {

		// A button can only be enabled while the panel itself is enabled.
		_buttons[ibutton].setEnabled(isEnabled() && bEnable);
	}

	/**
	 * get a reference to the requested buton
	 *
	 * @param index
	 * @return reference to the requested button
	 */
	public MVPButton getButton(int ibutton) {

		return _buttons[ibutton];
	}

	/**
	 * get a reference to the list in this panel
	 *
	 * @return reference to the list in this panel
	 */
	public JList getList() {

		return _list;
	}

	/**
	 * get a reference to the model for this panel
	 *
	 * @return reference to the model for this panel
	 */
	public ListModel getModel() {

		return _list.getModel();
	}

	/**
	 * Sets the background color of this component and all components within 
	 * this component.
	 *
	 * @parm Color to be set
	 */
    public void setBackground(Color background) {

        super.setBackground(background);

        for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setBackground(background);
    }

	/**
	 * Sets the enabled state of the panel, its list and its buttons. Buttons
	 * that need a selection stay disabled while nothing is selected.
	 *
	 * @param boolean value used to enable or disable the panel.
	 */
	public void setEnabled(boolean enabled) {

		super.setEnabled(enabled);

		_list.setEnabled(enabled);
		for (int i = 0; i < _buttons.length; i++)
			_buttons[i].setEnabled(enabled);

		// Re-enabling the panel re-applies the selection rule, so selection-dependent buttons do
		// not become active with an empty selection.
		if (enabled && (_list.getSelectedIndices().length == 0))
			for (int i = 0; i < _selected.length; i++)
				_buttons[_selected[i]].setEnabled(false);
	}

	/**
	 * set the model for this panel's list
	 *
	 * @param new model
	 */
	public void setModel(ListModel newModel) {

		// The data listener from createButtons stays on the old model, so button state no longer
		// follows data changes in a replacement model.
		_list.setModel(newModel);
	}

	/**
	 * set the selection model for this panel's list
	 *
	 * @param new selection model
	 */
	public void setSelectionModel(ListSelectionModel newModel) {

		_list.setSelectionModel(newModel);
	}

	/**
	 * create the button area of the panel
	 *
	 * @param-in array of button labels
	 * @param-in array of ActionListeners, one for each button
	 */
	protected void createButtons(String[] labels, ActionListener[] alisten, int ldone, int ledit, int ldel) {
		// labels and alisten must be the same length. Every index in _selected, and ledit and ldel
		// when they are not -1, must be a valid button index.
		_buttons = new MVPButton[labels.length];
		for (int i = 0; i < _buttons.length; i++) {
			_buttons[i] = new MVPButton(labels[i]);
			_buttons[i].addActionListener(alisten[i]);
		}
	
		for (int i = 0; i < _selected.length; i++)
			_buttons[_selected[i]].setEnabled(false);

		_list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				for (int i = 0; i < _selected.length; i++)
					_buttons[_selected[i]].setEnabled(!_list.isSelectionEmpty());
			}
		});

		// Button state is also recomputed when the data changes, because removing items can clear
		// the selection without a separate selection event.
		_list.getModel().addListDataListener(new ListDataListener() {
			public void contentsChanged(ListDataEvent e) {
				for (int i = 0; i < _selected.length; i++)
					_buttons[_selected[i]].setEnabled(!_list.isSelectionEmpty());
			}
			public void intervalAdded(ListDataEvent e) {
				contentsChanged(e);
			}
			public void intervalRemoved(ListDataEvent e) {
				contentsChanged(e);
			}
		});

		if (ledit != -1) {
			_list.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// A double-click runs the Edit listener with an empty action command.
					if (e.getClickCount() == 2) {
						ActionEvent ae = new ActionEvent(e.getSource(), 0, "");
						alisten[ledit].actionPerformed(ae);
					}
				}
			});
		}

		if (ldel != -1) {
			// This is added after the caller's listener, so it runs after the removal and reflects
			// the selection left behind.
			_buttons[ldel].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < _selected.length; i++)
					_buttons[_selected[i]].setEnabled(!_list.isSelectionEmpty());
				}
			});

			// The Delete key calls the remove listener directly; it does not click the button, so
			// it works even when the button is disabled.
			_list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0), "delete");
			_list.getActionMap().put("delete", new AbstractAction("delete") {
			   public void actionPerformed(ActionEvent e) {
                  ActionEvent ae = new ActionEvent(_list, 0, "");
					alisten[ldel].actionPerformed(ae);
			   }});
		}
	}

	/**
	 * initializes the panel
	 *
	 * @param-in String of the border title
	 * @param-in array of button labels
	 * @param-in array of ActionListeners
	 * @param-in indices for Done, Edit, and delete buttons
	 * @param-in optional list subtitle
	 */
	protected abstract void initialize(String title, String[] labels, ActionListener[] alisten, int ldone, int ledit, int ldel, String subtitle);

	/**
	 * Constructor - Create a new ListPanel object with the passed in
	 * Title, buttons and ActionListener.
	 *
	 * @param-in String of the border title
	 * @param-in array of button labels
	 * @param-in array of ActionListeners
	 */
	public ListPanel(String title, String[] labels, ActionListener[] alisten, int[] selected, int ldone, int ledit, int ldel) {

		// _selected must be set before initialize, because createButtons reads it.
		_selected = selected;

		_list.setSelectionModel((ListSelectionModel)_list.getModel());

		// initialize is called from the constructor, so subclass field initializers have not run
		// yet when it executes.
		initialize(title, labels, alisten, ldone, ledit, ldel, null);
	}

	public ListPanel(String title, String[] labels, ActionListener[] alisten, int[] selected, int ldone, int ledit, int ldel, String subtitle) {

		_selected = selected;

		_list.setSelectionModel((ListSelectionModel)_list.getModel());

		initialize(title, labels, alisten, ldone, ledit, ldel, subtitle);
	}

	/**
	 * Constructor - Create a new ListPanel object with the passed in
	 * Title and ActionListeners.  If a null listener value is passed in,
	 * that button will be skipped in the button area.  This constructor
	 * will construct the button arrays and call the commond
	 * initialize method.
	 *
	 * @param-in String of the border title
	 * @param-in done button ActionListener
	 * @param-in new button ActionListener
	 * @param-in copy button ActionListener
	 * @param-in edit button ActionListener
	 * @param-in delete button ActionListener
	 */
	public ListPanel(String title, ActionListener ldone, ActionListener lnew, ActionListener lcopy, ActionListener ledit, ActionListener ldel) {

		// Only buttons with a non-null listener are created, in the order Done, New, Copy, Edit,
		// Remove. For example, done, edit and del alone give indexes 0, 1 and 2, with _selected
		// {1, 2}.
		int numbuttons = 0;
		int numselected = 0;

		if (ldone != null)
			numbuttons++;

		if (lnew != null)
			numbuttons++;

		if (lcopy != null) {
			numbuttons ++;
			numselected ++;
		}

		if (ledit != null) {
			numbuttons ++;
			numselected ++;
		}

		if (ldel != null) {
			numbuttons ++;
			numselected ++;
		}

		String[] labels = new String[numbuttons];
		ActionListener[] alisten = new ActionListener[numbuttons];

		_selected = new int[numselected];

		int i = 0;
		int i_selected = 0;

		// Index -1 means there is no such button, which turns off the double-click handler and the
		// Delete-key handler.
		int idone = -1;
		int iedit = -1;
		int idel = -1;


		if (ldone != null) {
			labels[i] = "Done";
			alisten[i] = ldone;
			idone = i;
			i ++;
		}

		if (lnew != null) {
			labels[i] = "New";
			alisten[i] = lnew;
			i ++;
		}

		if (lcopy != null) {
			labels[i] = "Copy";
			alisten[i] = lcopy;
			_selected[i_selected] = i;
			i ++;
			i_selected ++;
		}

		if (ledit != null) {
			labels[i] = "Edit";
			alisten[i] = ledit;
			_selected[i_selected] = i;
			iedit = i;
			i ++;
			i_selected ++;
		}

		if (ldel != null) {
			labels[i] = "Remove";
			alisten[i] = ldel;
			_selected[i_selected] = i;
			idel = i;
			i ++;
			i_selected ++;
		}

		_list.setSelectionModel((ListSelectionModel)_list.getModel());

		initialize(title, labels, alisten, idone, iedit, idel, null);
	}
}
