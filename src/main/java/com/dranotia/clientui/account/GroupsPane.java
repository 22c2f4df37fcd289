/*
 * Runs a multi-step wizard for creating or editing an account or group. It shows one step's page
 * at a time below a SequencePane that tracks the position. Each page is a proxy from the conduit,
 * and all of them share one parameter table. The name page is made at construction for pane 0; the
 * privilege and device-access pages are made the first time their step is entered. Events from the
 * pages set two flags, clean and complete, which eventOccurred turns into a clean status and a
 * Next/Back button set for the host. synchronize applies each page that exists, the name page
 * first.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.SequencePane;

import core.Element;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class GroupsPane extends MVPanel implements EventListener
{

    /**
     * The shared wizard table, passed unchanged to every step proxy. Its "type" entry picks the
     * sub-table that _accountsOrGroupsHash points to.
     */
    Hashtable	   _hash;

    Hashtable	   _accountsOrGroupsHash;

    String		   accountsOrGroups;

    VisualProxy	   _nameProxy;

    VisualProxy	   _privilegeProxy;

    VisualProxy	   _deviceAccessProxy;

    SequencePane   sequencePane;

    /**
     * The step count read from the table. The last index, count minus 1, shows only Back.
     */
    private int    _numberOfPanels;

    private int    _paneNumber;

    /**
     * Both flags start false and change only on events 2/3 and 9/10. Among the pages, only the
     * name page is registered for 9 and 10, so only it can change completeness.
     */
    private boolean _bClean;

    private boolean _bComplete;
    String		   _addOrEdit;

    private JPanel visualPanel;

    /**
     * The title follows the sub-table's "operation" entry: "Add" or "Edit", and empty text for any
     * other value.
     */
    public String getTitle()
    {
        if (_addOrEdit.equals("Add")){
            return VisualProxy._labels.getString("CreatingAUserGroup");
        }else if(_addOrEdit.equals("Edit")) {
            return VisualProxy._labels.getString("EditingAUserGroup");
        }
        
        return "";
    }

    public void initialize()
    {
        // Starts the pane as clean (3) and complete (10), so the host shows the Next button; a new
        // group has no name yet, so it starts incomplete (9) until the name page reports one.
        eventOccurred(this, new String(), 3);

        eventOccurred(this, new String("Next"), "NewGroup".equals(_accountsOrGroupsHash.get("groupElement")) ? MVEventListener.EVENT_INCOMPLETE : MVEventListener.EVENT_COMPLETE);
    }

    /**
     * The name page first (it makes a new group), then the pages that were shown; the listener
     * hears once all of them are done.
     */
    public void synchronize(SynchronizationListener listener)
    {
        SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);
        // The array order sets the call order, so the name page runs before the pages that depend
        // on it.
        VisualProxy[] proxies = { _nameProxy, _privilegeProxy, _deviceAccessProxy };
        for (int i = 0; i < proxies.length; i++)
        {
            if (proxies[i] != null)
            {
                // A step the user never reached has a null proxy and is skipped, so only existing
                // pages are counted. For example, a user who saw only the first two steps gives
                // two calls before finalCall.
                monitor.incrementCalls();
                proxies[i].synchronize(monitor);
            }
        }
        monitor.finalCall();
    }

    public void refresh()
    {
        // Sends the Next button's state again from the current completeness, without changing any
        // flag.
        eventOccurred(this, new String("Next"), _bComplete ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
    }

    public void event(String type, String eventPath, Element data)
    {
    }

    public boolean eventOccurred(Object source, Object data, int status)
    {
        boolean isStatus = false;
        // status 0: move to the next or previous panel of the sequence
        if (status == 0)
       {
            // Data "Next" moves forward one step; any other data moves back one.
            int index = sequencePane.getSelectedIndex();
            if (data.equals("Next"))
            {
                index++;
                sequencePane.setSelectedIndex(index);
            }
            else
            {
                index--;
                sequencePane.setSelectedIndex(index);
            }

            // The old page is removed and the page for the new index takes its place. A page
            // revisited later is the same proxy instance.
            visualPanel.removeAll();
            switch (sequencePane.getSelectedIndex())
            {
            case 0:
                visualPanel.add((JComponent)_nameProxy, BorderLayout.CENTER);
                break;

            case 1:
                System.out.println(" Privilege Proxy ");
                // The first visit to step 1 or step 2 asks for its proxy and registers for events 2
                // to 8; later visits show the same proxy again.
                if (_privilegeProxy == null)
                {
                _privilegeProxy = _conduit.requestVisualProxy("clientui.account.PrivilegePanel", _hash);
                // The privilege page registers for 2 to 8 but not 9 or 10. It can mark the wizard
                // dirty or clean, but it cannot change completeness.
                for (int i = 4; i <= 8; i++)
                {
                    _privilegeProxy.registerForEvent(i, this);
                }
                _privilegeProxy.registerForEvent(2, this);
                _privilegeProxy.registerForEvent(3, this);
                // initialized again, it lists the tasks to pick from
                ((PrivilegePanel)_privilegeProxy).setInitialize(true);
                _privilegeProxy.initialize();
                }
                visualPanel.add((JComponent)_privilegeProxy, BorderLayout.CENTER);
                break;

            case 2:
                if (_deviceAccessProxy == null)
                {
                _deviceAccessProxy = _conduit.requestVisualProxy("clientui.account.DeviceAccessPanel", _hash);
                for (int i = 4; i <= 8; i++)
                {
                    _deviceAccessProxy.registerForEvent(i, this);
                }
                _deviceAccessProxy.registerForEvent(2, this);
                _deviceAccessProxy.registerForEvent(3, this);
                }
                visualPanel.add((JComponent)_deviceAccessProxy, BorderLayout.CENTER);
                break;

            default:
                break;
            }
            //Update the screen
            visualPanel.revalidate();
            visualPanel.repaint();
            // The call below passes 10 or 9 and so reuses the branch further down. That branch
            // rewrites _bComplete with its current value and sends the clean status and the button
            // set for the new index.
            sequencePane.setSelectedIndex(index);
            // the buttons follow the new position
            eventOccurred(this, new String(), _bComplete ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
            isStatus = true;
        }
         //Check for CREATE and NEXT/BACK
        else if (status == 3 || 
         						status == 2 || 
         						status == 10 || 
         						status == 9)
        {
            
        	
        	switch (status) 
        	{
            case 2:
        		_bClean = false;
                break;
            case 3:
            	_bClean = true;
            	break;
            case 9:
            	_bComplete = false;
            	break;    
           	case 10:
               	_bComplete = true;
               	break;
               	
        	}
        	
        	// The clean status is sent each time one of these events arrives, not only when it
        	// changes.
        	if(_bClean == true){
        		System.out.println(" :: Inside bClean :: ");
		        super.eventOccurred(this, new String(), 3);
        	}else{
		        super.eventOccurred(this, new String(), 2);
        	}
        	// Example with 3 panels: index 0 gives "Next", 1 gives "BackNext", 2 gives "Back".
        	// With 1 panel, index 0 gives "Next", because the first test wins.
        	String nextOrBackOrNextBack = new String();
        	// Button set depends on position: the first step has only Next, the last step
        	// (numberOfPanels - 1) only Back, and steps in between have both.
        	if ((sequencePane.getSelectedIndex())  == 0){
        		nextOrBackOrNextBack = new String("Next");
        	}else if(sequencePane.getSelectedIndex() == _numberOfPanels - 1){
        		nextOrBackOrNextBack = new String("Back");
        	}else{
        		nextOrBackOrNextBack = new String("BackNext");
        	}	
        	if(_bComplete == true){
        		System.out.println(" Inside bComplete " );
	            super.eventOccurred(this,nextOrBackOrNextBack, MVEventListener.EVENT_COMPLETE);
        	}else{
        		System.out.println(" Inside InbComplete ");
	            super.eventOccurred(this,nextOrBackOrNextBack, MVEventListener.EVENT_INCOMPLETE);
        	}
            isStatus = true;
        }
        if (!isStatus){
            // Statuses 4 to 8 and any others go to the base class unchanged.
            isStatus = super.eventOccurred(source, data, status);
        }
        return isStatus;
    }


    public void shutDown()
    {
        // Each step has a proxy only when it was created or the user reached it.
        if (_nameProxy != null)
            _nameProxy.shutDown();
        if (_privilegeProxy != null)
            _privilegeProxy.shutDown();
        if (_deviceAccessProxy != null)
            _deviceAccessProxy.shutDown();
    }

    public GroupsPane(OutputConduit conduit, Hashtable params)
    {
        super(conduit);
        _hash = params;
        // Type "account" selects the "account" sub-table; any other type selects "group". Either
        // one must carry "operation".
        accountsOrGroups = (String)_hash.get("type");
        if (accountsOrGroups.equals("account"))
        {
            _accountsOrGroupsHash = (Hashtable)_hash.get("account");
            _addOrEdit = (String)_accountsOrGroupsHash.get("operation");

        }
        else
        {
            _accountsOrGroupsHash = (Hashtable)_hash.get("group");
            _addOrEdit = (String)_accountsOrGroupsHash.get("operation");
        }

        // Both counts are stored in the table as strings and parsed here; a non-numeric value
        // throws NumberFormatException.
        _numberOfPanels = new Integer((String)_hash.get("numberOfPanels")).intValue();
        _paneNumber = new Integer((String)_hash.get("paneNumber")).intValue();

        setLayout(new BorderLayout(0, 0));

        final JPanel contentPanel = new JPanel();
        // The sequence shows the step list from AccountsPane.steps() for the given number of
        // panels.
        sequencePane = new SequencePane(_conduit, _numberOfPanels, AccountsPane.steps());
        sequencePane.setPreferredSize(new java.awt.Dimension(500, 100));
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints gridBagConstraintsObject = new GridBagConstraints();
        contentPanel.setLayout(gridBagLayout);

        gridBagConstraintsObject.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraintsObject.gridx = 0;
        gridBagConstraintsObject.gridy = 0;
        gridBagConstraintsObject.weightx = 1;
        contentPanel.add(sequencePane, gridBagConstraintsObject);
        gridBagConstraintsObject.gridy++;
        gridBagConstraintsObject.weightx = 5;
        // the pages made later fill the room the first page set
        gridBagConstraintsObject.weighty = 1;
        gridBagConstraintsObject.fill = GridBagConstraints.BOTH;
        visualPanel = new JPanel(new BorderLayout());
        visualPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        visualPanel.setBackground(Color.white);
        // The name panel is created for the first pane (0); later steps create their proxies as
        // they are entered.
        if (_paneNumber == 0)
        {
            _nameProxy = _conduit.requestVisualProxy("clientui.account.NamePanel", _hash);
            System.out.println(" NameProxy :: " + _nameProxy);
            // The name page registers for 4 to 10, so its 9 and 10 events set the wizard's
            // completeness.
            for (int i = 4; i <= 10; i++)
            {
                _nameProxy.registerForEvent(i, this);
            }

            _nameProxy.registerForEvent(2, this);
            _nameProxy.registerForEvent(3, this);
            visualPanel.add((JComponent)_nameProxy, BorderLayout.CENTER);
        }

        contentPanel.add(visualPanel, gridBagConstraintsObject);

        add(contentPanel, BorderLayout.CENTER);
    }
}
