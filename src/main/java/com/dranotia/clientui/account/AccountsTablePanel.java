/*
 * Shows every account, the administrator first and then each user, as rows of a sortable table,
 * and starts the account wizard to add, copy or edit one, or removes one directly. The constructor
 * builds the table, its six columns and the buttons, and leaves them all disabled. initialize()
 * asks the conduit for the accounts object and the folder and task totals, fills the shared
 * name-to-element map and adds one RowRenderer per account, then enables Add. A row click looks
 * the account name up in that map to set the selected element that Edit, Copy and Remove use. Each
 * of those actions ends with refresh(), which posts initialize() to rebuild the rows.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.ConvSortedTable;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MVWizard;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.markvision.taskprovision.Task;
import com.dranotia.markvision.taskprovision.TaskEnumerator;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableRenderer;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class AccountsTablePanel extends MVPanel implements MVEventListener {

    /**
     * These indices follow the order of RowRenderer.getValue's switch and of the header array in
     * the constructor, so the three must change together.
     */
    final static int COLUMN_ACCOUNT_NAME = 0;
    final static int COLUMN_GROUP_ASSOCIATION = 1;
    final static int COLUMN_PASSWORD_ENABLED = 2;
    final static int COLUMN_PRIVILEGES = 3;
    final static int COLUMN_DEVICE_ACCESS = 4;
    final static int COLUMN_LAST_LOGGED_IN = 5;

    static int MAXIMUM_DEFAULT_WIDTH = 200;

    /**
     * Maps each displayed account name to the Element the conduit returned for it, whose string
     * value is that account's object path; it is static, so every instance shares it, and a
     * repeated name overwrites the earlier entry.
     */
    protected static Hashtable mapNametoElement = new Hashtable();

    /**
     * One table row; every field starts as "--" and the constructor overwrites all of them,
     * turning raw conduit strings into display text.
     */
    class RowRenderer implements SortedTableRenderer
    {
        String _name = "--";
        String _password = "--";
        String _folders = "--";
        String _groupAssociation = "--";
        String _privileges   = "--";
        String _lastLogin = "--";

        public void setValue(int index, Object value) {  }
        /**
         * A String value reports JLabel's class rather than String; any other value reports its
         * own class.
         */
        public java.lang.Class getColumnClass(int columnIndex)
        {
            Object obj = getValue(columnIndex);
            return ((obj instanceof String) ? new JLabel().getClass() : obj.getClass());
        }

        /**
         * Column 2 holds the Yes/No password flag and column 4 holds the folder count shown under
         * Device Access; an index outside 0 to 5 yields an empty string.
         */
        public Object getValue(int columnIndex)
        {
            switch(columnIndex)
            {
                case 0:
                    return _name;
                case 1:
                    return _groupAssociation;
                case 2:
                    return _password;
                case 3:
                    return _privileges;
                case 4:
                    return _folders;
                case 5:
                    return _lastLogin;
            }

            return "";
        }

        public boolean isEditable(int columnIndex) { return false; }

        /**
         * folders, privileges and lastLogin are trimmed, so they must not be null; the password
         * text itself is not kept, only whether one exists.
         */
        protected RowRenderer(	String name,
                                String groupAssociation,
                                String password,
                                String folders,
                                String lastLogin,
                                String folderTotal,
                                String privileges,
                                String privilegeTotal
        )
        {
            _name = name;

            // A null or empty password shows the localized "No", and any other value shows "Yes".
            if ( (password == null) || (password != null && password.length() == 0))
            {
                _password = com.dranotia.clientui.VisualProxy._labels.getString("No");
            }
            else
                _password = com.dranotia.clientui.VisualProxy._labels.getString("Yes");

            _groupAssociation = groupAssociation;

            // A count with a total becomes "count of total", e.g. folders "3" and folderTotal "10"
            // give "3 of 10"; a blank count shows the localized "None" and drops the total.
            if ( folders.trim().length() > 0)
                _folders = new StringBuffer().append(folders).append(" of ")
                        .append(folderTotal).toString();
            else {
                _folders = com.dranotia.clientui.VisualProxy._labels.getString("None");
            }
            if ( privileges.trim().length() > 0)
                _privileges = new StringBuffer().append(privileges).append( " of ")
                        .append(privilegeTotal).toString();
            else {
                _privileges = com.dranotia.clientui.VisualProxy._labels.getString("None");
            }

            // The server text "n/a" (after trimming) means no login yet and is shown as the
            // localized "Never"; any other value is shown unchanged.
            if (lastLogin.trim().equals("n/a"))
             _lastLogin = com.dranotia.clientui.VisualProxy._labels.getString("Never");
            else
	         _lastLogin = lastLogin;
        }

    }

    JPanel buttonPanel;
    JButton _addButton;
    JButton _copyButton;
    JButton _editButton;
    JButton _removeButton;
    JButton _viewButton;

    ConvSortedTable _table;
    String _accountsObjectName;

    /**
     * Total folder and task counts as decimal strings, used as the "of" part of each row's Device
     * Access and Privileges cells.
     */
    String allFolders;
    String allTasks;
    /** Wizard pane **/
    private MVWizard wizard;
    private String _account;

    /**
     * Rebuilds every row from the conduit; the steps run in order because the accounts object name
     * and the task id list are needed by the later calls.
     */
    public void initialize()
    {
        SortedTableModel model = (SortedTableModel) _table.getModel();

        // Clears the old rows first so that a refresh replaces the rows instead of appending a
        // second copy.
        model.removeAllRenderers();
        try
        {
            _accountsObjectName = _conduit.callRule("GetAccounts").stringValue();
            // The GetFolders rule names the folders object, and the child count of its getFolders
            // result is the total, e.g. 4 children give "4".
            allFolders = new Integer(_conduit.callMethod(_conduit.callRule("GetFolders").stringValue(),"getFolders").getNumChildren()).toString();


	    TaskEnumerator te = TaskEnumerator.getInstance(_conduit);
	    allTasks = new Integer(te.getTasks().size()).toString();
            Enumeration list = te.getTasks().elements();
	    System.out.println(" 11111111 ");
	    // Ids of all known tasks, passed to each user's getPrivileges so that the returned map
	    // covers only these tasks.
	    ListElem tasks = new ListElem();
	    while (list.hasMoreElements())
		{
		    tasks.add( ((Task)list.nextElement()).getId());
		    System.out.println(" 222 ");
		}
	    // Admin
            Element admin = _conduit.callMethod(_accountsObjectName,"getAdmin");

            String adminName = _conduit.callMethod(admin.stringValue(),"getName").stringValue();
            mapNametoElement.put(adminName, admin);

            String adminPassword = _conduit.callMethod(admin.stringValue(),"getPassword").stringValue();

            String adminLastLogin = _conduit.callMethod(admin.stringValue(),"getLastLogin").stringValue();

            // The administrator's row uses the totals as both count and total, e.g. "4 of 4"
            // folders, with the localized "Administrator" as its group.
            model.addRenderer(new RowRenderer(
                                    adminName,
                                    com.dranotia.clientui.VisualProxy._labels.getString("Administrator"),
                                    adminPassword,
                                    allFolders,
                                    adminLastLogin,
                                    allFolders,
				    allTasks,
		                    allTasks));


            // Users
            Element users = _conduit.callMethod(_accountsObjectName, "getUsers");

            for (ElementIterator it = users.iterator(); it.hasNext(); )  {
                Element user = it.next();

                String name = _conduit.callMethod(user.stringValue(),"getName").stringValue();

                // Store the name with it's object path...
                mapNametoElement.put(name, user);

                String password = _conduit.callMethod(user.stringValue(), "getPassword").stringValue();

                String fldrs = new Integer(_conduit.callMethod(user.stringValue(),"getFolders").getNumChildren()).toString();

                Element groups = _conduit.callMethod(user.stringValue(),"getGroups");

                // A user with no groups shows an empty string.
                String groupName = "";
                // Only the first group's name is shown; a user in several groups shows just that
                // one.
                if(((ListElem)groups).getNumChildren() > 0)
                    groupName = _conduit.callMethod(((ListElem)groups).getChild(0).stringValue(),"getName").stringValue();

                // Only the number of the known tasks the user holds is shown, not which privileges
                // they are.
                MapElem   privileges = (MapElem) _conduit.callMethod(user.stringValue(),"getPrivileges", tasks);
                // The number of entries in the privilege map becomes the count, e.g. 2 entries
                // with 5 known tasks show "2 of 5".
                String privs = new Integer(privileges.getNumChildren()).toString();
		String lastLogin = _conduit.callMethod(user.stringValue(),"getLastLogin").stringValue();

                model.addRenderer(
		            new RowRenderer(
		                                name,
		                                groupName,
		                                password,
                                        fldrs,
			  			lastLogin,
                                        allFolders,
                                        privs,
                                        allTasks));

            }

        }
        catch(MethodException me)
        {
            // On a conduit failure the message is printed, the rows added before the failure stay
            // in the table, and Add is still enabled below.
            System.out.println(new StringBuffer().append("Method Exception :: ").append(me.getMessage()).toString());
        }
        catch(OutputConduitException oce )
        {
            System.out.println(new StringBuffer().append("OutputConduitEXception :: ").append(oce.getMessage()).toString());

        }
        // Add becomes usable only once initialize has run, since the wizard needs
        // _accountsObjectName.
        _addButton.setEnabled(true);

    }

    /**
     * Does not rebuild the rows itself; it hands initialize() to the conduit as a Runnable to run
     * there.
     */
    public void refresh() {
        _conduit.post(new Runnable() {
            public void run() { initialize(); }
        });

    }

    public void  shutDown()
    {
        super.shutDown();
    }


    /**
     * The inner "account" table carries the operation, the accounts object, the placeholder
     * element "NewAccount" and the name map; the outer table tells the wizard to use three panels
     * starting at pane 0.
     */
    void onAdd() {
        Hashtable table = new Hashtable(3);
        table.put("operation", "Add");
        table.put("accountsObject", _accountsObjectName);
        table.put("accountElement", "NewAccount");
        table.put("map", mapNametoElement); //putting the hashtable in to wizParams hashtable
	    Hashtable wizParams = new Hashtable(3);
	    wizParams.put("account",table);
	    wizParams.put("type","account");
        wizParams.put("numberOfPanels", "3");
	    wizParams.put("paneNumber", "0");
        wizard = new MVWizard(this, _conduit,_conduit.requestVisualProxy("clientui.account.AccountsPane",wizParams));
        wizard.show();
        // The rows are rebuilt after show() returns so that the table picks up the wizard's
        // result.
        refresh();
     }

    /**
     * Uses the element chosen by the last row click, which is why Edit is enabled only by the
     * table's mouse listener.
     */
    void onEdit() {
        // display the AccountsPane and let the user edit the account.
        Hashtable table = new Hashtable(3);
	    table.put("operation","Edit");
        table.put("accountsObject", _accountsObjectName);
        table.put("accountElement", getSelectedElement());
        Hashtable wizParams = new Hashtable(3);
        wizParams.put("type","account");
        wizParams.put("account",table);
        wizParams.put("numberOfPanels", "3");
	    wizParams.put("paneNumber", "0");
        // The selected element is also put in the outer wizard table, alongside its copy in the
        // inner "account" table.
        wizParams.put("accountElement",getSelectedElement());
        wizard = new MVWizard(this, _conduit,_conduit.requestVisualProxy("clientui.account.AccountsPane",wizParams));
        wizard.show();
        refresh();
    }

    /**
     * Removes the selected account through the accounts object, passing its path as a one-item
     * list.
     */
    void onRemove()
    {
        try
        {
	        // perhaps a confirmation would be nice here...
		    _conduit.callMethod(_accountsObjectName, "removeUser", new ListElem().add(getSelectedElement()));
            // A MethodException skips this refresh, so the table keeps showing the account.
            refresh();
        }
        catch(MethodException oce)
        {}
    }

    /**
     * Opens the wizard in Add mode on a new element named after the selected one.
     */
    void onCopy() {
        String selectedElement = getSelectedElement();
        try
        {
            String newUserName = new StringBuffer("CopyOf").append(_conduit.callMethod(selectedElement, "getName").stringValue()).toString();
            // The wizard's pages start a "CopyOf" account from the selected one; Finish makes it.
            Hashtable table = new Hashtable(3);
            table.put("operation", "Add");
            table.put("accountsObject", _accountsObjectName);
            // The new element is "CopyOf" followed by the selected path, e.g. "u1" gives
            // "CopyOfu1".
            table.put("accountElement", new StringBuffer("CopyOf").append(getSelectedElement()).toString());
            Hashtable wizParams = new Hashtable(3);
            wizParams.put("account", table);
            wizParams.put("type", "account");
            wizParams.put("numberOfPanels", "3");
            wizParams.put("paneNumber", "0");
            wizard = new MVWizard(this, _conduit, _conduit.requestVisualProxy("clientui.account.AccountsPane", wizParams));
            wizard.show();

        }
	    catch (OutputConduitException oce ) {
	    	// If the name lookup throws, the wizard is not shown, but the refresh below still
	    	// runs.
	    	System.out.println(" Exception caught " + oce.getMessage() );
	    }
        refresh();
    }


    void onView()
    {

    }

    // The currently selected account element
    private String _element;
    final void setSelectedElement(String element) { _element = element; }
    private String getSelectedElement() {
        return _element;
    }

    public AccountsTablePanel(OutputConduit conduit)
    {
        super(conduit);
        setLayout(new BorderLayout(0, 5));
        setBackground(Color.white);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // The model behind this table is a SortedTableModel that holds RowRenderer rows, and
        // initialize() relies on that.
        _table = new ConvSortedTable(_conduit, "AccountsTablePanel", "");
        _table.getAccessibleContext().setAccessibleName("AccountsTablePanel");

        SortedTableModel model = (SortedTableModel) _table.getModel();

        // Several rows can be selected, but the mouse listener uses getSelectedRow, the lowest
        // selected index, so every action applies to that one row.
        _table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // A value that is already a Component is drawn as it is, and anything else goes through
        // the default label rendering; hasFocus is passed as false, so no focus border is drawn.
        DefaultTableCellRenderer cell = new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                Component c = null;

                if(value instanceof Component)
                    c = (Component)value;
                else
                {
                    c = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
                }

                // Cells grey out whenever the table itself is disabled.
                c.setEnabled(table.isEnabled());

                return c;
            }
        };


        // On each press it reads the account name in view column 0 of the selected row and looks
        // up its element, so the name must be in mapNametoElement and its value must be a
        // StringElem.
        _table.addMouseListener(new MouseAdapter()
                                {
                                    public void mousePressed(MouseEvent e)
                                    {
                                        int row = _table.getSelectedRow();

                                        if(row > -1)
                                        {
                                            String selectedItem = (String)_table.getValueAt(row,0);
                                            String element = ((StringElem)mapNametoElement.get(selectedItem)).stringValue();
                                            setSelectedElement(element);
                                            System.out.println(new StringBuffer().append(" The Selcted ::::: ").append(selectedItem)
                                                               .append(" :::  Element :: ").append (element).toString());
                                            // These buttons are enabled by the first row click,
                                            // because before that no element is selected.
                                            _editButton.setEnabled(true);
                                            _copyButton.setEnabled(true);
                                            _removeButton.setEnabled(true);
                                        }
                                    }

                                });

        // Headers
        String columnHeaders[] = {
            com.dranotia.clientui.VisualProxy._labels.getString("AccountName"),
            com.dranotia.clientui.VisualProxy._labels.getString("GroupAssociation"),
            com.dranotia.clientui.VisualProxy._labels.getString("PasswordEnabled"),
            com.dranotia.clientui.VisualProxy._labels.getString("Privileges"),
            com.dranotia.clientui.VisualProxy._labels.getString("DeviceAccess"),
            com.dranotia.clientui.VisualProxy._labels.getString("LastLoggedIn") };
        TableColumn column;
        // new TableColumn(i) uses model index i, so header i shows RowRenderer.getValue(i).
        for (int i = 0; i < columnHeaders.length; i++) {
            column = new TableColumn(i);
            column.setHeaderValue(columnHeaders[i]);
            column.setCellRenderer(cell);
            _table.addColumn(column);
        }
        // The table is refreshed here, after all six columns are added.
        _table.updateTable();


        InnerScrollPane _scrollPane = new InnerScrollPane(_table, true);

        _scrollPane.setBorder(BorderFactory.createLineBorder(Color.black));
        _scrollPane.getViewport().setBackground(Color.white);

        // add the accounts label and button panel...
        JLabel lbl = new JLabel( new StringBuffer().append(com.dranotia.clientui.VisualProxy._labels.getString("Accounts")).append(":").toString());
        // Keeps the label's font family and size, changing only the weight to bold.
        lbl.setFont(new Font(lbl.getFont().getName(),Font.BOLD, lbl.getFont().getSize()));

        JPanel pnlLabel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pnlLabel.setBorder(BorderFactory.createEmptyBorder());
        pnlLabel.setOpaque(false);
        pnlLabel.add(lbl);


        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        buttonPanel.setBackground(Color.white);


        _addButton = new JButton( com.dranotia.clientui.VisualProxy._labels.getString("Add"));
        _addButton.addActionListener(new ActionListener()
                                     {
                                         public void actionPerformed(ActionEvent e)
                                         {
                                             onAdd();
                                         }
                                     }

        );
        // Add stays disabled until initialize() has loaded the accounts object.
        _addButton.setEnabled(false);
        buttonPanel.add(_addButton);


        _copyButton = new JButton( com.dranotia.clientui.VisualProxy._labels.getString("Copy"));
        _copyButton.addActionListener(new ActionListener()
                                     {
                                         public void actionPerformed(ActionEvent e)
                                         {
                                             onCopy();
                                         }
                                     }

        );
        _copyButton.setEnabled(false);
        buttonPanel.add(_copyButton);


        _editButton = new JButton( com.dranotia.clientui.VisualProxy._labels.getString("Edit"));
        _editButton.addActionListener(new ActionListener()
                                      {
                                          public void actionPerformed(ActionEvent e)
                                          {
                                              onEdit();
                                          }
                                      }

        );
        _editButton.setEnabled(false);
        buttonPanel.add(_editButton);


        _removeButton = new JButton( com.dranotia.clientui.VisualProxy._labels.getString("Remove"));
        _removeButton.addActionListener(new ActionListener()
                                        {
                                            public void actionPerformed(ActionEvent e)
                                            {
                                                onRemove();
                                            }
                                        }

        );
        _removeButton.setEnabled(false);
        buttonPanel.add(_removeButton);

        _viewButton = new JButton( com.dranotia.clientui.VisualProxy._labels.getString("View"));
        _viewButton.addActionListener(new ActionListener()
                                      {
                                          public void actionPerformed(ActionEvent e)
                                          {
                                              onView();
                                          }
                                      }

        );
        // View starts disabled, and nothing in this class enables it.
        _viewButton.setEnabled(false);
        buttonPanel.add(_viewButton);


        // Label on top, the scrolling table in the centre, and the buttons along the bottom.
        add( pnlLabel, BorderLayout.NORTH );
        add( _scrollPane, BorderLayout.CENTER );
        add( buttonPanel, BorderLayout.SOUTH );

    }
}
