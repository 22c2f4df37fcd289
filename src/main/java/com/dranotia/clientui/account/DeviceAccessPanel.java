/*
 * Gives an account or group rights to folders. The left half holds a folder-access proxy requested
 * from the conduit; the right half holds a device list that previews the folder highlighted in
 * that proxy. The folder proxy's event 0 carries the highlighted folder, which eventOccurred
 * passes to the device list under "Folder". synchronize runs on the conduit's queue. It builds the
 * target account or group from the shared parameter table and gives it to the folder proxy, which
 * then applies its own changes.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeviceAccessPanel extends MVPanel implements ActionListener
{

    /**
     * Loaded once, in the static block below, and shared by every instance for the preview button.
     */
    static ImageIcon showDeviceIcon;

    VisualProxy		 folderAccess;

    /**
     * The wizard's shared parameter table, kept so synchronize can read it after earlier pages
     * have filled in the new account or group.
     */
    Hashtable		 _params;

    JPanel		   enclosePanel;

    JPanel		   emptyPanel;

    /** The devices of the folder highlighted in the tree. */
    VisualProxy		 _findResults;

    static final String PATH = "/graphics/tasks/";

    static
    {
        try
        {
            showDeviceIcon = new ImageIcon(ImageLoader.getImage(PATH + "About.gif"));
        }
        catch (IOException ioException)
        {
            System.out.println(" IO Exception while loading the Image ");
        }
    }

    public void initialize()
    {
    }

    /**
     * On the conduit's queue, after the name page has made a new account or group: the folders
     * go to the one the shared table names.
     */
    public void synchronize(final SynchronizationListener listener)
    {
        _conduit.post(new Runnable()
        {
            public void run()
            {
                String type = (String)_params.get("type");
                Hashtable target = new Hashtable(1);
                // Example: type "account" gives the key "targetAccount", with the "accountElement"
                // value from the "account" sub-table. Any other type, such as "group", gives
                // "targetGroup" from the "group" sub-table's "groupElement". refresh comes before
                // synchronize so the folder proxy knows its target before it applies changes.
                target.put(type.equals("account") ? "targetAccount" : "targetGroup", ((Hashtable)_params.get(type)).get(type + "Element"));
                ((AccessFolders)folderAccess).refresh(target);
                ((AccessFolders)folderAccess).synchronize(listener);
            }
        });
    }

    public void refresh(Hashtable params)
    {
    }


    public boolean eventOccurred(Object source, Object data, int status)
    {
        // 0: a folder's name was clicked in the tree; its devices are listed as its contents
        if (status == 0)
        {
            Hashtable folder = new Hashtable(1);
            folder.put("Folder", data);
            _findResults.refresh(folder);
            return true;
        }
        // Every other status, including the status-2 events this panel registered for, goes to the
        // base class.
        return super.eventOccurred(source, data, status);
    }

    public void actionPerformed(ActionEvent ae)
    {

    }

    public void copy(String name, String type)
    {
    }


    public void shutDown()
    {
        // The base class is shut down first, then the two proxies this panel requested in its
        // constructor.
        super.shutDown();
        ((AccessFolders)folderAccess).shutDown();
        _findResults.shutDown();
    }

    public DeviceAccessPanel(OutputConduit conduit, Hashtable params)
    {

        super(conduit);


        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;

        add(new JLabel(VisualProxy._labels.getString("ThisAccountWillHaveRightsToTheSelectedPrivileges")), c);

        // Two equal columns with a 10-pixel gap: folders on the left, preview on the right.
        enclosePanel = new JPanel(new GridLayout(1, 2, 10, 0));
        JPanel grpPane = new JPanel(new BorderLayout(0, 5));
        JPanel grp = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel label = new JLabel(VisualProxy._labels.getString("ChooseFolders"));
        grp.add(label);
        grpPane.add(grp, BorderLayout.NORTH);
        // The folder proxy gets the wizard's table: an account or a group, new or edited.
        _params = params;
        // The casts to AccessFolders in synchronize and shutDown rely on the proxy requested under
        // this name being of that class.
        folderAccess = _conduit.requestVisualProxy("clientui.account.AccessFolders", params);
        // Status-2 events and the highlighted folder (0) from the folder proxy reach this panel.
        folderAccess.registerForEvent(2, this);
        folderAccess.registerForEvent(0, this);
        ((JComponent)folderAccess).setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5,0,0,0), VisualProxy._labels.getString("FolderAccess")));
        grpPane.add((JComponent)folderAccess, BorderLayout.CENTER);

        JPanel empty1 = new JPanel(new BorderLayout(0, 5));

        JPanel empty = new JPanel(new FlowLayout(FlowLayout.LEFT));

        GridBagConstraints c1 = new GridBagConstraints();

        JButton showDevice = new JButton(showDeviceIcon);
        showDevice.setPreferredSize(new Dimension(20, 20));
        ActionListener activateDevice = new ActionListener()
        {

            public void actionPerformed(ActionEvent ae)
            {
                emptyPanel.add(new JLabel(VisualProxy._labels.getString("")));
                emptyPanel.setBackground(Color.white);
            }
        };

        showDevice.addActionListener(activateDevice);
        empty.add(showDevice);
        empty.add(new JLabel(VisualProxy._labels.getString("PreviewHighlightedFolderContents")));

        empty1.add(empty, BorderLayout.NORTH);

        emptyPanel = new JPanel(new FlowLayout());
        Hashtable list = new Hashtable(1);
        list.put("Selection", "None");
        // The device list starts with no selection until a folder is highlighted in the tree.
        _findResults = _conduit.requestVisualProxy("clientui.device.find.FindResults", list);
        emptyPanel.add((JComponent)_findResults);

        empty1.add(emptyPanel, BorderLayout.CENTER);

        enclosePanel.add(grpPane);
        enclosePanel.add(empty1);
        c.gridy++;
        // This row fills in both directions and takes all spare height, so both columns grow with
        // the panel while the heading keeps its size.
        c.weightx = 2;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        add(enclosePanel, c);
    }
}
