/*
 * Builds a three-step wizard (name, privileges, device access) whose pages sit in a CardLayout
 * below a SequencePane that highlights the current step. The constructor reads its setup from the
 * shared Hashtable, creates the three child proxies through the conduit, and registers for their
 * events. eventOccurred handles two kinds of event. A selection event (code 0) moves the step and
 * refreshes the page being shown with the group picked on the name page. Codes 2, 3, 9 and 10
 * update dirty and complete flags. After either kind, the pane reports its clean or dirty state
 * and its Next/Back direction upward. synchronize passes one monitor to all three pages and then
 * marks the pane clean.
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
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * AccountsPane.  Makes up the basic UI for the Accounts application.
 */

public class AccountsPane extends MVPanel implements EventListener
{
       /**
         * Attributes
         */
  Hashtable _accountsOrGroupsHash;
  /**
   * This table is passed to every child proxy and to their refresh calls, and eventOccurred writes
   * the "group" key into it, so the children see the same map.
   */
  Hashtable _hash;
  String accountsOrGroups;
  VisualProxy _nameProxy,_privilegeProxy,_deviceAccessProxy;

  SequencePane sequencePane;
  String _addOrEdit;  // this determines whether the table is an Add or Edit table

  boolean nameSuccess;
  boolean privilegeSuccess;
  boolean deviceSuccess;
  String _copiedElement;

  /**
   * Parsed from the setup table; it is used to detect the last step and to size the sequence pane.
   */
  private int _numberOfPanels;
  private int _paneNumber;
  /**
   * Both flags start false, so until a child reports codes 3 and 10 the pane reports itself dirty
   * and incomplete.
   */
  private boolean _bClean;
  private boolean _bComplete;
  private JPanel visualPanel;
  private CardLayout cardPane;

  /**
   * getTitle
   */

  public String getTitle()
  {
    // Only "Add" and "Edit" produce a title; any other operation gives an empty string, and the
    // same account labels are used whatever the type is.
    if (_addOrEdit.equals("Add"))
	{
      return VisualProxy._labels.getString("CreatingAUserAccount");
	}
    else if (_addOrEdit.equals("Edit"))
         {
            return VisualProxy._labels.getString("EditAUserAccount");
	}
    else return "";
  }

         public void initialize()
    {
                // Code 3 marks the pane clean and reports it. The second call then reports the
                // Next direction, going to the superclass as well unless EVENT_COMPLETE equals one
                // of the handled codes.
                eventOccurred(this, new String(), 3);
                eventOccurred(this, new String("Next"), MVEventListener.EVENT_COMPLETE);
    }

   /*
	* synchronize method
	*/
    public void synchronize(SynchronizationListener listener)
    {
        System.out.println(" Inside AccountsPane synchronize ");
         // The listener hears once all three pages are done (the name page makes a new account).
         SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener);
         monitor.incrementCalls(3);
         ((NamePanel)_nameProxy).synchronize(monitor);
         ((PrivilegePanel)_privilegeProxy).synchronize(monitor);
         ((DeviceAccessPanel)_deviceAccessProxy).synchronize(monitor);
         monitor.finalCall();
         // Once every page has been handed the monitor, the pane marks itself clean through code
         // 3.
         eventOccurred(this, new String(), 3);
      }

      public void refresh()
    {
      // Reports the Next direction with EVENT_COMPLETE, the same call as the second step of
      // initialize.
      String dir = new String("Next");

      eventOccurred(this, dir, MVEventListener.EVENT_COMPLETE);
    }

    public void event(String command, String param1,Element param2)
        {
        }

  /**
   * eventOccurred(Object source, Object command, int eventCode)
   */

    public boolean eventOccurred(Object source, Object command, int eventCode)
    {
        boolean result = false;
        if (eventCode == 0)  // selection event
        {
            // Code 0 moves one step: "Next" increments and any other command decrements, with no
            // clamping here. For example, "Next" at index 0 gives 1, so the privilege page is
            // refreshed and card "1" is shown.
            int selectedIndex = sequencePane.getSelectedIndex();
            System.out.println(" EVENT SELECTION ");
            if (command.equals("Next"))
			{
                selectedIndex++;
                sequencePane.setSelectedIndex(selectedIndex);
			}
            else
			{
                selectedIndex--;
                sequencePane.setSelectedIndex(selectedIndex);
			}
            switch (sequencePane.getSelectedIndex())
			{
                case 0:
				 {
					cardPane.show(visualPanel, "0");  // show Name Panel
                    break;
				 }

                case 1:
				 {
                    System.out.println(" Privilege Proxy ");


		    // The group picked on the name page is copied into the shared table before refreshing,
		    // so the privilege page works from the current selection.
		    String selectedGroup = ((NamePanel)_nameProxy).getSelectedGroup();
		    _hash.put("group", selectedGroup);

                    ((PrivilegePanel)_privilegeProxy).refresh(_hash);

                    cardPane.show(visualPanel, "1");  // show Privilege panel
                    break;
				 }

                case 2:
				 {

            String selectedGroup = ((NamePanel)_nameProxy).getSelectedGroup();
		    _hash.put("group", selectedGroup);

		    ((DeviceAccessPanel)_deviceAccessProxy).refresh(_hash);
                    cardPane.show(visualPanel, "2");
                    break;
				 }
            }
            // Sets the index again after the card switch so the sequence pane highlights the step
            // now shown.
            sequencePane.setSelectedIndex(selectedIndex);  // used to highlight the currently selected
                                                           // panel on top.
            result = true;
        } else if (eventCode == 3 || eventCode == 2  || eventCode == 10 || eventCode == 9)
        {
            System.out.println(" NOT EVENT SELECTION ");
            switch(eventCode)
            {
               // Code 3 means clean, 2 dirty, 10 complete and 9 incomplete; these are the codes
               // the children were registered to send.
               case 3:
					{
						_bClean = true;
						break;
					}
                case 2:
					{
						_bClean = false;
						break;
					}
                case 10:
					{
						_bComplete = true;
						break;
				    }
                case 9:
				    {
						_bComplete = false;
						break;
				    }
			   default:break;
           }
             result = true;
        }

        // Runs on every call whatever the code, so the parent always receives the current clean
        // (3) or dirty (2) state with this pane as source.
        if (_bClean == true)
        {
            String dirty = new String();

            super.eventOccurred(this, dirty, 3);
        }
        else
		{
            String dirty = new String();

            super.eventOccurred(this, dirty, 2);
		}

		String dir = new String();

		// With three panels, index 0 gives "Next", index 2 gives "Back" and index 1 gives
		// "BackNext". With a single panel the first-pane test wins and gives "Next".
		if (sequencePane.getSelectedIndex() == 0)     //  Only in first pane
		{
			dir = new String("Next");
		}
		else if ((sequencePane.getSelectedIndex() == (_numberOfPanels-1)) )   //  In last pane
		{
			dir = new String("Back");
		}
		else dir = new String("BackNext");

        if (_bComplete == true)
		{
             super.eventOccurred(this, dir, MVEventListener.EVENT_COMPLETE);
		}
        else
		{
            super.eventOccurred(this, dir, MVEventListener.EVENT_INCOMPLETE);
		}

        // Codes this pane does not handle, such as 4 to 8 from the children, are passed on
        // unchanged with their original source, and the superclass result is returned.
        if (!result)
        {
            return super.eventOccurred(source, command, eventCode);
        }
        return true;
    }


    public void copy(String copiedElement)
    {
        // Every page is asked to copy with the "account" kind, even when the pane was built for a
        // group.
        _copiedElement = copiedElement;
        ((NamePanel)_nameProxy).copy(_copiedElement,"account");
        ((PrivilegePanel)_privilegeProxy).copy(_copiedElement,"account");
        ((DeviceAccessPanel)_deviceAccessProxy).copy(_copiedElement,"account");
    }




   /**
   * shutDown.
   */

    public void shutDown()
    {
         ((NamePanel)_nameProxy).shutDown();
         ((PrivilegePanel)_privilegeProxy).shutDown();
         ((DeviceAccessPanel)_deviceAccessProxy).shutDown();
    }


    /**
    * AccountsPane constructor.
    * @param conduit OutputConduit object
    */

    public AccountsPane (OutputConduit conduit)
    {
        // Sets none of the pane's fields and builds no pages; only the two-argument constructor
        // creates the wizard.
        super(conduit);
    }

    /**
    * AccountsPane Constructor
    * @param conduit OutputConduit object
    * @param hash Hashtable object
    */
    public AccountsPane(OutputConduit conduit, Hashtable hash)
    {
        super(conduit);
        _hash = hash;
        // The "type" key must be present; "account" selects the account sub-table and any other
        // value selects "group", and both are read for "operation".
        accountsOrGroups = (String)_hash.get("type");
        if(accountsOrGroups.equals("account"))
        {
            _accountsOrGroupsHash = (Hashtable)_hash.get("account");
            _addOrEdit = (String)_accountsOrGroupsHash.get("operation");
        }
        else
		{
            _accountsOrGroupsHash = (Hashtable)_hash.get("group");
            _addOrEdit = (String)_accountsOrGroupsHash.get("operation");
		}

        // Both counts are stored as strings, so a missing or non-numeric value throws here.
        _numberOfPanels = new Integer((String)_hash.get("numberOfPanels")).intValue();
        _paneNumber = new Integer((String)_hash.get("paneNumber")).intValue();

        this.setLayout(new BorderLayout(0,0));
        Container all = new JPanel();

        /* sequence pane, displayed at the top of pages.*/
        sequencePane = new SequencePane(_conduit, _numberOfPanels, steps());
        sequencePane.setPreferredSize(new Dimension(500, 100));

        final GridBagLayout grid = new GridBagLayout();
        final GridBagConstraints constraints = new GridBagConstraints();
        all.setLayout(grid);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        // The rows are 0 for the sequence pane, 1 for the page cards and 2 for the bottom panel,
        // with gridy raised after each add.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        all.add(sequencePane, constraints);
        constraints.gridy++;

        // Name Panel
        _nameProxy  = _conduit.requestVisualProxy("clientui.account.NamePanel", _hash);
        // Child panels report events 4 to 8 plus 2 and 3 (dirty/clean) to this pane, which folds
        // them into its own state; the name panel also reports 9/10 (incomplete/complete).
        for (int i = 4; i <= 8; ++i)
        {
            _nameProxy.registerForEvent((i), this);
        }

        _nameProxy.registerForEvent((2), this);
        _nameProxy.registerForEvent((3), this);
        _nameProxy.registerForEvent((9), this);
        _nameProxy.registerForEvent((10), this);

        // Privilege Panel
        _privilegeProxy  = _conduit.requestVisualProxy("clientui.account.PrivilegePanel",_hash);
        // Unlike the name page, the privilege and device pages are not registered for 9 and 10, so
        // only the name page changes completeness.
        for (int i = 4; i <= 8; ++i)
        {
            _privilegeProxy.registerForEvent((i), this);
        }
        _privilegeProxy.registerForEvent((2), this);
        _privilegeProxy.registerForEvent((3), this);

        // Device Access Panel
        _deviceAccessProxy  = _conduit.requestVisualProxy("clientui.account.DeviceAccessPanel",_hash);
        for (int i = 4; i <= 8; ++i)
        {
            _deviceAccessProxy.registerForEvent((i), this);
        }
        _deviceAccessProxy.registerForEvent((2), this);
        _deviceAccessProxy.registerForEvent((3), this);

        // The card names "0" to "2" match the selected index used in eventOccurred's switch.
        cardPane = new CardLayout(10, 10);
        visualPanel = new JPanel(cardPane);
        visualPanel.add((JComponent)_nameProxy, "0");
        visualPanel.add((JComponent)_privilegeProxy, "1");
        visualPanel.add((JComponent)_deviceAccessProxy, "2");

        visualPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        visualPanel.setBackground(Color.white);

        // CardLayout already shows the first card added, so the name page is visible first for any
        // pane number.
        if (_paneNumber == 0)
        {
               cardPane.show(visualPanel, "0");
        }

        all.add(visualPanel, constraints);

        constraints.gridy++;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        JComponent back = new JPanel(new GridLayout(1,0));
        paint(back.getGraphics());
        all.add(back, constraints);

        this.add(all, "Center");
    }

    /**
     * The steps shown by the sequence pane: the name, privileges and device access pages.
     */
    static Vector steps()
    {
        // Each label is a lookup key paired with index 0 to 2, matching the card order.
        String[] labels = { "BasicInformation", "Privileges", "DeviceAccess" };
        Vector steps = new Vector(labels.length);
        for (int i = 0; i < labels.length; i++)
        {
            Hashtable step = new Hashtable(2);
            step.put("Index", new Integer(i));
            step.put("Label", labels[i]);
            steps.addElement(step);
        }
        return steps;
    }
}
