/*
 * Builds a three-page wizard for adding or editing a user account. A SequencePane of page labels
 * sits above a CardLayout panel that holds the name, privilege and device access panels obtained
 * from the conduit. The constructor reads its setup values from the shared hash, registers this
 * pane for events 4–8, 9 and 10 on each page, and sizes the layout from the screen. eventOccurred
 * keeps the clean and complete flags, moves the sequence selection on event 0, and on every call
 * re-reports the clean state and the completion state with the buttons that fit the current page.
 * panelSelection copies the chosen group into the shared hash before it refreshes and shows the
 * privilege or device access card.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.SequencePane;
import com.dranotia.util.SequencePaneListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class AccountsPane extends MVPanel implements SequencePaneListener
{
    /**
     * Setup hash from the constructor, passed to all three page proxies; panelSelection writes
     * "group" and "PreviousGroup" into it before each refresh.
     */
    Hashtable _hash;
    /**
     * The "account" sub-table of _hash, read for "operation" and "groupAssociation"; it is set
     * only when "type" is "account".
     */
    Hashtable _accountsOrGroupsHash;
    String _accountsOrGroups;

    VisualProxy _nameProxy;
    VisualProxy _privilegeProxy;
    VisualProxy _deviceAccessProxy;

    /** Need to save a pointer to the SequencePane.*/
    SequencePane _sequencePane;

    /** This indicates if the AccountsPane is for adding or editing an Account*/
    String _addOrEdit;

    private int _curPane;
    /**
     * Parsed from "numberOfPanels"; index _numberOfPanels - 1 counts as the last page when
     * choosing the buttons.
     */
    private int _numberOfPanels;
    /**
     * Parsed from "paneNumber"; only the value 0 makes the constructor show card "0" explicitly.
     */
    private int _paneNumber;

    /**
     * Both flags start false and change only through events 2/3 and 9/10 in eventOccurred.
     */
    private boolean _bClean;
    private boolean _bComplete;

    private JPanel _visualPanel;
    private CardLayout _cardPane;

    /**
     * Number of visits to the privilege page; from the second visit on, the previous group is
     * passed along.
     */
    private int _groupVisited;
    private String _previousGroup;

    public String getTitle()
    {
        // Any operation other than "Add" or "Edit" gives an empty title.
        if(_addOrEdit.equals("Add"))
            return(VisualProxy._labels.getString("CreatingAUserAccount"));
        
        if(_addOrEdit.equals("Edit"))
            return(VisualProxy._labels.getString("EditingAUserAccount"));

        return("");
    }

    public void synchronize(SynchronizationListener listener)
    {
        // Hands the privilege and device access proxies to NamePanel.synchronize under the keys
        // "Privilege" and "DeviceAccess".
        Hashtable hashtable = new Hashtable(2);
        hashtable.put("Privilege",_privilegeProxy);
        hashtable.put("DeviceAccess",_deviceAccessProxy);
        ((NamePanel)_nameProxy).synchronize(listener, hashtable);
        if(listener != null)
            listener.synchronizationSucceeded(this);
        // Event 3 sets _bClean, which re-reports the clean state and the current buttons.
        eventOccurred(this, new String(), 3);
    }

    /**
     * Ids 0, 2, 3, 9 and 10 are handled here; any other id still re-reports the state and is then
     * passed to MVPanel unchanged.
     */
    public boolean eventOccurred(Object source, Object data, int eventId)
    {
        boolean bReturnValue = false;
        switch(eventId)
        {
            // Next/Back navigation between the sequence pages
            case 0:
            {
                // Steps from the sequence pane's own index, so a stale _curPane is never used; any
                // data other than "Next" moves back, e.g. index 1 with "Next" selects 2.
                _curPane = _sequencePane.getSelectedIndex();
                if(data.equals("Next"))
                    _curPane++;
                else
                    _curPane--;
                _sequencePane.setSelectedIndex(_curPane);
                bReturnValue = true;
                break;
            }

            // validation clean
            case 3:
            {
                _bClean = true;
                bReturnValue = true;
                break;
            }

            // validation dirty
            case 2:
            {
                _bClean = false;
                bReturnValue = true;
                break;
            }

            // completion complete
            case 10:
            {
                _bComplete = true;
                bReturnValue = true;
                break;
            }

            // completion incomplete
            case 9:
            {               
                _bComplete = false;
                bReturnValue = true;
                break;
            }
        }

        // Runs for every event, handled or not.
        if(_bClean == true)
            super.eventOccurred(this, new String(), 3);
        else
            super.eventOccurred(this, new String(), 2);

        // Which navigation buttons apply to the current page
        String buttonType = new String();
        // Index 0 gives "Next", the last index (2 with three panels) gives "Back", anything else
        // gives "BackNext"; with one panel, index 0 matches the first test and gives "Next".
        if(_sequencePane.getSelectedIndex() == 0)
            buttonType = new String("Next");
        else if(_sequencePane.getSelectedIndex() == _numberOfPanels - 1)
            buttonType = new String("Back");
        else
            buttonType = new String("BackNext");

        if(_bComplete == true)
            super.eventOccurred(this, buttonType, 10);
        else
            super.eventOccurred(this, buttonType, 9);
              
        // Unhandled events go up with their original source, data and id.
        if(bReturnValue == false)
            return(super.eventOccurred(source, data, eventId));

        return(true);
    }

    public void setButtonState(boolean state)
    {
    }

    /**
     * The index argument is not used; it shows the card for the current selection, sets the pane
     * incomplete with event 9, then uses the name panel's basic-information value directly as the
     * event id.
     */
    public void setButtonIndex(int index)
    {
        panelSelection();
        eventOccurred(this, new String("Next"), 9);
        eventOccurred(this, new String(), ((NamePanel)_nameProxy).getBasicInformationPanelComplete());
    }

    public void shutDown()
    {
        // Stops sequence pane callbacks before the pages are shut down.
        _sequencePane.removeSequencePaneListener(this);
        ((NamePanel)_nameProxy).shutDown();
        ((PrivilegePanel)_privilegeProxy).shutDown();
        ((DeviceAccessPanel)_deviceAccessProxy).shutDown();
        super.shutDown();
    }

    /**
     * Shows the page for the selected sequence index, refreshing the privilege and
     * device access pages with the currently selected group first.
     */
    void panelSelection() {
        String currentGroup = "";

        // Indices outside 0–2 change nothing.
        switch(_sequencePane.getSelectedIndex()) {
        case 0:
            // Show the Basic Information page.
            _cardPane.show(_visualPanel, "0");
            break;
        case 1:
            // Refresh the Privilege page with the selected group, then show it.
            currentGroup = ((NamePanel)_nameProxy).getSelectedGroup();

            // The group chosen on the name page comes first, then the account's stored
            // "groupAssociation"; if both are null, "group" keeps whatever value _hash already
            // held.
            if(currentGroup != null)
                _hash.put("group", currentGroup);
            else
            {
                currentGroup = (String)_accountsOrGroupsHash.get("groupAssociation");
                if(currentGroup != null)
                    _hash.put("group", currentGroup);
            }

            // Example: the first visit with group A records A; a second visit with group B puts
            // "group" B and "PreviousGroup" A.
            if(_groupVisited != 0)
            {
                if(_previousGroup != null)
                {
                    _hash.put("PreviousGroup", _previousGroup);
                }
            }

            ((PrivilegePanel)_privilegeProxy).refresh(_hash);
            _cardPane.show(_visualPanel, "1");
            // Recorded after the refresh, so the next visit sees this visit's group as the
            // previous one.
            _previousGroup = (String)_hash.get("group");
            _groupVisited += 1;
            break;
        // Same group lookup as the privilege page, without the previous-group tracking or the
        // visit count.
        case 2:
            // Refresh the Device Access page with the selected group, then show it.
            currentGroup = ((NamePanel)_nameProxy).getSelectedGroup();

            if(currentGroup != null)
                _hash.put("group", currentGroup);
            else
            {
                currentGroup = (String)_accountsOrGroupsHash.get("groupAssociation");
                if(currentGroup != null)
                    _hash.put("group", currentGroup);
            }

            ((DeviceAccessPanel)_deviceAccessProxy).refresh(_hash);
            _cardPane.show(_visualPanel, "2");
            break;
        }
    }

    /**
     * Builds no pages or sequence pane; only the hash constructor sets these up.
     */
    public AccountsPane(OutputConduit conduit) {
        super(conduit);
    }
    public AccountsPane(OutputConduit conduit, Hashtable hash)
    {
        super(conduit);
        _hash = hash;
        
        // hash must not be null and must contain "type", "numberOfPanels" and "paneNumber".
        _accountsOrGroups = (String)_hash.get("type");

        // Other types leave _accountsOrGroupsHash and _addOrEdit null.
        if(_accountsOrGroups.equals("account"))
        {
            _accountsOrGroupsHash = (Hashtable)_hash.get("account");
            _addOrEdit = (String)_accountsOrGroupsHash.get("operation");
        }

        // Both counts are stored as strings; text that is not a number throws
        // NumberFormatException.
        _numberOfPanels = new Integer((String)_hash.get("numberOfPanels")).intValue();
        _paneNumber = new Integer((String)_hash.get("paneNumber")).intValue();
        
        setLayout(new BorderLayout(0, 0));
        JPanel rpanel = new JPanel();


        //The dimension definition code is here.
        Dimension sizeDimension = Toolkit.getDefaultToolkit().getScreenSize();

        // THmax is 90% of screen width and TWmax is 90% of screen height; TH becomes the panel
        // width and TW its height.
        int THmax = (int)(sizeDimension.width * .9); 
        int TWmax = (int)(sizeDimension.height * .9);

        int THdefault = 675; 
        int TWdefault = 375;

        int Hdelta = 100;
        // The defaults are kept while they fit with a margin; e.g. a 720-pixel-wide screen gives
        // THmax 648, not above 695, so TH is 628, and a 768-high screen gives TWmax 691, so TW
        // stays 375.
        int TH = (THmax > (THdefault + 20))?THdefault:(THmax - 20);
        int TW = (TWmax > (TWdefault + 70))?TWdefault:(TWmax - 70);

        boolean heightNotDefault = false;
        boolean widthNotDefault = false;
        if(THmax <= (THdefault + 20))
            heightNotDefault = true;
        if(TWmax <= (TWdefault + 70))
            widthNotDefault = true;

        //Dimension(width, height)
        Dimension sequencePaneSize = new Dimension(TH,Hdelta);
        // The card area is TH by TW; the sequence strip above it is TH wide and 100 high.
        Dimension mainPanelSize = new Dimension(TH,TW);

        /*
         * SequencePane creation
         */
        Vector vector = new Vector();
        // One descriptor per page, with an Index and a Label, in the same order as the cards "0"
        // to "2".
        Hashtable tempHash = new Hashtable();
        tempHash.put("Index", new Integer(0));
        tempHash.put("Label", "BasicInformation");
        vector.addElement(tempHash);

        tempHash = new Hashtable();
        tempHash.put("Index", new Integer(1));
        tempHash.put("Label", "Privileges");
        vector.addElement(tempHash);

        tempHash = new Hashtable();
        tempHash.put("Index", new Integer(2));
        tempHash.put("Label", "DeviceAccess");
        vector.addElement(tempHash);
        
        _sequencePane = new SequencePane(_conduit, 3, vector);
        // shutDown removes this listener again.
        _sequencePane.addSequencePaneListener(this);
        _sequencePane.setMinimumSize(sequencePaneSize);
        _sequencePane.setPreferredSize(sequencePaneSize);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        /*
         * Main Panel creation
         */
        rpanel.setLayout(gbl);

        /*
         *Add SequencePane to Panel
         */
        gbc.anchor = gbc.NORTHWEST;
        // The sequence pane takes row 0 across ten columns and stretches horizontally.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 10;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5,0,5,0);
        gbc.fill = gbc.HORIZONTAL;
        rpanel.add(_sequencePane, gbc);
        
        gbc.gridy++;
        
        // All three pages get the same _hash and report events 4–8, 10 and 9 to this pane.
        _nameProxy = _conduit.requestVisualProxy("clientui.account.NamePanel", _hash);
        for(int i = 4; i <= 8; i++)
            _nameProxy.registerForEvent(i, this);
        _nameProxy.registerForEvent(10, this);
        _nameProxy.registerForEvent(9, this);
        
        _privilegeProxy = _conduit.requestVisualProxy("clientui.account.PrivilegePanel", _hash);
        for(int i = 4; i <= 8; i++)
            _privilegeProxy.registerForEvent(i, this);
        _privilegeProxy.registerForEvent(10, this);
        _privilegeProxy.registerForEvent(9, this);

        _deviceAccessProxy = _conduit.requestVisualProxy("clientui.account.DeviceAccessPanel", _hash);
        for(int i = 4; i <= 8; i++)
            _deviceAccessProxy.registerForEvent(i, this);
        _deviceAccessProxy.registerForEvent(10, this);
        _deviceAccessProxy.registerForEvent(9, this);


        // One card per sequence page, keyed by its index
        _cardPane = new CardLayout(10, 10);
        // Cards are named "0" to "2", the names panelSelection passes to show.
        _visualPanel = new JPanel(_cardPane);
        _visualPanel.add((JComponent)_nameProxy, "0");
        _visualPanel.add((JComponent)_privilegeProxy, "1");
        _visualPanel.add((JComponent)_deviceAccessProxy, "2");

        // Draws light gray bars near the edges while reporting zero insets; the CardLayout's
        // 10-pixel gaps keep the cards clear of the bars.
        _visualPanel.setBorder(new Border()
        {
            public Insets getBorderInsets(Component c)
            {
                return(new Insets(0, 0, 0, 0));
            }

            public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
            {
                g.setColor(new Color(224, 224, 224));
                g.fillRect(x + 5, y + 5, w - 10, 5);
                g.fillRect(w - 5, y + 5, 5, h - 10);
                g.fillRect(x + 5, h - 10, w - 10, 5);
                g.fillRect(x + 5, y + 5, 5, h - 10);
            }

            public boolean isBorderOpaque()
            {
                return(true);
            }
        });
        

        // CardLayout already shows the first added card, so this makes the starting page explicit
        // only for pane number 0.
        if(_paneNumber == 0)
            _cardPane.show(_visualPanel, new String("0"));

        // The card area spans ten rows below the sequence pane and fills in both directions.
        gbc.gridheight = 10;
        gbc.fill = gbc.BOTH;

        _visualPanel.setMinimumSize(mainPanelSize);
        _visualPanel.setPreferredSize(mainPanelSize);

        rpanel.add(_visualPanel, gbc);

        add(rpanel, BorderLayout.CENTER);
    }
}
