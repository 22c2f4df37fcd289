package com.dranotia.clientui.folder.map;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * <p>Title: MapPage</p>
 * <p>Description: This panel is used to view and edit a map configuration applied
 * to a folder.  A background graphic for the map is represented by a filename
 * attribute in the map element.  A locations element holds the positions of
 * the devices that have been associated with the map.</p>
 */
public class MapPage extends MVPanel implements ActionListener 
{
	static ImageIcon SETBACKGROUND_ICON, RESETLOCATIONS_ICON;
	static
	{
		try
		{
			SETBACKGROUND_ICON = new ImageIcon(ImageLoader.getImage("/graphics/tasks/map.gif"));
			RESETLOCATIONS_ICON = new ImageIcon(ImageLoader.getImage("/graphics/mapicons.gif"));
		}
		catch (IOException ex) { System.err.println("Error loading MapPage icons: "+ex.getMessage()); }
	}
	
	/** Path of folder */
	String _folder;
	
	/** Background string */
	String _background = "";
	
	/** Subpanel for displaying icons */
	IconPanel _iconPanel;

	/** Background button */
	JButton _setBackgroundButton;
	
	/** Reset locations button */
	JButton _resetLocationsButton;
	
	/** Apply button - only created if the user may configure the map */
	JButton _applyButton = null;
	
	/** Undo button - only created if the user may configure the map */
	JButton _undoButton = null;
	
	public void actionPerformed(ActionEvent ae) 
	{
		// This listener is attached only when _applyButton and _undoButton exist, so they cannot
		// be null here.
		_undoButton.setEnabled(true);
		_applyButton.setEnabled(true);
		
		// Event 2 marks the page as changed; this fires when the labels checkbox is toggled by the
		// user.
		eventOccurred(this, new String(), 2);
	}

	/** Whether the panel has been initialized */
	boolean _initialized = false;
	
	/** Thread that will be used to do loading and refreshing */
	int _threadId = new Random(System.currentTimeMillis()).nextInt(10);
	
	/** Show names */
	JCheckBox _showLabels;
	
	/**
	 * Used by IconPanel to notify us that it was changed.
	 */
	public boolean eventOccurred(Object source, Object data, int event)
	{
		// Apply and Undo are enabled only when the base class accepts the event. This method can
		// run for event 2 only when the buttons exist, because IconPanel's edits are allowed only
		// in that case.
		if (super.eventOccurred(source, data, event))
		{
			if (event == 2)
			{
				_applyButton.setEnabled(true);
				_undoButton.setEnabled(true);
			}

			return true;
		} else return false;
	}

	/**
	 * Reload the map data, discarding any unapplied changes.
	 */
	public void refresh()
	{
		// _applyButton is non-null only when the user was permitted during initialization, so a
		// read-only page never reloads here.
		if (_applyButton != null)
		{
			_undoButton.setEnabled(false);
			_applyButton.setEnabled(false);
			
			// Reloading goes through the conduit on this page's own thread id, keeping conduit
			// calls off the Swing event thread.
			_conduit.post(_threadId, 
				new Runnable()
				{
					public void run()
					{
						onInitialize();
					}
				});
			
			// Event 3 signals that the page no longer holds unapplied changes.
			eventOccurred(this, new String(), 3);
		}
	}	
	
	/**
	 * Refresh this page with a different folder context.
	 */
	public void refresh(Object data)
	{
		Hashtable table = (Hashtable)data;
		
		if (table.containsKey("FilteredFolder"))
		{
			// An empty FilteredFolder string clears the filter (null) rather than filtering on "".
			final String folder = (String)table.get("FilteredFolder");
			_conduit.post(_threadId,
				new Runnable()
				{
					public void run()
					{
						// The icon panel is shut down before the filter changes and then
						// reinitialized, all on the page's conduit thread.
						_iconPanel.shutDown();
						_iconPanel.setFilteredFolder(folder.length() > 0 ? folder : null);
						_iconPanel.initialize();
					}
				});
		}
	}

	/**
	 * Enable or disable the panel's controls; apply and undo are always disabled.
	 */
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		
		_iconPanel.setEnabled(enable);
			
		if (_applyButton != null)
		{
			_setBackgroundButton.setEnabled(enable);
			_resetLocationsButton.setEnabled(enable);
			_showLabels.setEnabled(enable);
			// Apply and Undo stay disabled even when enabling, because enabling does not create
			// unapplied changes.
			_applyButton.setEnabled(false);
			_undoButton.setEnabled(false);
		}
	}
	
	/**
	 * Stop the panel setting any new locations.
	 */
	public void shutDown()
	{
		super.shutDown();
		
		try
		{
			// _iconPanel may be null if shutDown runs before construction finishes; the
			// NullPointerException is ignored.
			_iconPanel.shutDown();
		}
		catch (NullPointerException ex) { }
	}
	
	/**
	 * Apply the changes in the display to the map element.
	 */
	public void synchronize(SynchronizationListener listener)
	{
		if (_applyButton != null)
		{
			// Create a monitor that will multiplex callbacks from data store calls
			SynchronizationMonitor monitor = new SynchronizationMonitor(this, listener,
				VisualProxy._labels.getString("ApplyingMapChanges"),
				VisualProxy._labels.getString("FinishedApplyingMapChanges"),
				VisualProxy._labels.getString("ErrorApplyingMapChanges"));
	
			// Build the map element
			MapElem mapElem = new MapElem();
			// The stored map always carries background, showlabels and locations, matching what
			// onInitialize reads back.
			mapElem.addChild("background", new StringElem(_background));
			mapElem.addChild("showlabels", new BooleanElem(_showLabels.isSelected()));
			
			MapElem locationElem = new MapElem();
	
			try
			{
				_iconPanel.getIconLocations(locationElem);
			}
			catch (NullPointerException ex) { }
	
			mapElem.addChild("locations", locationElem);
	
			// Create a setData of the map
			Hashtable items = new Hashtable(1);
			// The map is stored under the key "<folder>.map", the same key onInitialize reads.
			items.put(_folder+".map", mapElem);
			
			// The monitor is told how many setData calls to expect (one) before the call.
			// finalCall then closes the batch so it can report completion.
			monitor.incrementCalls(items.size());
			_conduit.setData(items, monitor);
			monitor.finalCall();
			
			eventOccurred(this, new String(), 3);
		}
		else listener.synchronizationSucceeded(this);
	}
	
	/**
	 * Initialize the panel and load the map data.  If the conduit fails this
	 * will update the panel to show an error message.
	 */
	protected void onInitialize()
	{
		try
		{
			// Permission probing and building the control strip run only on the first pass; later
			// calls from refresh() skip straight to reloading the map data.
			if (!_initialized)
			{
				// Check user permission - if not admin user don't show
				// the configuration elements.  The only problem with this is
				// that a user might temporarily lose permission and might
				// click the configuration button and get methodexceptions -
				// unlikely though
				boolean userPermitted;
				// Folders whose path contains "TempFolder" are never editable, and no permission
				// calls are made for them.
				if (_folder.indexOf("TempFolder") != -1)
				{
					userPermitted = false;
				}
				else
				{
					try
					{
						// If the current user cannot be looked up, a RuleException falls through
						// to userPermitted = true.
						String currentUserLogin = _conduit.callRule("GetCurrentUser").stringValue();
						try
						{
							ListElem arg = new ListElem();
							arg.add("FolderConfiguration");
							
							// Success is all that matters here; a MethodException means the user
							// lacks the privilege directly, so the first group is tried next.
							_conduit.callMethod(currentUserLogin, "getPrivilege", arg);

							userPermitted = true;
						}
						catch (MethodException ex)
						{
							Element groups = _conduit.callMethod(currentUserLogin, "getGroups");
							if (groups.getNumChildren() > 0)
							{
								try
								{
									// Only the first group returned is checked; privileges held
									// through later groups do not grant editing.
									String firstGroup = groups.getChild(0).stringValue();
	
									ListElem arg = new ListElem();
									arg.add("FolderConfiguration");
							
									_conduit.callMethod(firstGroup, "getPrivilege", arg);

									userPermitted = true;
								}
								catch (MethodException ex2) { userPermitted = false; }
							} 
							else userPermitted = false;
						}
					} catch (RuleException ex) { userPermitted = true; }
				}
				
				if (userPermitted)
				{
					JPanel panel = new JPanel();
					panel.setLayout(new FlowLayout(FlowLayout.RIGHT));

					_showLabels = new JCheckBox(VisualProxy._labels.getString("ShowDeviceNames"));
					_showLabels.setEnabled(false);
					_showLabels.setSelected(true);
					_showLabels.addActionListener(this);
					_showLabels.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								_iconPanel.showLabels(_showLabels.isSelected());
							}
						});
					panel.add(_showLabels);
					
					_setBackgroundButton = new JButton(SETBACKGROUND_ICON);
					_setBackgroundButton.setEnabled(false);
					_setBackgroundButton.setPreferredSize(new Dimension(23, 23));
					_setBackgroundButton.setMaximumSize(new Dimension(23, 23));
					_setBackgroundButton.setToolTipText(VisualProxy._labels.getString("SetBackground..."));
					_setBackgroundButton.getAccessibleContext().setAccessibleName("SetBackgroundButton");
					_setBackgroundButton.addActionListener(
						new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								onSetBackground();
							}
						});
					
					panel.add(_setBackgroundButton);
	
					_resetLocationsButton = new JButton(RESETLOCATIONS_ICON);
					_resetLocationsButton.setEnabled(false);
					_resetLocationsButton.setPreferredSize(new Dimension(23, 23));
					_resetLocationsButton.setMaximumSize(new Dimension(23, 23));
					_resetLocationsButton.setToolTipText(VisualProxy._labels.getString("AutoArrange"));
					_resetLocationsButton.getAccessibleContext().setAccessibleName("ResetLocationsButton");
					_resetLocationsButton.addActionListener(
						new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								onResetLocations();
							}
						});
	
					panel.add(_resetLocationsButton);
					
					_undoButton = new JButton(VisualProxy._labels.getString("Undo"));
					_undoButton.setEnabled(false);
					_undoButton.addActionListener(
						new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								refresh();
							}
						});
	
					panel.add(_undoButton);
					
					_applyButton = new JButton(VisualProxy._labels.getString("Apply"));
					_applyButton.setEnabled(false);
					_applyButton.addActionListener(
						new ActionListener()
						{
							public void actionPerformed(ActionEvent ae)
							{
								synchronize();
							}
						});
					
					panel.add(_applyButton);
	
					// The panel is built off the Swing thread but added on it, because the layout
					// is changed through invokeLater.
					final JPanel finalPanel = panel; 
					SwingUtilities.invokeLater(
						new Runnable()
						{
							public void run()
							{
								add(finalPanel, BorderLayout.SOUTH);
								revalidate();
								repaint();
							}
						});
				}
				
				// The icon panel is told whether editing is allowed before it initializes.
				_iconPanel.setAllowEditing(userPermitted);
				_iconPanel.initialize();
				
				_initialized = true;
			}

			try
			{
				final Element mapData = _conduit.getData(_folder+".map");
				SwingUtilities.invokeLater(
					new Runnable()
					{
						public void run()
						{
							// A map with no "showlabels" child shows labels by default.
							boolean showLabels = !mapData.hasChild("showlabels") || mapData.getChild("showlabels").booleanValue();

							_iconPanel.showLabels(showLabels);
							
							if (_applyButton != null)
							{
								// The checkbox listener is removed while the stored value is set
								// and then added back. Otherwise setting it would call
								// actionPerformed and enable Apply and Undo as if the user had
								// made a change.
								_showLabels.removeActionListener(MapPage.this);
								_showLabels.setSelected(showLabels);
								_showLabels.addActionListener(MapPage.this);
								_showLabels.setEnabled(true);
								
								_setBackgroundButton.setEnabled(true);
								_resetLocationsButton.setEnabled(true);
							}
							
							// This assumes a stored map always has "background" and "locations"
							// children; the locations child must be a MapElem.
							_background = mapData.getChild("background").stringValue();
							_iconPanel.setBackgroundGraphic(_background);
							
							_iconPanel.setIconLocations((MapElem)mapData.getChild("locations"));
						}
					});
			}
			catch (GetDataException ex)
			{
				SwingUtilities.invokeLater(
					new Runnable()
					{
						public void run()
						{
							_iconPanel.showLabels(true);
							
							if (_applyButton != null)
							{
								// Same listener swap as for loaded data, so resetting to defaults
								// does not count as a user change.
								_showLabels.removeActionListener(MapPage.this);
								_showLabels.setSelected(true);
								_showLabels.addActionListener(MapPage.this);
								_showLabels.setEnabled(true);
								
								_setBackgroundButton.setEnabled(true);
								_resetLocationsButton.setEnabled(true);
							}
							
							_background = "";
							_iconPanel.setBackgroundGraphic(_background);
							
							_iconPanel.setIconLocations(new MapElem());								
						}
					});
			}
		} catch (OutputConduitException ex)
		{
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						JComponent errorComp = new JLabel(VisualProxy._labels.getString("Error"));
						errorComp.setBackground(Color.white);
						errorComp.setOpaque(true);
						errorComp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.darkGray), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
	
						removeAll();
						add(errorComp, BorderLayout.NORTH);
						revalidate();
						repaint();
					}
				});
		}
	}

	/**
	 * Reset the locations of the device icons.
	 */
	protected void onResetLocations()
	{
		_iconPanel.resetIconLocations();
		eventOccurred(this, new String(), 2);
	}
	
	/**
	 * Show the background selection dialog.
	 */
	protected void onSetBackground()
	{
		// The dialog gets a JFrame owner only when the top-level ancestor is a frame; otherwise it
		// has none.
		BackgroundSelectionDialog dialog = new BackgroundSelectionDialog(getTopLevelAncestor() instanceof JFrame ? 
			(JFrame)getTopLevelAncestor() : null, _conduit, _folder, _background);
		// This page subscribes to events 4 through 8, 11 and 12 from the dialog.
		for (int i=4; i<=8; ++i)
		{
			dialog.registerForEvent(i, this);
		}
		dialog.registerForEvent(11, this);
		dialog.registerForEvent(12, this);
		// The check of okPressed right after show() relies on the dialog blocking until it closes.
		dialog.show();
		
		if (dialog.okPressed())
		{
			_background = dialog.getBackgroundGraphic();
			_iconPanel.setBackgroundGraphic(_background);
			eventOccurred(this, new String(), 2);
		}
	}
	
	/**
	 * Constructor.  Use a border layout to fill the panel with the iconpanel
	 * subpanel in a scroll container.
	 * 
	 * @param conduit the conduit to use for looking up devices
	 * @param properties the page properties, including the "Target" folder path
	 */
	public MapPage(OutputConduit conduit, Hashtable properties)
	{
		super(conduit, true, true);

		_folder = (String)properties.get("Target");

		setLayout(new BorderLayout());
		setBackground(Color.white);
		
		// Add the icon panel which is the center of the map page
		_iconPanel = new IconPanel(_conduit, _folder);
		
		// Set the filtered folder
		if (properties.containsKey("FilteredFolder"))
		{
			String folder = (String)properties.get("FilteredFolder");
			_iconPanel.setFilteredFolder(folder.length() > 0 ? folder : null);
		}
		
		// Set the selectedDevice, which is used when a map is used from more than
		// one device, so that the correct item is selected.
		if (properties.containsKey("DeviceTarget"))
			_iconPanel.eventOccurred(this, (String)properties.get("DeviceTarget"), 0);
		
		// The page forwards events 0 and 1 to the icon panel and listens for events 0 and 2 from
		// it.
		registerForEvent(1, _iconPanel);
		registerForEvent(0, _iconPanel);
		_iconPanel.registerForEvent(2, this);
		_iconPanel.registerForEvent(0, this);
		
		JComponent panel = new JScrollPane(_iconPanel);
		panel.setBorder(BorderFactory.createLineBorder(Color.darkGray));

		add(panel, BorderLayout.CENTER);
		
		// Initialization, including the permission checks, is posted to the conduit thread so the
		// constructor returns without waiting on data store calls.
		_conduit.post(_threadId,
			new Runnable()
			{
				public void run()
				{
					onInitialize();
				}
			});
	}
}
