/*
 * Shows account groups in a sortable four-column table (name, account count, privilege count,
 * folder count) with Add, Copy, Edit, Remove and View buttons. initialize asks the conduit for the
 * accounts object and each group's details, and builds one RowRenderer per group. It also fills
 * _mapNametoElement, mapping each name to its group element. When the table is clicked, that map
 * turns the selected rows into group ids stored by setSelectedElement, and the button handlers
 * read those ids. Add and Edit open an MVWizard on a GroupsPane proxy, and closing the wizard
 * reruns initialize on the Swing event thread. Registered GroupsListeners are notified through
 * refreshAccounts after Add, Edit, Copy and a confirmed Remove.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.AddObserverAdapter;
import com.dranotia.clientui.ConvSortedTable;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVDialog;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MVWizard;
import com.dranotia.clientui.MVWizardListener;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.MVPButton;
import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableRenderer;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class GroupsTablePanel
extends MVPanel
implements MVEventListener, EventListener, MVWizardListener
{


        /**
         * Holds the four display strings of one table row. getValue maps column 0 to the name, 1
         * to users, 2 to privileges and 3 to folders, and any other index gives "".
         */
        class RowRenderer
                implements SortedTableRenderer
        {

            public void setValue(int i, Object obj)
            {
            }

            public Class getColumnClass(int col)
            {
                // A String value reports JLabel's class instead of String; any other value reports
                // its own class.
                Object o = getValue(col) instanceof String ? new JLabel() : getValue(col);
                return o.getClass();
            }

            public Object getValue(int i)
            {
                switch(i)
                {
                default:
                    return "";

                case 0: // '\0'
                    return _name;

                case 1: // '\001'
                    return _users;

                case 2: // '\002'
                    return _privileges;

                case 3: // '\003'
                    return _folders;
                }
            }

            public boolean isEditable(int i)
            {
                return false;
            }

	    /**
	     * A blank privileges string leaves the "--" default, while a blank folders string becomes
	     * the "None" label. Otherwise the count is put into the "XOfAll" pattern. initialize
	     * always passes Integer.toString results, so both are formatted; for example, folders "4"
	     * becomes XOfAll with 4 substituted.
	     */
	    protected RowRenderer(String name, String users, String folders, String privileges )
                {
                _name = name;
                _users = users;
                if(privileges.trim().length() > 0)
	                _privileges = MessageFormat.format(VisualProxy._labels.getString("XOfAll"), new String[] { privileges });
                if(folders.trim().length() > 0)
                    _folders = MessageFormat.format(VisualProxy._labels.getString("XOfAll"), new String[] { folders });
                else
                    _folders = VisualProxy._labels.getString("None");
                }

            String _name = "--";
            String _users = "--";
            String _privileges = "--";
            String _folders = "--";
        }


    static final String POPUP_MENU_PROVIDER_KEY = "";
    /**
     * These indexes match both the cases in RowRenderer.getValue and the order in which the
     * constructor adds the columns.
     */
    static final int COLUMN_GROUP_NAME = 0;
    static final int COLUMN_USERS = 1;
    static final int COLUMN_PRIVILEGES = 2;
    static final int COLUMN_DEVICE_ACCESS = 3;
    JPanel buttonPanel;
    MVPButton _addButton;
    MVPButton _copyButton;
    MVPButton _editButton;
    MVPButton _removeButton;
    MVPButton _viewButton;
    ConvSortedTable _table;
    String _accountsObjectName;
    /**
     * Maps a group name to the group Element from getGroups, and is rebuilt on every initialize.
     * Two groups with the same name leave only the later element, so the lookups in Copy and
     * selection find only that one.
     */
    Hashtable _mapNametoElement;
    /**
     * Ids of the currently selected groups as Strings. They are set only by the mouse listener and
     * read by the Copy, Edit, Remove and View handlers.
     */
    Vector _elementVector;
    TaskEnumerator _task;
    MVWizard _wizard;
    MVDialog _dialog;
    /**
     * Passed to every wizard; it holds only a "color" entry, set in the constructor.
     */
    Hashtable _extraInfo;
    Vector _groupsListeners;



    public void initialize()
    {
		SortedTableModel model = (SortedTableModel)_table.getModel();
                // Existing renderers are removed first, so each refresh rebuilds the rows instead
                // of adding duplicates.
                model.removeAllRenderers();
	    _mapNametoElement = new Hashtable();
        try
	{
            // Every conduit call in this block is covered by the catches below. A failure part way
            // through keeps the rows already added, and Add is enabled only when every call
            // succeeded.
            _accountsObjectName = _conduit.callRule("GetAccounts").stringValue();
            _task = TaskEnumerator.getInstance(_conduit);
            // The ids of all known tasks are gathered into a ListElem and passed to getPrivileges.
            // The privilege count therefore counts the map's entries for those task ids.
            Vector vec = _task.getTasks();
            Enumeration enu = vec.elements();
            ListElem taskList = new ListElem();
            while( enu.hasMoreElements() ) taskList.add( ((Task)enu.nextElement()).getId() );
            Element groupsList = _conduit.callMethod(_accountsObjectName, "getGroups");
                ElementIterator iter = groupsList.iterator();
                while (iter.hasNext())
                {
                    Element e = iter.next();
                        String name = _conduit.callMethod(e.stringValue(), "getName").stringValue();

                        _mapNametoElement.put(name, e);
                        // The account count is the number of children in the getUsers result,
                        // turned into a decimal string.
                        String users = new Integer(_conduit.callMethod(e.stringValue(), "getUsers").getNumChildren()).toString();

                        MapElem privileges = (MapElem)_conduit.callMethod(e.stringValue(), "getPrivileges", taskList);
                        String priv = new Integer(privileges.getNumChildren()).toString();

                        String folders = new Integer(_conduit.callMethod(e.stringValue(), "getFolders").getNumChildren()).toString();

                        RowRenderer renderer = new RowRenderer(name, users, folders, priv);
			model.addRenderer(renderer);
                }
            _addButton.setEnabled(true);
	}

        catch (RuleException ex)
	{
            System.out.println(" Rule Exception :: " + ex.getMessage() );
        }

        catch (MethodException mX)
	{
            System.out.println(" Method Exception :: " + mX.getMessage() );
        }

        catch (OutputConduitException m)
	{
            System.out.println(" OutputConduit Exception :: " + m.getMessage() );
        }
    }

    public void event(String value0, String value1, Element e) {
    }

    /**
     * Table rebuilding is posted to the Swing event queue, so initialize runs on the event thread
     * whichever thread calls refresh.
     */
    public void refresh()
    {
        SwingUtilities.invokeLater(new Runnable()
	{

            public void run()
	    {
		initialize();
		if(_wizard != null);
	    }
	});
    }

    /**
     * refresh is itself posted, and refresh posts initialize again, so the table rebuild runs two
     * event-queue turns after the wizard starts closing, behind any events already queued.
     */
    public void wizardClosing(MVWizard sequenceProxy)
    {
        SwingUtilities.invokeLater(new Runnable(){

                public void run()
                {
                refresh();
                }
                          }
                          );
    }

    public void wizardOpening(MVWizard mvwizard)
    {
    }

    /**
     * Vector allows duplicates: a listener added twice is notified twice, and one
     * removeGroupsListener call removes only its first occurrence.
     */
    public void addGroupsListener(GroupsListener ProxyChangeListener)
    {
        _groupsListeners.addElement(ProxyChangeListener);
    }

    public void removeGroupsListener(GroupsListener ProxyChangeListener)
    {
        _groupsListeners.removeElement(ProxyChangeListener);
    }

    /**
     * Parameters for GroupsPane: a nested "group" table carries the operation and accounts object,
     * and "numberOfPanels" and "paneNumber" are passed as strings.
     */
    void onAdd() {

	    Hashtable groupTable = new Hashtable(3);
	    groupTable.put("operation", "Add");
	    groupTable.put("accountsObject", _accountsObjectName);
	    Hashtable params = new Hashtable(2);
	    params.put("group", groupTable);
	    params.put("type", "group");
	    params.put("numberOfPanels", "3");
	    params.put("paneNumber", "0");		// Identifies first panel in sequence

	    VisualProxy sequenceProxy = _conduit.requestVisualProxy("clientui.account.GroupsPane",  params);

	    _wizard = new MVWizard(this,
				   _conduit,
				   sequenceProxy,
				 _extraInfo
				);

	    // Of the two wizard handlers, only onAdd registers this panel for event codes 2 and 3;
	    // event() does nothing with what it receives.
	    _wizard.registerForEvent(2, this);
	    _wizard.registerForEvent(3, this);

	    // Adding this panel as wizard listener is what makes wizardClosing refresh the table when
	    // the wizard closes.
	    _wizard.addMVWizardListener(this);
	    _wizard.show();

	    refreshAccounts();
	    // setEnabled disables only the selection-dependent buttons; Add keeps its state.
	    setEnabled();
    }

    void onEdit() {

	    Hashtable groupTable = new Hashtable(3);
	    groupTable.put("operation", "Edit");
	    groupTable.put("accountsObject", _accountsObjectName);
	    // Only the first selected id is used. Edit is enabled only when exactly one row was
	    // clicked, since a multi-row click calls setEnabled.
	    groupTable.put("groupElement",getSelectedElement().elementAt(0).toString());

	    Hashtable params = new Hashtable(3);

	    params.put("type", "group");
	    params.put("group", groupTable);
	    params.put("numberOfPanels", "3");
	    params.put("paneNumber", "0");		// Identifies first panel in sequence

	    VisualProxy sequenceProxy = _conduit.requestVisualProxy("clientui.account.GroupsPane",
								    params
								    );


	    _wizard = new MVWizard(this,
				   _conduit,
				   sequenceProxy,
				   _extraInfo
				   );

	    _wizard.addMVWizardListener(this);
	    _wizard.show();

	    refreshAccounts();
	    setEnabled();
    }

    /**
     * Copies the selected group into a new group. It reads the source's folders and privileges,
     * picks an unused "CopyOfX" name, creates the group on the accounts object, then adds the
     * privileges and each folder and registers observers on the new group. The monitor's listener
     * does nothing on success or failure.
     */
    void onCopy() {


	    SynchronizationMonitor monitor = new SynchronizationMonitor(this, new SynchronizationListener(){

		public void synchronizationFailed(VisualProxy proxy)
			{
			}

			public void synchronizationSucceeded(VisualProxy proxy)

			{
			}

	    });

	    try {

		 String groupObjectString = getSelectedElement().elementAt(0).toString();

		     ListElem oldFolderList = (ListElem)_conduit.callMethod(groupObjectString, "getFolders");
                     Vector v = _task.getTasks();
                     Enumeration e = v.elements();
                     ListElem taskList = new ListElem();
                     while( e.hasMoreElements() ) taskList.add( ((Task)e.nextElement()).getId() );
		     MapElem privilegeList = null;
                     // With no tasks, getPrivileges is not called and privilegeList stays null
                     // when it is passed to addPrivileges.
                     if( taskList.getNumChildren() > 0 ) {
                         privilegeList = (MapElem)_conduit.callMethod(groupObjectString, "getPrivileges", taskList);
                     }
                     String newStr = MessageFormat.format(VisualProxy._labels.getString("CopyOfX"),
			 new String[] { _conduit.callMethod(groupObjectString, "getName").stringValue()});

		     String original = newStr;

		     // Example: if "CopyOfX" applied to the source name gives N and N already exists, the
		     // loop tries "N (2)", then "N (3)", and so on until the name is not in
		     // _mapNametoElement.
		     int index = 2;

		    // append a counter until the name is not used by an existing group
		    while(_mapNametoElement.containsKey(newStr))
		    {
			newStr = new StringBuffer().append(original).append(" (").append(index).append(")").toString();
			index++;
		    }
		     String accountsObjectString = _accountsObjectName;

		     String newGroupObjectIdString = _conduit.callMethod(accountsObjectString, "newGroup", new ListElem().add(newStr)).stringValue();
		    _conduit.addObserver(accountsObjectString, "removeGroup", this);
                    _conduit.addObserver(newGroupObjectIdString, "setName", this);


		     // The monitor's count is raised twice here and once more before the folder loop,
		     // three in all, however many folders are copied.
		     monitor.incrementCalls();
		     monitor.incrementCalls();
		    _conduit.callMethod(newGroupObjectIdString, "addPrivileges", new ListElem().add(privilegeList), monitor);
                    _conduit.addObserver(newGroupObjectIdString, "addPrivilege", this);
                    _conduit.addObserver(newGroupObjectIdString, "removePrivilege", this);

		    monitor.incrementCalls();
		    ElementIterator folderIter = oldFolderList.iterator(true);
			while (folderIter.hasNext()) {
			   String folderNameElem = ((StringElem)folderIter.next()).stringValue();
			  _conduit.callMethod(newGroupObjectIdString, "addFolder", new ListElem().add(folderNameElem), monitor);

                        }
                    // One adapter instance is shared by all four observer registrations.
                    AddObserverAdapter adapt = new AddObserverAdapter();
                    _conduit.addObserver(newGroupObjectIdString, "addFolder", this, adapt);
                    _conduit.addObserver(newGroupObjectIdString, "removeFolder", this, adapt);
                    _conduit.addObserver(newGroupObjectIdString, "addGroup", this, adapt);
                    _conduit.addObserver(newGroupObjectIdString, "removeGroup", this, adapt);

		} catch (OutputConduitException e) {

		}
		    // These steps run even when an OutputConduitException ended the copy early, because
		    // that catch is empty.
		    refresh();
		    refreshAccounts();
		    _table.clearSelection();
            setEnabled();
    }


    void onRemove() {

	    try {
		// YES_NO_CANCEL is shown, but only YES removes anything; No and Cancel just clear the
		// selection.
		int userChoice =    JOptionPane.showConfirmDialog
				(this,
				new StringBuffer(VisualProxy._labels.getString("DoYouWantToRemoveTheSelectedGroup(s)"))
				.append(" ?").toString(),
				VisualProxy._labels.getString("Remove"),
				JOptionPane.YES_NO_CANCEL_OPTION);

		if(userChoice == JOptionPane.YES_OPTION)
		{
		    // One removeGroup call is made per selected id. A MethodException stops the loop and
		    // skips the refresh, but the selection is still cleared below.
		    for(int x = 0; x < getSelectedElement().size(); x++)
		    {
			_conduit.callMethod(_accountsObjectName, "removeGroup", new ListElem()
				    .add(getSelectedElement().elementAt(x).toString()));
		    }

		    refresh();
		    refreshAccounts();
            setEnabled();
		}

	    } catch(MethodException m){
	    }

	_table.clearSelection();

    }

    void onView() {
		Hashtable groupTable = new Hashtable(3);

		groupTable.put("accountsObject", _accountsObjectName);
		groupTable.put("groupElement", getSelectedElement().elementAt(0).toString());
		groupTable.put("operation", "Edit");

		// Declared final so the Runnable below can read it. It carries the same "Edit" parameters
		// that onEdit builds, but they go to a ViewAccountGroupDetails proxy.
		final Hashtable  accountsOrGroups = new Hashtable(3);

		accountsOrGroups.put("type", "group");
		accountsOrGroups.put("group", groupTable);
		accountsOrGroups.put("numberOfPanels", "3");
		accountsOrGroups.put("paneNumber", "0");		// Identifies first panel in sequence

		// The dialog is built and shown on a later event-queue turn, so the selection is cleared
		// and the buttons disabled before it appears.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				VisualProxy _vp = _conduit.requestVisualProxy("clientui.account.ViewAccountGroupDetails",  accountsOrGroups);
				_dialog = new MVDialog(GroupsTablePanel.this,
						_conduit,
						_vp,
						1,
						true,
						null,
						new Dimension(500, 300)
						);

				_dialog.show();
			}
		});

		_table.clearSelection();
        setEnabled();
	}

    /**
     * Disables Copy, Edit, Remove and View and leaves Add alone. Handlers call it after an action
     * so that no stale selection can be acted on.
     */
    void setEnabled()
    {
            _copyButton.setEnabled(false);
            _editButton.setEnabled(false);
            _removeButton.setEnabled(false);
            _viewButton.setEnabled(false);
    }

    void refreshAccounts()
    {
    // Calls valueChanged(this) on every registered listener, in registration order.
    for (Enumeration e = _groupsListeners.elements(); e.hasMoreElements();)
            ((GroupsListener) e.nextElement()).valueChanged(this);
    }

    public void shutDown()
    {
    }

	final void setSelectedElement(Vector sel)
	{
		this._elementVector = sel;
	}

	private Vector getSelectedElement()
	{
		return _elementVector;
	}

    public GroupsTablePanel(OutputConduit conduit) {

        super(conduit);

		// Created before anything else, so addGroupsListener works as soon as construction
		// returns.
		_groupsListeners = new Vector();

		setLayout(new BorderLayout(0,5));

		setBackground(Color.white);

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		_table = new ConvSortedTable(_conduit, "GroupsTablePanel", POPUP_MENU_PROVIDER_KEY, "GroupsTable", POPUP_MENU_PROVIDER_KEY);

		final SortedTableModel model = (SortedTableModel)_table.getModel();

		_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);


		// One renderer instance serves all four columns.
		GroupsTableRenderer renderer = new GroupsTableRenderer(this);

		_table.addMouseListener(new MouseAdapter(){

		// One selected row: its column-0 name is looked up in _mapNametoElement, and its id is
		// stored with Edit, Copy, Remove and View enabled. Several rows, for example rows 2 and 5:
		// both ids are stored and only Remove is enabled. With no rows selected nothing changes,
		// and the earlier selection vector is kept.
		public void mousePressed(MouseEvent event){

			String gname = "";
			Vector tmpVector = new Vector();
			int[] rows = _table.getSelectedRows();

			if(rows.length == 1 && rows[0] > -1){
				gname = (String)_table.getValueAt(rows[0] , 0);
				StringElem el = (StringElem)_mapNametoElement.get(gname);

				tmpVector.addElement(el.stringValue());
				setSelectedElement(tmpVector);
				_editButton.setEnabled(true);
				_copyButton.setEnabled(true);
				_removeButton.setEnabled(true);
				_viewButton.setEnabled(true);

			}else if(rows.length > 1){

				for(int i = 0; i < rows.length; i++){
					gname = (String)_table.getValueAt(rows[i], 0);
					StringElem el = (StringElem)_mapNametoElement.get(gname);
					tmpVector.addElement(el.stringValue());
				}
				setSelectedElement(tmpVector);

				setEnabled();
				_removeButton.setEnabled(true);

			}

		}
		});


	String columnNames[] = {
	VisualProxy._labels.getString("GroupName"),
	VisualProxy._labels.getString("NumberOfAccounts"),
	VisualProxy._labels.getString("Privileges"),
	VisualProxy._labels.getString("DeviceAccess") };


	for(int i = 0; i < columnNames.length; i++ )
     {
			// Column i is bound to model index i, so header order follows the COLUMN_ constants.
			TableColumn col = new TableColumn(i);
			col.setHeaderValue(columnNames[i]);
			col.setCellRenderer(renderer);
			_table.addColumn(col);

    }

	_table.updateTable();

	InnerScrollPane scroll = new InnerScrollPane(_table, true);

	scroll.setBorder(BorderFactory.createLineBorder(Color.black));
	scroll.getViewport().setBackground(Color.white);

	JLabel groupTablePanellabel = new JLabel(new StringBuffer()
											 .append( VisualProxy._labels.getString("Groups") )
											 .append(":")
											 .toString());
	groupTablePanellabel.setFont(new Font(groupTablePanellabel.getFont().getName(),
								   Font.BOLD,
								   groupTablePanellabel.getFont().getSize())
				      );
	JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0,0));
	labelPanel.setBorder(BorderFactory.createEmptyBorder());
	labelPanel.setOpaque(false);
	labelPanel.add(groupTablePanellabel);

	buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5,0));
	buttonPanel.setBackground(Color.white);

	// Every button starts disabled. Add is enabled by a successful initialize, and the others by
	// the mouse listener.
	_addButton = new MVPButton("Add");
	_addButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
			     onAdd();
			}
    });

	_addButton.setEnabled(false);
	buttonPanel.add(_addButton);

	_copyButton = new MVPButton("Copy");
	_copyButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
			     onCopy();
			}
    });
	_copyButton.setEnabled(false);
	buttonPanel.add(_copyButton);

	_editButton = new MVPButton("Edit");
	_editButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
			     onEdit();
			}
    });
	_editButton.setEnabled(false);
	buttonPanel.add(_editButton);


	_removeButton = new MVPButton("Remove");
	_removeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
			    onRemove();
			}
    });
	_removeButton.setEnabled(false);
	buttonPanel.add(_removeButton);

	_viewButton = new MVPButton("View");
	_viewButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
			    onView();
			}
    });
	_viewButton.setEnabled(false);
	buttonPanel.add(_viewButton);

	add(labelPanel,BorderLayout.NORTH);
	add(scroll,BorderLayout.CENTER);
	add(buttonPanel, BorderLayout.SOUTH);

    _extraInfo = new Hashtable(1);
	_extraInfo.put("color", new Color(148, 186, 222));

    } //Constructor
 }
