/*
 * Panel for choosing which device folders an account can reach: a folder view on the left and, on
 * the right, a toggle button above a card area that lists the devices of the chosen folder. Folder
 * selections arrive through eventOccurred with event 0 or through the folderDevices callback. Both
 * store the folder name, refresh the device list with it and call showDevices to pick the card.
 * The toggle button also calls showDevices, so the shown card reflects both the button state and
 * the last selected folder. synchronize and refresh are passed straight to the folder view.
 */
package com.dranotia.clientui.account;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.device.find.FindResults;
import com.dranotia.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

public class DeviceAccessPanel 
extends 
	MVPanel
implements
	ActionListener, 
	AccessFoldersListener
{
    /**
     * Icon for the device toggle button, loaded once for the class; it stays null if loading
     * fails, and the button then has no icon.
     */
    static ImageIcon showDeviceIcon;
    static final String PATH = "/graphics/";

    static {
        try {
            showDeviceIcon = new ImageIcon(ImageLoader.getImage(PATH + "previewseldev.gif"));
        } 
        catch ( IOException ex ) {
            System.out.println(" IO Exception while loading the Image ");
        }
    }
    
    
	/**
	 * Folder view, cast to AccessFolders wherever its own methods are needed.
	 */
	VisualProxy       _accessFolders;
	/**
	 * Device list, refreshed with a Folder parameter on each folder selection.
	 */
	VisualProxy       _findResults;
	JToggleButton     _showDevice;
	/**
	 * Last selected folder; null or empty means none is selected, and the instruction card is
	 * shown.
	 */
	String            _selectedFolder;
    JPanel            _enclosePanel;  
    /**
     * Cards are "0" empty, "1" instruction text and "2" the device list. CardLayout shows the
     * first card added, "0", until showDevices runs.
     */
    CardLayout        _cardPane = new CardLayout();
    JPanel            _switchPanels = new JPanel(_cardPane);
	
public void initialize() 
{
}

public void synchronize(SynchronizationListener listener)
{
   ((AccessFolders)_accessFolders).synchronize(listener);
}

public void refresh(Hashtable initialData)
{
	((AccessFolders)_accessFolders).refresh(initialData);
}

/**
 * Handles only event 0, whose data is the folder name. Example: data "Lab" refreshes the device
 * list with Folder set to Lab and, if the toggle is down, shows card "2". Every other event,
 * including 1 and 2 registered in the constructor, returns false.
 */
public boolean eventOccurred(Object source, Object data, int eventID) 
{
	if(eventID == 0)
	{
		_selectedFolder = (String)data;
		
		Hashtable parameters = new Hashtable(1);
		parameters.put("Folder", data);
		_findResults.refresh(parameters);
		
		showDevices();
		return(true);
	}
	else
		return(false);
}

public void actionPerformed(ActionEvent event) 
{
	showDevices();
}

/**
 * Same steps as event 0, reached through the AccessFoldersListener callback.
 */
public void folderDevices(String folderName)
{
    _selectedFolder = folderName;
		
    Hashtable parameters = new Hashtable(1);
    parameters.put("Folder", folderName);
    _findResults.refresh(parameters);
		
    showDevices();
} 


/**
 * Detaches this listener before shutting down the folder view, then the device list, then the
 * panel itself.
 */
public void shutDown()
{
    ((AccessFolders)_accessFolders).removeAccessFoldersListener(this);
	((AccessFolders)_accessFolders).shutDown();
	((FindResults)_findResults).shutDown();
    super.shutDown();
}


/**
 *  Shows the card matching the toggle button state and the selected folder.
 */
void showDevices() 
{
	// Toggle up shows the empty card. Toggle down shows the device list if a folder is selected,
	// otherwise the instruction text.
	if (_showDevice.isSelected())
	{
		if (_selectedFolder != null && _selectedFolder.length() > 0)
			_cardPane.show(_switchPanels, "2");
		else
			_cardPane.show(_switchPanels, "1");
	}
	else
		_cardPane.show(_switchPanels, "0");
}


/**
 *  Constructor for the DeviceAccessPanel object
 */
public DeviceAccessPanel(OutputConduit conduit, Hashtable paramaters) 
{
	// Builds a three-line heading, then two equal columns 60 pixels apart holding the folder view
	// and the device area.
	super(conduit);

	setLayout(new BorderLayout());
	
	JPanel descPanel = new JPanel(new GridLayout(3,1));
	descPanel.add(new JLabel(" "));
	JLabel accessLabel = new JLabel(new StringBuffer("   ").append(VisualProxy._labels.getString("ThisAccountWillHaveAccessToTheDevicesInTheFollowingFolders")).toString());
	accessLabel.setFont(new Font("",Font.BOLD,12));
	descPanel.add(accessLabel);
    descPanel.add(new JLabel(new StringBuffer("    ( ").append(VisualProxy._labels.getString("HighlightFolderAndClickDownDeviceButton")).append(" )").toString()));
    add(descPanel,BorderLayout.NORTH);
    
    
	_enclosePanel = new JPanel(new GridLayout(1,2,60,10));
	
	JPanel wrapperFolders = new JPanel(new GridBagLayout());
	GridBagConstraints folderGbConstraint = new GridBagConstraints();
    
	
	JPanel selectLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	selectLabelPanel.add(new JLabel(VisualProxy._labels.getString("ChooseFolders")));
	
	folderGbConstraint.anchor        = GridBagConstraints.NORTHWEST;
	folderGbConstraint.insets        = new Insets(5,5,5,5);
	folderGbConstraint.weightx       = 1.0;
	folderGbConstraint.gridx         = 0;
	folderGbConstraint.gridy         = 0;
	folderGbConstraint.gridheight    = 1;
	wrapperFolders.add(selectLabelPanel, folderGbConstraint);
		
	// Both views are requested from the conduit by name. The casts here and below require the
	// folder view to be an AccessFolders JComponent and the device view a FindResults JComponent.
	_accessFolders = _conduit.requestVisualProxy("clientui.account.AccessFolders",paramaters);
	_accessFolders.registerForEvent(2, this);
	_accessFolders.registerForEvent(1, this);
	_accessFolders.registerForEvent(0, this);
	((AccessFolders)_accessFolders).addAccessFoldersListener(this);
	((JComponent)_accessFolders).setBorder(BorderFactory.createEmptyBorder());
    
	// The folder view sits under its label and fills a large weighted area.
	folderGbConstraint.gridy    += 1;
	folderGbConstraint.weightx   = 5;
	folderGbConstraint.weighty   = 10;
	folderGbConstraint.gridheight= 10;
	folderGbConstraint.gridwidth = 5;
	folderGbConstraint.fill      = GridBagConstraints.BOTH;
	wrapperFolders.add((JComponent)_accessFolders,folderGbConstraint);
	
	JPanel wrapperDevices = new JPanel(new GridBagLayout());
	GridBagConstraints devicesGbConstraint = new GridBagConstraints();
	

	devicesGbConstraint.insets      = new Insets(5,5,5,5);
	devicesGbConstraint.anchor      = GridBagConstraints.NORTHWEST;
	devicesGbConstraint.gridx       = 0;
	devicesGbConstraint.gridy       = 0;
	devicesGbConstraint.fill        = GridBagConstraints.NONE;
	// Fixed 20 by 20 toggle; its action events go to actionPerformed.
	_showDevice = new JToggleButton(showDeviceIcon);
	_showDevice.addActionListener(this);
    _showDevice.setPreferredSize(new Dimension(20,20));
    _showDevice.setMinimumSize(new Dimension(20,20));
	wrapperDevices.add(_showDevice,devicesGbConstraint);
	
	devicesGbConstraint.gridx++;
    devicesGbConstraint.gridwidth = 3;
    devicesGbConstraint.gridheight = 1;
	wrapperDevices.add(new JLabel(VisualProxy._labels.getString("Devices")), devicesGbConstraint);
    devicesGbConstraint.weightx = 0.0;
    devicesGbConstraint.weighty = 0.0;
    devicesGbConstraint.fill = GridBagConstraints.BOTH;
  
    JPanel emptyPanel = new JPanel();
    // Instruction card: wrapping text on white, above a white filler that takes the extra height.
    JPanel titlePanel = new JPanel(new GridBagLayout());
    
    GridBagConstraints gbConstraints = new GridBagConstraints();
    gbConstraints.anchor = GridBagConstraints.NORTHWEST;
    gbConstraints.gridx  = 0;
    gbConstraints.gridy  = 0;
    gbConstraints.weightx= 0.0;
    gbConstraints.weighty= 0.0;
    gbConstraints.insets = new Insets(10,0,10,0);
    gbConstraints.fill   = GridBagConstraints.HORIZONTAL;
    titlePanel.setBackground(Color.white);
    JTextArea titleLabel = new JTextArea();
    titleLabel.setBorder(BorderFactory.createEmptyBorder());
    titleLabel.setFont(new Font("",Font.PLAIN,12));
    titleLabel.setText(VisualProxy._labels.getString("HighlightOneOfTheFoldersOnTheLeftToSeeTheDevicesItContains"));
    titleLabel.setLineWrap(true);
    titleLabel.setWrapStyleWord(true);
    titleLabel.setEditable(false);
    titlePanel.setBorder(BorderFactory.createEmptyBorder());
    titlePanel.add(titleLabel,gbConstraints);
        
    gbConstraints.gridy++;
    gbConstraints.weighty = 5.0;
    JComponent container = new JPanel();
    container.setBackground(Color.white);
    titlePanel.add(container,gbConstraints);  
        
    Hashtable parms2 = new Hashtable(2);
	Hashtable parms = new Hashtable(2);
	// The device list is requested with Selection set to None.
	parms.put("Selection", "None");
	_findResults = _conduit.requestVisualProxy("clientui.device.find.FindResults", parms);
	((JComponent)_findResults).setBorder(BorderFactory.createEmptyBorder());
    
    _switchPanels.add(emptyPanel, "0");
    _switchPanels.add(titlePanel, "1");
    _switchPanels.add((JComponent)_findResults, "2");
    
    
    // The card area goes below the button row and fills the rest of the column.
    devicesGbConstraint.gridx = 0;
    devicesGbConstraint.gridy += 1;
    devicesGbConstraint.weightx = 5;
    devicesGbConstraint.weighty = 10;
    devicesGbConstraint.gridwidth = 5;
    devicesGbConstraint.gridheight = 10;
    wrapperDevices.add(_switchPanels,devicesGbConstraint);
	
	_enclosePanel.add(wrapperFolders);
	_enclosePanel.add(wrapperDevices);
	// Fixes the preferred sizes of the two-column area and of the whole panel.
	_enclosePanel.setPreferredSize(new Dimension(600,350));
	add(_enclosePanel,BorderLayout.CENTER);
    setPreferredSize(new Dimension(675, 350));
}


}
