/*
 * Shows a four-column sortable table of user groups with a bold caption and a row of action
 * buttons, all backed by calls through the output conduit. initialize asks the conduit for the
 * accounts object, the total folder and task counts and each group's name, users, privileges and
 * folders, then adds one RowRenderer per group. It fills _groups with group name to group object,
 * which the selection listener uses to set _selected for the Edit and Remove buttons. refresh
 * posts initialize through the conduit, and Add is enabled only once a load finishes without a
 * conduit exception.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.ConvSortedTable;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MVWizard;
import com.dranotia.clientui.MethodAdapter;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableRenderer;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * A panel that contains a table with groups' data
 **/

public class GroupsTablePanel extends MVPanel implements MVEventListener
{
	// the columns
	static final int COLUMN_GROUP_NAME		= 0;
	/**
	 * Column indices match both the order of the header names in the constructor and the cases in
	 * RowRenderer.getValue, so all three must change together.
	 */
	static final int COLUMN_USERS			= 1;
	static final int COLUMN_PRIVILEGES		= 2;
	static final int COLUMN_DEVICE_ACCESS	= 3;

	// the buttons panel
	JPanel buttonPanel;

	// the buttons
	JButton			_addButton,
					_copyButton,
					_editButton,
					_removeButton,
					_viewButton;

	ConvSortedTable	_table;

	/**
	 * Set on every initialize from the GetAccounts rule and null before the first load; Remove and
	 * the wizard parameters both pass it on.
	 */
	String _accountsObjectName;

	// group name -> group object, and the selected group's object
	Hashtable _groups = new Hashtable();
	/**
	 * Holds the group's object string taken from _groups, not its display name, and is null while
	 * no row is selected.
	 */
	String _selected;

	/**
	 * Only the most recently opened wizard is kept.
	 */
	MVWizard wizard;

	/**
	 * Constructor
	 *
	 * @param conduit The conduit
	 **/
	public GroupsTablePanel(OutputConduit conduit)
	{
		super(conduit);

		setLayout(new BorderLayout(0,5));
		setBackground(Color.white);
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		_table = new ConvSortedTable(_conduit, "AccountsTablePanel", "");
		_table.getAccessibleContext().setAccessibleName("AccountsTablePanel");
		final SortedTableModel stm = (SortedTableModel)_table.getModel();
		_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		TableColumn tColumn;
		// One renderer instance is shared by every column.
		GroupCellRenderer groupRenderer = new GroupCellRenderer();
		String [] columnNames = {
			VisualProxy._labels.getString("GroupName"),
			VisualProxy._labels.getString("NumberOfAccounts"),
			VisualProxy._labels.getString("Privileges"),
			VisualProxy._labels.getString("DeviceAccess"),
		};

		// TableColumn(i) binds view column i to model index i, so header i must describe the value
		// RowRenderer returns for index i.
		for (int i=0; i<columnNames.length; i++)
		{
			tColumn = new TableColumn(i);
			tColumn.setHeaderValue(columnNames[i]);
			tColumn.setCellRenderer(groupRenderer);
			_table.addColumn(tColumn);
		}
		_table.updateTable();
		InnerScrollPane scrollPane = new InnerScrollPane(_table, true);
		scrollPane.setBorder(BorderFactory.createLineBorder(Color.black));
		scrollPane.getViewport().setBackground(Color.white);

		JLabel label = new JLabel(VisualProxy._labels.getString("Groups")+":");
		label.setFont(new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize()));
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		labelPanel.setBorder(BorderFactory.createEmptyBorder());
		labelPanel.setOpaque(false);
		labelPanel.add(label);
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		buttonPanel.setBackground(Color.white);
		_addButton = new JButton(VisualProxy._labels.getString("Add"));
		_addButton.addActionListener( 
			new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					onWizard("Add", "NewGroup");
				}
			}
		);
		// Stays disabled until initialize has loaded the groups successfully.
		_addButton.setEnabled(false);
		buttonPanel.add(_addButton);
		_copyButton = new JButton(VisualProxy._labels.getString("Copy"));
		_copyButton.addActionListener( 
			new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
				}
			}
		);
		_copyButton.setEnabled(false);
		buttonPanel.add(_copyButton);
		_editButton = new JButton(VisualProxy._labels.getString("Edit"));
		_editButton.addActionListener( 
			new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					// Passes the group's object string, not its name, as the wizard's
					// groupElement.
					onWizard("Edit", _selected);
				}
			}
		);
		_editButton.setEnabled(false);
		buttonPanel.add(_editButton);
		_removeButton = new JButton(VisualProxy._labels.getString("Remove"));
		_removeButton.addActionListener( 
			new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					// The selected group object goes in a one-element list, and refresh then
					// reloads the whole table.
					_conduit.callMethod(_accountsObjectName, "removeGroup", new ListElem().add(_selected), new MethodAdapter());
					refresh();
				}
			}
		);
		_removeButton.setEnabled(false);
		buttonPanel.add(_removeButton);
		_viewButton = new JButton(VisualProxy._labels.getString("View"));
		_viewButton.addActionListener( 
			new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
				}
			}
		);
		_viewButton.setEnabled(false);
		buttonPanel.add(_viewButton);

		// Edit and Remove act on the selected group
		_table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// getSelectedRow gives the lowest selected row or -1, so with several rows
				// selected only the first one counts.
				int row = _table.getSelectedRow();
				// The name shown in column 0 is looked up in _groups, so a name missing from the
				// map also leaves _selected null and both buttons disabled.
				_selected = row < 0 ? null : (String)_groups.get(_table.getValueAt(row, COLUMN_GROUP_NAME));
				_editButton.setEnabled(_selected != null);
				_removeButton.setEnabled(_selected != null);
			}
		});

		add(labelPanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Opens the group wizard for a new group ("NewGroup") or the given one, and rereads the table
	 * once it closes.
	 */
	void onWizard(String operation, String group)
	{
		// These pane settings travel nested under the "group" key of the wizard parameters.
		Hashtable paneParams = new Hashtable(3);
		paneParams.put("operation", operation);
		paneParams.put("accountsObject", _accountsObjectName);
		paneParams.put("groupElement", group);

		Hashtable wizParams = new Hashtable(2);
		wizParams.put("group", paneParams);
		wizParams.put("type", "group");
		// The panel count and starting pane index are passed as strings, not numbers.
		wizParams.put("numberOfPanels", "3");
		wizParams.put("paneNumber", "0");

		wizard = new MVWizard(GroupsTablePanel.this, _conduit, _conduit.requestVisualProxy("clientui.account.GroupsPane", wizParams));
		wizard.show();
		refresh();
	}

	public void refresh()
	{
		// initialize is handed to the conduit's post instead of being called directly.
		_conduit.post(new Runnable()
		{
			public void run() { initialize(); }
		});
	}

	public void initialize()
	{
		Element groupElement;
		MapElem privileges;
		ElementIterator eIter;
		ListElem taskEnumeration;
		RowRenderer renderer;
		String groupName,
			   users,
			   groupFolders,
			   folders,
			   groupPrivileges,
			   totalPrivileges;

		SortedTableModel stm = (SortedTableModel)_table.getModel();
		// Clearing the rows and the name map first keeps a reload from duplicating rows or keeping
		// deleted groups.
		stm.removeAllRenderers();
		_groups.clear();

		try
		{
			_accountsObjectName = _conduit.callRule("GetAccounts").stringValue();
			// The total folder count is the number of children returned by getFolders on the
			// object named by the GetFolders rule, stored as a decimal string for the "x of y"
			// text.
			folders = new Integer(_conduit.callMethod((_conduit.callRule("GetFolders")).stringValue(),
							"getFolders").getNumChildren()).toString();
			TaskEnumerator te = TaskEnumerator.getInstance(_conduit);
			// The privilege total is the number of known tasks, and the ids of those same tasks
			// are sent to getPrivileges so each group's count is measured against that total.
			totalPrivileges = new Integer(te.getTasks().size()).toString();
			Enumeration e = te.getTasks().elements();
			taskEnumeration = new ListElem();
			while ( e.hasMoreElements() ){
				taskEnumeration.add(((Task)e.nextElement()).getId());
			}

			eIter = (_conduit.callMethod(_accountsObjectName, "getGroups")).iterator();
			while (eIter.hasNext())
			{
				groupElement = eIter.next();
				groupName = _conduit.callMethod(groupElement.stringValue(), "getName").stringValue();
				// If two groups share a name, the later one replaces the earlier one in the map.
				_groups.put(groupName, groupElement.stringValue());
				users = new Integer(_conduit.callMethod(groupElement.stringValue(), 
							"getUsers").getNumChildren()).toString();
				privileges = (MapElem)_conduit.callMethod(groupElement.stringValue(), 
								"getPrivileges", taskEnumeration);
				groupPrivileges = new Integer(privileges.getNumChildren()).toString();
System.out.println(" Test "+groupPrivileges);
				groupFolders = new Integer(_conduit.callMethod(groupElement.stringValue(), 
								"getFolders").getNumChildren()).toString();
				// Argument order matters: the group's folder count comes before the total, then
				// the group's privilege count before its total.
				renderer = new RowRenderer(groupName, users, groupFolders, folders, groupPrivileges, totalPrivileges);
				stm.addRenderer(renderer);
			}
			// Reached only when every conduit call above returned without an exception.
			_addButton.setEnabled(true);
		}
		catch (OutputConduitException oce)
		{
			oce.printStackTrace();
			_groups.clear();
			// The map is emptied at once, while the table rows, including any added before the
			// failure, are removed later through invokeLater.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					stm.removeAllRenderers();
					_addButton.setEnabled(false);
				}
			});
		}
		// Add is enabled only when every conduit call succeeded; after a failure the table is
		// emptied and Add stays disabled.
	}

	public void shutDown()
	{
	}

	/**
	 * Supplies the fixed, read-only values for one table row, with the counts already formatted as
	 * text.
	 */
	class RowRenderer implements SortedTableRenderer
	{
		/**
		 * A "--" default shows only when the constructor leaves that field unset.
		 */
		String	_name = "--",
				_users = "--",
				_privileges = "--",
				_folders = "--";

		public Class getColumnClass(int columnIndex)
		{
			// A String value reports JLabel as its column class; any other value reports its own
			// class.
			return (getValue(columnIndex) instanceof String ? new JLabel().getClass() : getValue(columnIndex).getClass());
		}

		public Object getValue(int columnIndex)
		{
			switch (columnIndex)
			{
				case COLUMN_GROUP_NAME:
					return _name;
				case COLUMN_USERS:
					return _users;
				case COLUMN_PRIVILEGES:
					return _privileges;
				case COLUMN_DEVICE_ACCESS:
					return _folders;
			}
			// An index outside the four columns gives an empty cell.
			return "";
		}

		public boolean isEditable(int columnIndex)
		{
			// Cells are read-only, and setValue ignores whatever is written to it.
			return false;
		}

		public void setValue(int columnIndex, Object value)
		{
		}

		protected RowRenderer(String name, String users, String groupFolders, String folders, String privileges, String totalPrivileges)
		{
			_name = name;
			_users = users;
			// For example privileges "4" and totalPrivileges "12" give "4 of 12"; a blank
			// privileges string keeps "--".
			if (privileges.trim().length() > 0)
				_privileges = privileges + " of "+totalPrivileges;
			// For example groupFolders "2" and folders "5" give "2 of 5", while a blank
			// groupFolders shows the localized "None" label.
			if (groupFolders.trim().length() > 0)
				_folders = groupFolders + " of "+folders;
			else
				_folders = VisualProxy._labels.getString("None");
		}
	}

}
