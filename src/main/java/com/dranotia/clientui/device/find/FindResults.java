package com.dranotia.clientui.device.find;

import com.dranotia.clientui.AddObserverAdapter;
import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.RemoveObserverException;
import com.dranotia.clientui.RuleAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPLabel;
import com.dranotia.util.MVPList;
import com.dranotia.util.SortedListModel;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  The FindResults panel shows the results of a find 
 *  be it from manual addition, a discovery, or filtering.
 *  The list shows the devices in the original folder if
 *  no filter has been specified, or the devices in the
 *  filtered folder if one has been specified.
 *
 *  Supported events:
 *
 *    - RemoveDevices - Remove the currently selected indices
 *                      from the handler.
 *  Options:
 *
 *   - Title
 *               - MVPLabel object that is drawn on the header
 *               - of the panel.
 *   - Filtering
 *               - Whether this panel supports filtering or not.
 *               - Default is false
 *   - BroadcastFilteredFolders
 *               - Whether to send a message when devices are
 *               - selected indicating the filtered folder 
 *               - or not.
 *               - Default is true
 *   - Capability
 *               - Optional capability filter lexpr
 *               - Default is 'true'
 *   - BroadcastDelay
 *               - Optional time in ms to delay posting device
 *               - listing selection events
 *               - Default is 1100
 *   - DoubleClickAction
 *               - Optional Action to perform when the
 *               - user double clicks on a list item
 */
public class FindResults extends MVPanel implements EventListener, ListDataListener, ListSelectionListener {


	///////////////////////////////////////////////////////////////
	//  Static Fields
	/////////////////////////////////////////////////////////////////

	/**
	 *  When not specified in the BroadcastDelay option, this
	 *  is the number of ms to delay posting device listing
	 *  selection events.
	 */
	static int BROADCAST_DELAY = 1100;

	/** This is used to draw the names of devices */
	static Font DEVICELIST_FONT = new Font("SansSerif", Font.PLAIN, 11);

	/** This is used to map family ids to icons */
	static Hashtable _icons = new Hashtable(5);

	/** The key of the popup menu provider for the device list */
	static final String POPUP_MENU_PROVIDER_KEY = "deviceFactory";

	// Load the device node icons
	static {
		try {
			Enumeration keys = VisualProxy._core.getKeys("DeviceNode");
			while(keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				_icons.put(key, new ImageIcon(ImageLoader.getImage(
					VisualProxy._core.getValue("DeviceNode." + key))));
			}
		}
		catch(IOException e) {
			System.err.println(new StringBuffer(
					"Error loading FindResults icons: ").append(
					e.getMessage()).toString());
		}
	}


	///////////////////////////////////////////////////////////////
	//  Nested Classes
	///////////////////////////////////////////////////////////////

	/**
	 *  This is used to display items in the list. It contains
	 *  all of the information for one device.
	 */
	static class DeviceLabel extends DefaultListCellRenderer {
	

		///////////////////////////////////////////////////////
		//  Fields
		///////////////////////////////////////////////////////

		/** The id of the device this object represents */
		String _id;

		/** false if the device is not capable w.r.t. the filter */
		boolean _capable;


		///////////////////////////////////////////////////////
		//  DefaultListCellRenderer Overrides
		///////////////////////////////////////////////////////

		/** Paint the label and cross it off if it's incapable */
		public void paint(Graphics g) {
		
			// Call the parent's paint method
			super.paint(g);
			
			// If it's not capable, cross it off
			if(!_capable) {
				// The strike line spans the preferred size, not the painted bounds, so it runs
				// across the text and icon width at half the preferred height.
				Dimension d = getPreferredSize();
				g.drawLine(0, d.height / 2, d.width, d.height / 2);
			}
		}
	
		/** Ignore font changes, we set the font once and leave it */
		public void setFont(Font f) {}

		/** Ignore icon changes, the family id sets that, not anyone else */
		public void setIcon(Icon icon) {}

	
		///////////////////////////////////////////////////////
		//  Object Overrides
		///////////////////////////////////////////////////////

		/** Return the text associated with the label */
		public String toString() { return getText(); }
	

		///////////////////////////////////////////////////////
		//  Protected Methods
		///////////////////////////////////////////////////////

		/** Return the provisioning id the device this label represents */
		protected String getId() { return _id; }
	
		/** Return true if the device this label represents is capable */
		protected boolean isCapable() { return _capable; }
	
		/** If the device is not capable, cross it off with a line */
		protected void setCapable(boolean b) {
			_capable = b;
		}
	
	
		/** Set the icon based on the family id */
		protected void setFamilyId(int i) {
		
			// Find the icon id
			String id = "SNMPPrinter";
			// Family ids below -1 use the PrintServer icon, ids 0 to 65535 use Printer, and -1 or
			// anything from 65536 up falls through to SNMPPrinter. For example, -5 gives
			// PrintServer, 300 gives Printer and 70000 gives SNMPPrinter.
			if(i < -1) {
				id = "PrintServer";
			}
			else if(i > -1 && i < 65536) {
				id = "Printer";
			}
		
			// Set the icon
			super.setIcon((ImageIcon)FindResults._icons.get(id));
		}
		
		
		///////////////////////////////////////////////////////
		//  Constructor
		///////////////////////////////////////////////////////

		/**
		 *  Construct a label for the device with the given id
		 */
		protected DeviceLabel(FindResults view, String id) {
		
			// Init
			_capable = view._capability.equals("true\n");
			_id      = id;

			// Set the desired text and font
			setText(VisualProxy._labels.getString("Loading..."));
			super.setFont(DEVICELIST_FONT);
		}
	}


	///////////////////////////////////////////////////////////////
	//  Fields
	///////////////////////////////////////////////////////////////

	/** The title of the panel */
	String _title = null;

	/** The label for the table */
	MVPLabel _titleLabel;

	/** A list of devices found over network */
	MVPList _deviceList = new MVPList(new SortedListModel(), POPUP_MENU_PROVIDER_KEY);

	/** Select all capable devices */
	MVPButton _selectAllCapable = null;

	/** Map from device ids to DeviceLabels */
	Map _devices = new HashMap(50);
	
	/** The lexpr filter for displaying only capable devices */
	String _capability;
	
	/** How long to wait before sending out selection events */
	Timer _timer;
	
	/** The id of the most recent folder to be associated with */
	String _folder = null;
	
	/** The id of the filtered folder */
	String _filteredFolder = null;
	
	/** The id of the capable filtered folder */
	String _capableFolder = null;
	
	/** The current filter lexpr */
	String _filter;
	
	/** The thread ID to use with posts to the handler */
	int _threadId = new Random(System.currentTimeMillis()).nextInt(10);
	
	/** The filter selection panel at the top */
	VisualProxy _filterSelectionPanel = null;
	
	/** If true, the filtered folder is included when broadcasting folder selections */
	boolean _broadcastFilteredFolders;
	

	///////////////////////////////////////////////////////////////
	//  EventListener Interface Methods
	///////////////////////////////////////////////////////////////
	
	/**
	 *  Add a device to panel if it is new
	 *
	 *  @param    sourceId  The id of the handler
	 *  @param    eventId   The event ID, can't be null
	 *  @param    eventData May be null
	 */
	public void event(final String sourceId, final String eventId,
										final Element eventData) {

		// If we've got a folder being removed, we need to stop listening
		// to it and cleanup.  If we get a nameChange event, it is
		// actually an intialization event for one of our devices;
		// otherwise, it is a change in the associated folder (e.g.
		// a device is added/removed)				
		// Add/remove from the list depending on the event id.
		//
		// If we don't have a folder filtered, then the new device
		// gets added right away; otherwise, it will be filtered.
		if(eventId.equals("MarkVision.FrequentTasks")) {
			_deviceList.enableContextMenu(POPUP_MENU_PROVIDER_KEY);
		}
		// All folder and conduit work runs on this panel's conduit thread. Every change to the
		// Swing list model is handed back to the event thread with invokeLater.
		_conduit.post(_threadId, new Runnable() {
			public void run() {
			
				if(eventId.equals("folderBeingRemoved")) {
					try {
						disassociateWithFolder();
					}
					catch(RemoveObserverException exc) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								setEnabled(false);
							}
						});
					}
				}
				else if(eventId.equals("nameChange")) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							((DeviceLabel)_devices.get(sourceId))
								.setText(eventData.stringValue());
							_deviceList.revalidate();
							_deviceList.repaint();
						}
					});
				}
				else if(sourceId.equals(_folder) || sourceId.equals(_filteredFolder)) {
					if(eventId.equals("newDevices")) {
						// Only ids not already in _devices get a new label, so a repeated
						// newDevices listing never adds duplicate rows.
						final Vector deviceList = new Vector(eventData.getNumChildren(), 1);
						ElementIterator iterator = eventData.iterator();
				
						while(iterator.hasNext()) {
							String id = iterator.next().stringValue();
					
							if(!_devices.containsKey(id)) {
								DeviceLabel label = new DeviceLabel(FindResults.this, id);
								_devices.put(id, label);
								deviceList.addElement(label);
							}
						}
				
						if(deviceList.size() > 0) {
						
							// Update our store first
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									((SortedListModel)_deviceList.getModel()).addItems(deviceList);
									_deviceList.revalidate();
									_deviceList.repaint();
								}
							});
						
							// Setup handling for name changes
							Vector ids  = new Vector(eventData.getNumChildren(), 1);
							// Three data keys are requested per device, so the capacity is three
							// times the child count.
							Vector args = new Vector(eventData.getNumChildren() * 3, 1);
							iterator = eventData.iterator();
					
							while(iterator.hasNext()) {
						
								// Generate the id and arg pieces
								String id = iterator.next().stringValue();
						
								// Add them to the respective stores lists
								ids.addElement(id);
								// Each key is the device id plus a suffix. The listener below
								// strips the same suffix to recover the id, so these strings must
								// match the ones tested there.
								args.addElement(id + ".getName");
								args.addElement(id + ".configuration.summary.modelName");
								args.addElement(id + ".familyId");
							}
					
							// Add ourselves as observers for name changes, in one fell swoop
							_conduit.addObserver(ids, "nameChange", FindResults.this, new AddObserverAdapter());
						
							// Make a one time data request
							_conduit.getData(args, new DataListener() {
							
								// Keys are handled in hashtable order, not request order. Any key
								// that is neither a name nor a model name is treated as a
								// familyId.
								public void dataUpdate(Hashtable newData) {
								
									// Do like we've been getting nameChange events
									// We'll do this in the same order we get the data in
									Enumeration keys = newData.keys();
									while(keys.hasMoreElements()) {
										// A device removed between the request and the reply has
										// no label. The resulting NullPointerException is
										// swallowed so the rest of the reply is still applied.
										try {
											String key = (String)keys.nextElement();
							
											if(key.endsWith(".getName")) {
												// A name reply goes through the same path as a live
												// nameChange event, so the text update is posted to
												// the conduit thread and then to the event thread.
												event(key.substring(0, key.length() - ".getName".length()), "nameChange", (Element)newData.get(key));
											}
											else if(key.endsWith(".configuration.summary.modelName")) {
												((DeviceLabel)_devices.get(key.substring(0, key.length() - ".configuration.summary.modelName".length())))
													.setToolTipText(((Element)newData.get(key)).stringValue());
											}
											else {
												((DeviceLabel)_devices.get(key.substring(0, key.length() - ".familyId".length())))
													.setFamilyId(((Element)newData.get(key)).intValue());
											}
										}
										catch(NullPointerException exc) {
											// If we don't find a device, keep going
										}
									}
									_deviceList.revalidate();
									_deviceList.repaint();
								}
							
								public void dataRequestFailed(GetDataException e) {}
							});
						}
					}
					else {
						// Labels are collected here and removed from the model later on the event
						// thread. _devices is updated at once, on this thread.
						final LinkedList removeList = new LinkedList();
						Vector ids = new Vector(eventData.getNumChildren(), 1);
						ElementIterator iterator = eventData.iterator();
						while(iterator.hasNext()) {
							String id = iterator.next().stringValue();
							removeList.add(_devices.get(id));
							_devices.remove(id);
							ids.addElement(id);
						}
				
						// Only do this if we actually have items to remove
						if(ids.size() > 0) {
							_conduit.removeObserver(ids, "nameChange", FindResults.this, new RemoveObserverAdapter());
						}
				
						// Remove the devices from store
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								((SortedListModel)_deviceList.getModel()).removeItems(removeList);
								_deviceList.revalidate();
								_deviceList.repaint();
							}
						});
					}
				}
				else {
				
					// Update the store
					ElementIterator iterator = eventData.iterator();
					// Events from any other source come from the capable folder. A device in a
					// newDevices event there becomes capable; in any other event it is struck off.
					// Ids not in the store are ignored.
					while(iterator.hasNext()) {
						String id = iterator.next().stringValue();
					
						if(_devices.containsKey(id)) {
							((DeviceLabel)_devices.get(id)).setCapable(eventId.equals("newDevices"));
						}
					}
					_deviceList.revalidate();
					_deviceList.repaint();
				}
			}
		});
	}
	

	///////////////////////////////////////////////////////////////
	//  ListDataListener Interface Methods
	///////////////////////////////////////////////////////////////
	
	public void contentsChanged(ListDataEvent e) {
		// The device count is appended only while a folder is associated. With a title of
		// "Devices" and 12 rows, this shows "Devices (12)".
		_titleLabel.setTextLiteral(_title + (_folder != null ? " (" + _deviceList.getModel().getSize() + ")" : ""));
		_titleLabel.revalidate();
		_titleLabel.repaint();
	}
	
	public void intervalAdded(ListDataEvent e) {
		contentsChanged(e);
	}
	
	public void intervalRemoved(ListDataEvent e) {
		contentsChanged(e);
	}


	///////////////////////////////////////////////////////////////
	//  MVPanel Overrides
	///////////////////////////////////////////////////////////////

	/**
	 *  Handle device selection events from other panels and
	 *  the RemoveDevices event.
	 */
	public boolean eventOccurred(Object source, Object data, int eventType) {
		if(super.eventOccurred(source, data, eventType)) {

			// Another panel selected devices, mirror that selection
			if(source != this && eventType == MVEventListener.EVENT_SELECTION && !data.toString().equals(POPUP_MENU_PROVIDER_KEY)) {
				StringTokenizer ids = new StringTokenizer((String)data, ";");
				LinkedList labels = new LinkedList();
				while(ids.hasMoreTokens()) {
					String id = ids.nextToken();
					DeviceLabel label = (DeviceLabel)_devices.get(id);
					if(label != null) {
						labels.add(label);
					}
				}

				// Collect the indices of the selected labels
				int[] selection = new int[0];
				SortedListModel model = (SortedListModel)_deviceList.getModel();
				for(int i=0; i<model.getSize(); i++) {
					if(labels.contains(model.getElementAt(i))) {
						// The index array grows by one for each match, keeping indices in
						// ascending model order.
						int[] grown = new int[selection.length + 1];
						for(int j=0; j<selection.length; j++) {
							grown[j] = selection[j];
						}
						grown[selection.length] = i;
						selection = grown;
					}
				}

				// Select them without broadcasting our own event
				_deviceList.removeListSelectionListener(this);
				_deviceList.setSelectedIndices(selection);
				_deviceList.addListSelectionListener(this);
				_deviceList.repaint();
				return true;
			}
			// Event type 13 is a command. RemoveDevices is acted on only while this panel is
			// showing, so hidden panels do not prompt.
			if(eventType == MVEventListener.EVENT_CUSTOM && source != this) {
				if(!isShowing() || !((String)data).startsWith("RemoveDevices")) {
					return false;
				}
				onRemoveDevices();
			}
			return true;
		}
		return false;
	}

	/**
	 *  Refresh the capabilities of the list.
	 *
	 *  @param  newData     Optional new options.
	 *                      FindResults recognizes the following options:
	 *                          - Capability     Optional new capability filter
	 *                          - Folder         Optional new folder to associate with
	 *
	 */
	public void refresh(Object newData) {
	
		// newData must be a Hashtable; any other type fails the cast.
		Hashtable options = (Hashtable)newData;

		// See if there is a new capability filter
		if(options.containsKey("Capability")) {
			_capability = (String)options.get("Capability");
	
			// Just call the setCapability function if we're already
			// associated with a folder.
			if(_folder != null) {
				// The capability is stored at once, but the folder work is queued on the conduit
				// thread behind any earlier posts.
				_conduit.post(_threadId, new Runnable() {
					public void run() {
						setCapability();
					}
				});
			}
		}
	
		// See if there is a new folder to associate with
		// For the time being, we'll assume that the new folder
		// isn't the same as the existing one
		if(options.containsKey("Folder")) {
			final String newFolder = (String)options.get("Folder");
			_conduit.post(_threadId, new Runnable() {
				public void run() {
			
					// Drop the current folder before taking the new one
					try {
						disassociateWithFolder();
					}
					catch(RemoveObserverException exc) {}

					// Save the new folder
					_folder = newFolder;

					// Just call the setFilter function
					setFilter("true\n");
		
					// If we won't be able to do anything
					if(_folder == null && _title != null) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								_titleLabel.setTextLiteral(_title);
								_titleLabel.revalidate();
								_titleLabel.repaint();
							}
						});
					}
				}
			});
		}
	}

	/** Enable or disabled a folder appropriately */
	public void setEnabled(boolean b) {
		// Child components are toggled too, because disabling the panel does not disable its
		// children.
		super.setEnabled(b);
	
		if(_title != null) {
			_titleLabel.setEnabled(b);
		}
		if(_selectAllCapable != null) {
			_selectAllCapable.setEnabled(b);
		}
		_deviceList.setEnabled(b);
	
		if(_filterSelectionPanel != null) {
			((JComponent)_filterSelectionPanel).setEnabled(b);
		}
	}

	/**
	 *  Shutdown this browse devices tool
	 */
	public void shutDown() {
		super.shutDown();
		
		// Folder teardown is queued on the conduit thread so it runs after any pending filter or
		// capability work. The filter panel is shut down right away.
		_conduit.post(_threadId, new Runnable() {
			public void run() {
			
				// Disassociate from the folder
				try {
					disassociateWithFolder();
				}
				catch(RemoveObserverException exc) {}
			}
		});
		
		if(_filterSelectionPanel != null) {
			_filterSelectionPanel.shutDown();
		}
	}


	///////////////////////////////////////////////////////////////
	//  ListSelectionListener Interface Implementation
	///////////////////////////////////////////////////////////////

	/**
	 *  When the user stops adjusting the selection, we should start
	 *  a timer which will broadcast selection events after the
	 *  broadcast delay.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Changes made while the user is still dragging are ignored; only the final selection
		// starts the timer.
		if(!e.getValueIsAdjusting()) {
		
			// We'll only send off the event if we think they've
			// actually made a change to the selection.
			//
			// We do this by determining that the union of the selected
			// labels and our store is the present selection.
			boolean same = true;
			// The loop checks every row in the changed range. If any row no longer has a label in
			// _devices, such as a row just cleared, the broadcast is skipped.
			for(int i = e.getFirstIndex(); i<=e.getLastIndex() && same; i++) {
				same = _devices.containsValue(_deviceList.getModel().getElementAt(i));
			}
		
			// If the changed entries are all in our store
			if(same && _timer != null) {
				// restart debounces rapid changes, so only one broadcast fires, the broadcast
				// delay after the last change (1100 ms by default).
				_timer.restart();
			}
		}
	}


	///////////////////////////////////////////////////////////////
	//  Protected Methods
	///////////////////////////////////////////////////////////////

	/**
	 *  Send off the current device selection
	 */
	protected void broadcastDeviceEvent() {
		// The selected ids are joined with ";", for example "d1;d2;d3". No selection gives the
		// empty string.
		String devices = "";
		Object[] selection = _deviceList.getSelectedValues();
		for(int i=0; i<selection.length; i++) {
			devices += (devices.length() > 0 ? ";" : "") +
				((DeviceLabel)selection[i]).getId();
		}

		eventOccurred(this, devices, MVEventListener.EVENT_SELECTION);
	}


	/**
	 *  Send off the current folder selection
	 */
	protected void broadcastFolderEvent() {
		// Broadcast the folder selections, notice that we only broadcast
		// the filtered folders of interest, otherwise, null will do.
		String folders = _folder != null ?
			_folder + (_filteredFolder == null || !_broadcastFilteredFolders ?
				"" : ";" + _filteredFolder) :
			new String();
		
		eventOccurred(this, folders, MVEventListener.EVENT_OPEN);
	}


	/**
	 *  Called whenever the user presses the select all capable button
	 */
	protected void onSelectAllCapable() {
		ListModel model = _deviceList.getModel();
		LinkedList selected = new LinkedList();
		int i;
		for(i=0; i<model.getSize(); i++) {
			if(((DeviceLabel)model.getElementAt(i)).isCapable()) {
				// Only rows whose labels are capable are selected, so any existing selection of
				// incapable rows is replaced.
				selected.add(new Integer(i));
			}
		}
		i = 0;
		int[] selection = new int[selected.size()];
		for(Iterator iter=selected.iterator(); iter.hasNext(); i++) {
			selection[i] = ((Integer)iter.next()).intValue();
		}
		_deviceList.setSelectedIndices(selection);
		_deviceList.revalidate();
		_deviceList.repaint();
	}


	/**
	 *  Called when the user presses delete or the remove button
	 */
	protected void onRemoveDevices() {
		final Object[] values = _deviceList.getSelectedValues();
		// The dialog is shown only when something is selected. It is parented to the enclosing
		// Frame when there is one, otherwise centred with no owner.
		if(values.length > 0 &&
			JOptionPane.showConfirmDialog(
						getTopLevelAncestor() instanceof Frame ? (Frame)
					getTopLevelAncestor() : null,
					VisualProxy._labels.getString("RemoveSelectedConfirmation"),
					VisualProxy._labels.getString("RemoveDevices"),
					JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE) ==
					JOptionPane.YES_OPTION) {
		
			// The delete call is queued on the conduit thread so it does not block the event
			// thread. The rows disappear later, when the folder sends its removal event.
			_conduit.post(_threadId, new Runnable() {
				public void run() {
					Vector ids = new Vector(values.length, 1);
					for(int i=0; i<values.length; i++) {
						ids.addElement(((DeviceLabel)values[i]).getId());
					}
					try {
						// Without an associated folder, deletion goes to "/Devices".
						_conduit.callMethod(_folder != null ?
								_folder : "/Devices", "delDevices",
									new ListElem().add(ids));
					}
					catch(OutputConduitException exc) {
						System.err.println(new StringBuffer(
								"Error removing devices: ").append(
								exc.getMessage()).toString());
					}
				}
			});
		}
	}


	/**
	 *  Given the new filter, handle setting up the GetDevices command.
	 *  If newFilter is "true\n", then just use the original folder. 
	 *  If, however, the filter is something other than "true\n",
	 *  then create a temp folder with the filter and get devices
	 *  from there.
	 *
	 *  @param  newFilter  The new filter to apply, or "true\n" for
	 *                     no filtering.
	 */
	protected void setFilter(String newFilter) {
		try {
			
			// Destroy the old temp folder, if it exists
			if(newFilter.equals("true\n")) {
				_filter = newFilter;
			
				if(_folder != null) {
					_devices.clear();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							((SortedListModel)_deviceList.getModel()).removeAllItems();
							_deviceList.revalidate();
							_deviceList.repaint();
						}
					});

					if(_capableFolder != null) {
						_conduit.removeObserver(_capableFolder, "newDevices", this);
						_conduit.removeObserver(_capableFolder, "devicesRemoved", this);
						_conduit.callRule("DestroyTempFolder", new ListElem().add(_capableFolder));
						_capableFolder = null;
					}
				
					if(_filteredFolder != null) {
						_conduit.removeObserver(_filteredFolder, "newDevices", this);
						_conduit.removeObserver(_filteredFolder, "devicesRemoved", this);
						_conduit.callRule("DestroyTempFolder", new ListElem().add(_filteredFolder));
						_filteredFolder = null;
					}
				
					// Observation moves back to the original folder, followed by a synchronous
					// full listing and a rebuild of the capability folder.
					_conduit.addObserver(_folder, "newDevices", this);
					_conduit.addObserver(_folder, "devicesRemoved", this);

					// Do an initial listing out, just real fast
					event(_folder, "newDevices",
						_conduit.callMethod(_folder, "getDevices"));

					// Now call setCapability
					setCapability();
				}
			}
		
			// There is a filter, we need to push it out
			else {
				_filter = newFilter;
				if(_folder != null) {
				
					// Build the lexpr
					ListElem lexpr = new ListElem();
					// Delimiters are returned as tokens, so each newline-terminated line becomes
					// one list element, and an empty line becomes "". Text after the last newline
					// is dropped. For example, "a\nb\n" gives ["a","b"].
					StringTokenizer pieces = new StringTokenizer(_filter, "\n", true);
					String lastToken = "";
					while(pieces.hasMoreTokens()) {
						String piece = pieces.nextToken();
						if(piece.equals("\n")) {
							lexpr.add(lastToken);
							lastToken = "";
						}
						else {
							lastToken = piece;
						}
					}
		
					// If we haven't created the filtered folder yet
					if(_filteredFolder == null) {

						// Clear out the current devices
						_devices.clear();
						// _devices is cleared at once, but the model is cleared later on the event
						// thread. Until then, rows may briefly show labels no longer in the store.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								((SortedListModel)_deviceList.getModel()).removeAllItems();
								_deviceList.revalidate();
								_deviceList.repaint();
							}
						});

						// Destroy the capable folder if it exists
						if(_capableFolder != null) {
							_conduit.removeObserver(_capableFolder, "newDevices", this);
							_conduit.removeObserver(_capableFolder, "devicesRemoved", this);
							_conduit.callRule("DestroyTempFolder", new ListElem().add(_capableFolder));
							_capableFolder = null;
						}

						// Before we create the filtered folder, we remove the
						// observers of the normal folder
						_conduit.removeObserver(_folder, "newDevices", this);
						_conduit.removeObserver(_folder, "devicesRemoved", this);
					
						// Create the temp folder
						MapElem spec = new MapElem();
						spec.addChild("filter", lexpr);
						spec.addChild("folder", new StringElem(_folder));
						// The temp folder is created from the filter lines over the current
						// folder. Its id is kept so it can be observed and later destroyed.
						_filteredFolder = _conduit.callRule("CreateTempFolder",
							new ListElem().add(spec)).stringValue();
						_conduit.addObserver(_filteredFolder, "newDevices", this);
						_conduit.addObserver(_filteredFolder, "devicesRemoved", this);

						// Do an initial listing out, just real fast
						event(_filteredFolder, "newDevices",
							_conduit.callMethod(_filteredFolder, "getDevices"));

						// Now call setCapability
						setCapability();
					}
		
					// We do have a temp folder, need to update the filter
					// The filter and tables will be updated on a subsequent thread.
					else {
						// If a filtered folder already exists, only its filter is replaced. The
						// resulting newDevices and devicesRemoved events update the list.
						_conduit.callMethod(_filteredFolder, "setFilter", new ListElem().add(lexpr));
					}
				}
			}
		}
		catch(OutputConduitException exc) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setEnabled(false);
				}
			});
		}
	}


	/**
	 *  Disassociate this panel from its current folder
	 *
	 *  @throws  RemoveObserverException  If an observer could not be removed
	 */
	final void disassociateWithFolder() throws RemoveObserverException {
	
		// Teardown order is: nameChange observers, then the capable folder, then the filtered
		// folder or the plain folder's observers, then folderBeingRemoved. A
		// RemoveObserverException ends the sequence early and leaves _folder set.
		if(_folder != null) {

			// Remove ourselves as observers of nameChanges
			Vector ids = new Vector(_devices.size(), 1);
			for(Iterator iter=_devices.keySet().iterator(); iter.hasNext(); ) {
				ids.addElement(iter.next());
			}

			// Only do this if we actually have items to remove
			if(ids.size() > 0) {
				_conduit.removeObserver(ids, "nameChange", this);
			}
	
			// Destroy the capable folder if it exists
			if(_capableFolder != null) {
				_conduit.removeObserver(_capableFolder, "newDevices", this);
				_conduit.removeObserver(_capableFolder, "devicesRemoved", this);
				// This variant takes a RuleAdapter, unlike the calls in setFilter and
				// setCapability.
				_conduit.callRule("DestroyTempFolder",
					new ListElem().add(_capableFolder), new RuleAdapter());
				_capableFolder = null;
			}
	
			// Destroy the temp folder if it exists
			if(_filteredFolder != null) {
				_conduit.removeObserver(_filteredFolder, "newDevices", this);
				_conduit.removeObserver(_filteredFolder, "devicesRemoved", this);
				_conduit.callRule("DestroyTempFolder",
					new ListElem().add(_filteredFolder), new RuleAdapter());
				_filteredFolder = null;
			}
	
			// Normal folder
			else {
				_conduit.removeObserver(_folder, "newDevices", this);
				_conduit.removeObserver(_folder, "devicesRemoved", this);
			}
			_conduit.removeObserver(_folder, "folderBeingRemoved", this);
			_folder = null;
	
			// Empty the contents 
			_devices.clear();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					((SortedListModel)_deviceList.getModel()).removeAllItems();
					_deviceList.revalidate();
					_deviceList.repaint();
				}
			});
		}
	}


	/**
	 *  Set the capability filter of the current folder. If the 
	 *  capability is true, just use the appropriate folder.
	 *  If it is not 'true', add this capability as an additional filter.
	 *  Update the current list depending on the new capability.
	 */
	final void setCapability() {
		try {
		
			// We'll simplify things if the capability is a rather simple
			//  value...
			if(_capability.equals("true\n") || _capability.equals("false\n")) {
		
				// Destroy the capable folder if it exists
				if(_capableFolder != null) {
					_conduit.removeObserver(_capableFolder, "newDevices", this);
					_conduit.removeObserver(_capableFolder, "devicesRemoved", this);
					_conduit.callRule("DestroyTempFolder", new ListElem().add(_capableFolder));
					_capableFolder = null;
				}
			
				// Now update the store based on the new capability
				for(Iterator iter=_devices.values().iterator(); iter.hasNext(); ) {
					((DeviceLabel)iter.next()).setCapable(_capability.equals("true\n"));
				}
				_deviceList.revalidate();
				_deviceList.repaint();
			}
		
			// Time to add an additional filter
			else {
		
				// Build the lexpr
				ListElem lexpr = new ListElem();
				StringTokenizer pieces = new StringTokenizer(_capability, "\n", true);
				String lastToken = "";
				while(pieces.hasMoreTokens()) {
					String piece = pieces.nextToken();
					if(piece.equals("\n")) {
						lexpr.add(lastToken);
						lastToken = "";
					}
					else {
						lastToken = piece;
					}
				}
		
				// If we haven't created the capable folder yet
				if(_capableFolder == null) {

					// Mark all current devices as not capable
					for(Iterator iter=_devices.values().iterator(); iter.hasNext(); ) {
						((DeviceLabel)iter.next()).setCapable(false);
					}
					_deviceList.revalidate();
					_deviceList.repaint();
		
					// Create the temp folder
					MapElem spec = new MapElem();
					// The capable folder filters the filtered folder when there is one, so
					// capability applies on top of any user filter.
					spec.addChild("folder", new StringElem(_filteredFolder != null ? _filteredFolder : _folder));
					spec.addChild("filter", lexpr);
					_capableFolder = _conduit.callRule("CreateTempFolder",
						new ListElem().add(spec)).stringValue();
					_conduit.addObserver(_capableFolder, "newDevices", this);
					_conduit.addObserver(_capableFolder, "devicesRemoved", this);
		
					// Do an initial listing out, just real fast
					event(_capableFolder, "newDevices",
						_conduit.callMethod(_capableFolder, "getDevices"));
				}
		
				// We do have a temp folder, make sure the filter is up-to-date
				// The filter and tables will be updated on a subsequent thread.
				else {
					_conduit.callMethod(_capableFolder, "setFilter", new ListElem().add(lexpr));
				}
			}
		}
		catch(OutputConduitException exc) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setEnabled(false);
				}
			});
		}
	}


	///////////////////////////////////////////////////////////////
	//  Constructor and Initialization
	///////////////////////////////////////////////////////////////

	/**
	 *  Create a new FindResults panel configured by the given options.
	 *
	 *  @param    conduit         The conduit to communicate with
	 *  @param    newOptions      Optional options to control the
	 *                            view, as listed in the class comment.
	 */
	public FindResults(OutputConduit conduit, Hashtable newOptions) {
		super(conduit);
		
		// The random id chosen in the field initializer is replaced by a thread from the conduit.
		_threadId = conduit.getFreeThread();

		// See if the capability exists, if not, make the capability 'true'
		_capability = newOptions.containsKey("Capability") ?
			(String)newOptions.get("Capability") : "true\n";
		
		_broadcastFilteredFolders = newOptions.containsKey("BroadcastFilteredFolders") ? 
			((Boolean)newOptions.get("BroadcastFilteredFolders")).booleanValue() :
			true;

		// Build the UI
		setLayout(new BorderLayout());
		
		// Setup Frequent Task notifications
		try {
			// The frequent-task observer is optional; a failure here leaves the context menu as it
			// was.
			conduit.addObserver(conduit.callRule("GetPersistentData",
				new ListElem().add("user")).stringValue(), "MarkVision.FrequentTasks", this);
		}
		catch(OutputConduitException exc) {
			// We don't care if we can't do this
		}

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.weightx = 1.0F;
		gbc.weighty = 1.0F;
		
		// Setup the title
		if(newOptions.containsKey("Title")) {
			_titleLabel = (MVPLabel)newOptions.get("Title");
			_titleLabel.setLabelFor(_deviceList);
			_title = _titleLabel.getText();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			topPanel.add(_titleLabel, gbc);
		}

		// Set whether we should watch selection events based
		// on whether the selection mode is 'None'
		boolean selectionEvents = !newOptions.containsKey("Selection") ||
			!((String)newOptions.get("Selection")).equals("None");
		boolean singleSelection = newOptions.containsKey("Selection") &&
			((String)newOptions.get("Selection")).equals("Single");

		// Put in the buttons.  Notice the buttons should only appear
		// if the selection mode allows multiple selections.
		if(selectionEvents && !singleSelection) {
		
			// Create the select capable devices button
			ImageIcon selectAllCapableIcon = null;
			try {
				selectAllCapableIcon = new ImageIcon(
					ImageLoader.getImage("/graphics/allcapable.gif"));
			}
			catch(IOException e) {
				System.err.println(new StringBuffer(
						"Error loading allcapable icon: ").append(
						e.getMessage()).toString());
			}
			
			_selectAllCapable = new MVPButton(selectAllCapableIcon, "SelectAllCapableDevices");
			String osName = System.getProperty("os.name");
			// On HP-UX and AIX the button gets 25 pixels of padding instead of 10.
			if( osName.startsWith("HP-UX") || osName.startsWith("AIX") ) {
				_selectAllCapable.setPreferredSize( new Dimension(selectAllCapableIcon.getIconWidth()+25,selectAllCapableIcon.getIconHeight()+25) );
			} else {
				_selectAllCapable.setPreferredSize( new Dimension(selectAllCapableIcon.getIconWidth()+10,selectAllCapableIcon.getIconHeight()+10) );
			}

			// All capable button listener
			_selectAllCapable.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onSelectAllCapable();
				}
			});
		
			gbc.gridx++;
			gbc.anchor = GridBagConstraints.NORTHEAST;
			topPanel.add(_selectAllCapable);
		}
		
		// Setup the FilterSelectionPanel if the config calls for it
		if(newOptions.containsKey("Filtering") &&
			((Boolean)newOptions.get("Filtering")).booleanValue()) {
				
			// Get the panel object
			_filterSelectionPanel =
				_conduit.requestVisualProxy("clientui.filter.FilterSelectionPanel");
		
			// What to do when the filter in the FilterSelectionPanel changes
			_filterSelectionPanel.registerForEvent(MVEventListener.EVENT_SELECTION,
				new MVEventListener() {
					public boolean eventOccurred(Object source, Object filter, int event) {
						setFilter((String)filter);
						return true;
					}
				}
			);

			gbc.gridx = 0;
			gbc.gridy++;
			gbc.gridwidth = 2;
			gbc.insets = new Insets(0, 0, 0, 0);
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			topPanel.add((JComponent)_filterSelectionPanel, gbc);
		}
		add(topPanel, BorderLayout.NORTH);

		// ListModel, SelectionModel and CellRenderer
		_deviceList.setDoubleClickAction(
			(Action)newOptions.get("DoubleClickAction"));
		// When selection is allowed, the list model also serves as the selection model. In None
		// mode, a selection model that ignores clears and interval sets is used.
		_deviceList.setSelectionModel(selectionEvents ? (ListSelectionModel)
			_deviceList.getModel() : new DefaultListSelectionModel() {
				public void clearSelection() {}
				public void setSelectionInterval(int index1, int index2) {}
			}
		);
		if(singleSelection) {
			_deviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		
		// Listeners
		_deviceList.addListSelectionListener(this);
		_deviceList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

				// Build the DeviceLabel
				DeviceLabel label = (DeviceLabel)value;

				// Only show the selection when it isn't being adjusted,
				// since the selection isn't correct during updates
				if(isSelected && !_deviceList.getValueIsAdjusting()) {
					label.setBackground(list.getSelectionBackground());
					label.setForeground(list.getSelectionForeground());
				}
				else {
					label.setBackground(list.getBackground());
					label.setForeground(list.getForeground());
				}
				label.setEnabled(list.isEnabled());
				return label;
			}
		});
		if(selectionEvents) {
			_deviceList.addMouseMotionListener(new MouseMotionListener() {
				public void mouseDragged(MouseEvent e) {
					mouseMoved(e);
				}
				public void mouseMoved(MouseEvent e) {
					int index = _deviceList.locationToIndex(e.getPoint());
					_deviceList.setToolTipText(index != -1 ? ((DeviceLabel)
						_deviceList.getModel().getElementAt(index)).getToolTipText() : null);
				}
			});
		}

		// Allow users to remove devices by pressing the delete key
		_deviceList.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				switch(e.getKeyChar()) {
					// The typed character is compared against the Delete key code.
					case KeyEvent.VK_DELETE:
						onRemoveDevices();
					break;
				}
			}
		});
		
		// Listeners for title events
		if(_title != null) {
			// The title count is tracked only when a title exists, since contentsChanged writes to
			// _titleLabel.
			_deviceList.getModel().addListDataListener(this);
		}
	
		// Lay things out
		JScrollPane scroller = new JScrollPane(_deviceList);
		add(scroller, BorderLayout.CENTER);
	
		if(selectionEvents) {
		
			// Determine the BroadcastDelay to use
			int delay = newOptions.containsKey("BroadcastDelay") ?
				((Integer)newOptions.get("BroadcastDelay")).intValue() :
				BROADCAST_DELAY;
	
			// Build the timer
			_timer = new Timer(delay, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					broadcastDeviceEvent();
				}
			});
			// The timer fires once per restart, not periodically.
			_timer.setRepeats(false);
	
			// Monitor scroll bar adjustments so we know if we shouldn't
			// send off right away
			scroller.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent e) {
					// Scrolling while a broadcast is pending pushes it back by another full delay.
					// It never starts a new broadcast.
					if(_timer.isRunning()) {
						_timer.restart();
					}
				}
			});
		}
	
		// Start out unfiltered
		conduit.post(_threadId, new Runnable() {
			public void run() {
				setFilter("true\n");
			}
		});
	}
}
