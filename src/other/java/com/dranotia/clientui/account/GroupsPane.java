/*
 * Builds a three-step wizard for creating or editing a user group, shown as a navigation strip
 * above a card panel that holds a name panel, a privilege panel and a device access panel, each
 * obtained as a visual proxy from the conduit. The constructor reads its settings from the given
 * table, lays out both parts and registers this pane for events from each proxy. eventOccurred is
 * the hub: type 0 moves the sequence index and switches cards later on the Swing event thread,
 * types 2/3 and 9/10 update the clean and complete flags, and every call re-reports both flags to
 * the superclass. synchronize hands the other two proxies to the name panel, then marks the pane
 * clean.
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
import java.awt.Container;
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
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class GroupsPane extends MVPanel implements SequencePaneListener
{
    /**
     * Settings table from the constructor; read for "type", "group" or "account", "numberOfPanels"
     * and "paneNumber", and passed whole to each requested proxy.
     */
    Hashtable _hash;
    /**
     * Subtable picked by "type"; holds "operation" and, for groups, "groupElement".
     */
    Hashtable _accountsOrGroupsHash;
   String _accountsOrGroups;
    VisualProxy _nameProxy;
    VisualProxy _privilegeProxy;
    VisualProxy _deviceAccessProxy;

    SequencePane _sequencePane;                    // Sequence Navigation Object

    /**
     * Holds the "operation" value; getTitle calls equals on it, so it must be non-null before a
     * title is asked for.
     */
    String _addOrEdit;
   String _targetGroup;
    /**
     * Only used to spot the last step when choosing the button string.
     */
    private int _numberOfPanels;
    /**
     * Only the value 0 leads the constructor to show card "0" explicitly.
     */
    private int _paneNumber;

    /**
     * Starts false; set true by a type 3 event and false by type 2, and re-reported on every
     * eventOccurred call.
     */
    private boolean _bClean;
    /**
     * Starts false; set true by type 10 and false by type 9.
     */
    private boolean _bComplete;

    private JPanel _visualPanel;

    /**
     * Its card names "0", "1" and "2" match the sequence indices used by panelSelection.
     */
    private CardLayout cardPane;

    /**
     * Any operation other than "Add" or "Edit" gives an empty title.
     */
    public String getTitle()
    {
        if (_addOrEdit.equals("Add"))
        {
            return _labels.getString("CreatingAUserGroup");
        }
        if (_addOrEdit.equals("Edit"))
        {
            return _labels.getString("EditingAUserGroup");
        }
        return "";
    }

    public void initialize()
    {
    }

    public void synchronize(SynchronizationListener listener)
    {
        // Keys "Privilege" and "DeviceAccess" let the name panel reach the other two panels during
        // its own synchronize.
        Hashtable gNamesHash = new Hashtable(2);
        gNamesHash.put("Privilege", _privilegeProxy);
      gNamesHash.put("DeviceAccess", _deviceAccessProxy);

        ((NamePanel)_nameProxy).synchronize(listener, gNamesHash);

        if (listener != null)
        {
            // The listener is told of success before the clean state is set.
            listener.synchronizationSucceeded(this);
        }

        // Routing type 3 through eventOccurred sets _bClean and pushes both the clean and complete
        // states to the superclass.
        this.eventOccurred(this, new String(), 3);
    }

    public boolean eventOccurred(Object source, Object data, int type)
    {
        boolean bEventHandled = false;

        // 0: a Next/Back navigation button was pressed
        if (type == 0)
        {
            int tempindex;

            // Any data other than "Next" counts as Back; from index 1, "Next" gives 2 and anything
            // else gives 0.
            tempindex = _sequencePane.getSelectedIndex();
            if (data.equals("Next"))
            {
                tempindex++;
                _sequencePane.setSelectedIndex(tempindex);
            }
            else
            {
                tempindex--;
                _sequencePane.setSelectedIndex(tempindex);
            }
            Runnable runner = new Runnable()
            {
                public void run()
                {
                    panelSelection();
                }
            };
            javax.swing.SwingUtilities.invokeLater(runner);
            _sequencePane.setSelectedIndex(tempindex);

            bEventHandled = true;
        }
        else if (type == 2 || type == 3
                || type == 10 || type == 9)
        {
            // 2/3 set the clean state, 9/10 set the page-complete state
            switch (type)
            {
                case 2:
                    _bClean = false;
                    break;
                case 3:
                    _bClean = true;
                    break;
                case 10:
                    _bComplete = true;
                    break;
                case 9:
                    _bComplete = false;
                    break;
                default:
                    break;
            }

            bEventHandled = true;
        }

        // The clean state is forwarded on every call, whatever the event type.
        if (_bClean == true)
        {
            super.eventOccurred(this, new String(), 3);
        }
        else
        {
            super.eventOccurred(this, new String(), 2);
        }

        // With three panels, index 0 gives "Next", index 2 gives "Back" and index 1 gives
        // "BackNext"; index 0 is tested first, so one panel gives "Next".
        String buttonString = new String();
        if (_sequencePane.getSelectedIndex() == 0)
        {
            buttonString = new String("Next");
        }
        else if (_sequencePane.getSelectedIndex() == _numberOfPanels - 1)
        {
            buttonString = new String("Back");
        }
        else
        {
            buttonString = new String("BackNext");
        }
        // The button string travels as data with the complete state, type 10 or 9.
        if (_bComplete == true)
        {
            super.eventOccurred(this, buttonString, 10);
        }
        else
        {
            super.eventOccurred(this, buttonString, 9);
        }
        // Unhandled types, such as 4 to 8 from the proxies, reach the superclass with their own
        // source and data after the state reports.
        if (bEventHandled == false)
        {
            return super.eventOccurred(source, data, type);
        }
        else
        {
            return true;
        }
    }

    /**
     * Ignores its argument.
     */
    public void setButtonState(boolean buttonState)
    {
        return;
    }

    /**
     * Ignores index: it shows the card for the current sequence index, marks the pane complete,
     * then feeds the name panel's completion value back in as the event type, which picks the
     * branch taken.
     */
    public void setButtonIndex(int index)
    {
        panelSelection();
        eventOccurred(this, new String("Next"), 10);
        int basicInfoPanelComplete = ((NamePanel)_nameProxy).getBasicInformationPanelComplete();
        eventOccurred(this, new String(), basicInfoPanelComplete);
    }

    public void shutDown()
    {
        // Undoes the listener registration from the constructor; the casts expect the proxies to
        // be these three panel classes.
        _sequencePane.removeSequencePaneListener(this);
        ((NamePanel)_nameProxy).shutDown();
        ((PrivilegePanel)_privilegeProxy).shutDown();
        ((DeviceAccessPanel)_deviceAccessProxy).shutDown();
    }

    /**
     * Indices outside 0 to 2 leave the current card showing.
     */
    void panelSelection()
    {
        switch (_sequencePane.getSelectedIndex())
        {
            case 0:
                cardPane.show(_visualPanel, "0");
                break;
            case 1:
                cardPane.show(_visualPanel, "1");
                break;
            case 2:
                cardPane.show(_visualPanel, "2");
                break;
            default:
                break;
        }
    }

    public GroupsPane(OutputConduit conduit)
    {
        // Delegates with a null settings table.
        this(conduit, null);
    }

    public GroupsPane(OutputConduit conduit, Hashtable hash)
    {
        super(conduit);
        int i;
        boolean bResizeWidth = false;
        boolean bResizeHeight = false;

        _hash = hash;

        _accountsOrGroups = (String)_hash.get("type");
        // Any type other than "group" uses the "account" subtable and leaves _targetGroup null.
        if (_accountsOrGroups.equals("group"))
        {
            _accountsOrGroupsHash = (Hashtable)_hash.get("group");
            _addOrEdit = (String)_accountsOrGroupsHash.get("operation");
            _targetGroup = (String)_accountsOrGroupsHash.get("groupElement");
        }
        else
        {
            _accountsOrGroupsHash = (Hashtable)_hash.get("account");
            _addOrEdit = (String)_accountsOrGroupsHash.get("operation");
        }

        // Both counts are stored as strings; a non-numeric value makes the Integer constructor
        // throw NumberFormatException.
        _numberOfPanels = new Integer((String)_hash.get("numberOfPanels")).intValue();
        _paneNumber = new Integer((String)_hash.get("paneNumber")).intValue();

        setLayout(new BorderLayout(0, 0));

        GridBagLayout gridBagLayout;
        GridBagConstraints constraints;

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Example: a 640x480 screen gives 576x432; 576 <= 695 so the width becomes 556, and 432 <=
        // 445 so the height becomes 362. A 1024x768 screen keeps 675x375.
        int screenWidth = (int)(screenSize.width * .9);
        int screenHeight = (int)(screenSize.height * .9);

        int myJPanelWidth = 675;
        int myJPanelHeight = 375;
        int sequencePaneHeight = 100;

        int borderOffsetWidth = 20;
        int borderOffsetHeight = 70;

        int rightPanelOffset = 0;
        int leftPanelOffset = 0;


        if (screenWidth <= (myJPanelWidth + borderOffsetWidth))
        {
            myJPanelWidth = (screenWidth - borderOffsetWidth);
            bResizeWidth = true;
        }
        if (screenHeight <= (myJPanelHeight + borderOffsetHeight))
        {
            myJPanelHeight = (screenHeight - borderOffsetHeight);
            bResizeHeight = true;
        }

        Dimension sequencePaneSize = new Dimension(myJPanelWidth, sequencePaneHeight);
        Dimension rightPanelSize = new Dimension(myJPanelWidth, myJPanelHeight);



        Container wizardPane = new JPanel();
        // Three sections, indices 0 to 2, matching the three cards added below.
        Vector sectionVector = new Vector();
        Hashtable sectionHash;

        sectionHash = new Hashtable();
        sectionHash.put("Index", new Integer(0));
        sectionHash.put("Label", "BasicInformation");
        sectionVector.addElement(sectionHash);
        sectionHash = new Hashtable();
        sectionHash.put("Index", new Integer(1));
        sectionHash.put("Label", "Privileges");
        sectionVector.addElement(sectionHash);
        sectionHash = new Hashtable();
        sectionHash.put("Index", new Integer(2));
        sectionHash.put("Label", "DeviceAccess");
        sectionVector.addElement(sectionHash);

        _sequencePane = new SequencePane(_conduit, 3, sectionVector);
        // shutDown removes this listener again.
        _sequencePane.addSequencePaneListener(this);
        _sequencePane.setMinimumSize(sequencePaneSize);
        _sequencePane.setPreferredSize(sequencePaneSize);

        gridBagLayout = new GridBagLayout();
        constraints = new GridBagConstraints();

        wizardPane.setLayout(gridBagLayout);

        constraints.anchor = GridBagConstraints.NORTHWEST;
        // The sequence strip takes row 0 across 10 columns and stretches horizontally.
        constraints.gridx = 0 + leftPanelOffset;
        constraints.gridy = 0;
        constraints.gridwidth = 10;
        constraints.gridheight = 1;
        constraints.insets = new Insets(5, 0, 5, 0);
        constraints.fill = GridBagConstraints.HORIZONTAL;

        wizardPane.add(_sequencePane, constraints);

        // The card panel goes in the next row.
        constraints.gridy++;

        // Every proxy gets the same settings table and registers this pane for types 4 to 8, 10
        // and 9; types 9 and 10 change _bComplete, while 4 to 8 pass through to the superclass.
        _nameProxy = _conduit.requestVisualProxy("clientui.account.NamePanel", hash);
        for (i = 4; i <= 8; i++)
        {
            _nameProxy.registerForEvent(i, this);
        }
        _nameProxy.registerForEvent(10, this);
        _nameProxy.registerForEvent(9, this);

        _privilegeProxy = _conduit.requestVisualProxy("clientui.account.PrivilegePanel", hash);
        for (i = 4; i <= 8; i++)
        {
            _privilegeProxy.registerForEvent(i, this);
        }
        _privilegeProxy.registerForEvent(10, this);
        _privilegeProxy.registerForEvent(9, this);

        _deviceAccessProxy = _conduit.requestVisualProxy("clientui.account.DeviceAccessPanel", hash);
        for (i = 4; i <= 8; i++)
        {
            _deviceAccessProxy.registerForEvent(i, this);
        }
        _deviceAccessProxy.registerForEvent(10, this);
        _deviceAccessProxy.registerForEvent(9, this);

        // Gaps of 10 pixels on each side of the shown card.
        cardPane = new CardLayout(10, 10);

        _visualPanel = new JPanel(cardPane);
        _visualPanel.add((JComponent)_nameProxy, "0");
        _visualPanel.add((JComponent)_privilegeProxy, "1");
        _visualPanel.add((JComponent)_deviceAccessProxy, "2");

        // Paints four light grey bars, 5 pixels thick and inset 5 pixels from the edges; zero
        // insets mean the frame reserves no layout space.
        _visualPanel.setBorder
        (new javax.swing.border.Border()
        {
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
            {
                g.setColor(new Color(224, 224, 224));
                g.fillRect(x + 5, y + 5, width - 10, 5);
                g.fillRect(width - 5, y + 5, 5, height - 10);
                g.fillRect(x + 5, height - 10, width - 10, 5);
                g.fillRect(x + 5, y + 5, 5, height - 10);
            }

            public Insets getBorderInsets(Component c)
            {
                Insets borderInsets = new Insets(0, 0, 0, 0);

                return borderInsets;
            }

            public boolean isBorderOpaque()
            {
                return true;
            }
        }
        );

        if (_paneNumber == 0)
        {
            cardPane.show(_visualPanel, "0");
        }

        // The card panel spans 10 rows and fills both ways, using the size limited above.
        constraints.gridheight = 10;
        constraints.fill = GridBagConstraints.BOTH;
        _visualPanel.setMinimumSize(rightPanelSize);
        _visualPanel.setPreferredSize(rightPanelSize);
        wizardPane.add(_visualPanel, constraints);

        add(wizardPane, BorderLayout.CENTER);
    }
}
