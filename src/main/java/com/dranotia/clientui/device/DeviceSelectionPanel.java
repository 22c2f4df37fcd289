/*
 * Lets the user pick a target scope (all devices, selected folders or an explicit device list) and
 * reports it through eventOccurred with code 0 as "all", the folder string or semicolon-joined
 * device ids. The find proxy's code 0 events fill _selectedDevices. ">" posts an
 * ApplySelectionTask, which filters those ids by _capability through GetFilteredDevices and passes
 * the result to addDevices. addDevices runs on the conduit's queue, records new ids in _devices,
 * registers nameChange observers and fetches names, deferring list model changes to the event
 * thread.
 */
package com.dranotia.clientui.device;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.SortedListModel;

import core.Element;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DeviceSelectionPanel extends MVPanel implements EventListener, ActionListener
{
	/**
	 * Text each Device shows in the list until event() supplies its name.
	 */
	static String LOADING_DISPLAY = VisualProxy._labels.getString("Loading...");

	protected JRadioButton _allDevicesButton;
	protected JRadioButton _selectedDevicesButton;
	protected JRadioButton _selectedFoldersButton;

	/**
	 * Maps device id to its Device entry and is used from both the conduit's queue and the event
	 * thread. In device mode its key set is what gets broadcast, in Hashtable order rather than
	 * list order.
	 */
	protected Hashtable _devices = new Hashtable(100);
	/**
	 * Set by the folder proxy's code 0 event or by refresh, and broadcast unchanged in folder
	 * mode.
	 */
	protected String _selectedFolders = "";

	/**
	 * Newline-terminated filter lines. ApplySelectionTask keeps only text that is followed by a
	 * newline, so a final line without one is dropped.
	 */
	String _capability;

	VisualProxy _findProxy;
	VisualProxy _folderProxy;

	JList _selectedList = new JList(new SortedListModel());
	JLabel _selectedListLabel;
	JButton _addButton = new JButton(">");
	JButton _removeButton = new JButton("<");
	JButton _removeAllButton = new JButton("<<");
	JPanel _selectionPanel;
	JPanel _deviceSelectionPanel;
	JScrollPane _folderSelectionPanel;

	/**
	 * Latest semicolon-joined ids from the find proxy that have not yet been added; a non-empty
	 * value is what enables ">".
	 */
	String _selectedDevices = "";

	/**
	 * List entry for one device; toString supplies the JList text, so a name update is setDisplay
	 * plus a model change notice.
	 */
	class Device
	{
		String _id;
		String _display = LOADING_DISPLAY;
		public String toString()
		{
			return _display;
		}
		protected String getId()
		{
			return _id;
		}
		protected void setDisplay(String display)
		{
			_display = display;
		}
		protected Device(String id)
		{
			_id = id;
		}
	}

	/**
	 * Each button that has this panel as a listener passes code 2 with an empty string to
	 * eventOccurred; the button's own anonymous listener does the actual work.
	 */
	public void actionPerformed(ActionEvent e)
	{
		eventOccurred(this, new String(), 2);
	}

	/**
	 * Called for "nameChange" notifications and directly by addDevices off the event thread, so
	 * the update is deferred to the event thread. A device removed before the runnable runs is
	 * skipped.
	 */
	public void event(final String objName, final String eventName, final Element data)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				Device device = (Device) _devices.get(objName);
				if (device == null)
				{
					return;
				}
				device.setDisplay(data.stringValue());
				((SortedListModel) _selectedList.getModel()).setItemChanged(device);
			}
		});
	}

	/**
	 * Expects a non-null String. "all" selects all mode, and a string containing rootFolder
	 * selects folder mode with that string. Anything else, such as "d1;d2", is treated as device
	 * ids. Current entries and observers are cleared first, so the new ids are not filtered out as
	 * duplicates.
	 */
	public void refresh(Object arg_o)
	{
		RemoveObserverAdapter adapter = new RemoveObserverAdapter();
		Enumeration e = _devices.keys();
		while (e.hasMoreElements())
		{
			_conduit.removeObserver((String) e.nextElement(), "nameChange",
					this, adapter);
		}
		_devices.clear();
		((SortedListModel) _selectedList.getModel()).removeAllItems();

		if (arg_o.equals("all"))
		{
			// Select the button without notifying this listener
			_allDevicesButton.removeActionListener(this);
			_allDevicesButton.setSelected(true);
			_allDevicesButton.addActionListener(this);
			// setSelected fires no action event, so the mode change is applied by calling
			// onAllDevices directly.
			onAllDevices();
		}
		else if (((String) arg_o).indexOf("rootFolder") != -1)
		{
			// Select the button without notifying this listener
			_selectedFoldersButton.removeActionListener(this);
			_selectedFoldersButton.setSelected(true);
			_selectedFoldersButton.addActionListener(this);
			_selectedFolders = (String) arg_o;
			_folderProxy.refresh(_selectedFolders);
			onSelectedFolders();
		}
		else
		{
			if (_selectedDevicesButton != null)
			{
				// Click the button without notifying this listener
				_selectedDevicesButton.removeActionListener(this);
				// doClick fires the button's remaining listener, which runs onSelectedDevices to
				// show the device panel and broadcast; without radio buttons the panel is already
				// in device mode.
				_selectedDevicesButton.doClick();
				_selectedDevicesButton.addActionListener(this);
			}
			// Add the devices through the conduit's queue
			_conduit.post(new AddDevicesTask(this, arg_o));
		}
	}

	public void refresh()
	{
		broadcastEvent();
	}

	/**
	 * Radio buttons follow flag directly, and the other controls depend on the mode. In all mode
	 * they stay disabled even for true, and in folder mode only the folder proxy changes. Device
	 * mode also covers the case where no radio buttons exist.
	 */
	public void setEnabled(boolean flag)
	{
		super.setEnabled(flag);
		if (_allDevicesButton != null)
		{
			_allDevicesButton.setEnabled(flag);
		}
		if (_selectedFoldersButton != null)
		{
			_selectedFoldersButton.setEnabled(flag);
		}
		if (_selectedDevicesButton != null)
		{
			_selectedDevicesButton.setEnabled(flag);
		}
		if (_allDevicesButton != null && _allDevicesButton.isSelected())
		{
			((JComponent) _findProxy).setEnabled(false);
			_selectedList.setEnabled(false);
			_selectedListLabel.setEnabled(false);
			_addButton.setEnabled(false);
			_removeButton.setEnabled(false);
			_removeAllButton.setEnabled(false);
		}
		else if (_selectedFoldersButton != null
				&& _selectedFoldersButton.isSelected())
		{
			((JComponent) _folderProxy).setEnabled(flag);
		}
		else
		{
			((JComponent) _findProxy).setEnabled(flag);
			_selectedList.setEnabled(flag);
			_selectedListLabel.setEnabled(flag);
			// In device mode ">" also needs a pending find selection, "<" a selected row, and "<<"
			// at least one held device.
			_addButton.setEnabled(flag && (_selectedDevices.length() > 0));
			_removeButton.setEnabled(flag
					&& _selectedList.getSelectedIndex() != -1);
			_removeAllButton.setEnabled(flag && _devices.size() > 0);
		}
	}

	/**
	 * _folderProxy exists only when the folders option was given; _devices is left filled.
	 */
	public void shutDown()
	{
		super.shutDown();
		_findProxy.shutDown();
		if (_folderProxy != null)
		{
			_folderProxy.shutDown();
		}
		RemoveObserverAdapter adapter = new RemoveObserverAdapter();
		Enumeration e = _devices.keys();
		while (e.hasMoreElements())
		{
			_conduit.removeObserver((String) e.nextElement(), "nameChange",
					this, adapter);
		}
	}

	/**
	 * Runs on the conduit's queue. Each id is put into _devices as soon as it is seen, so for
	 * "a;b;a" with b already held, only one entry for a is created. Conduit failures propagate so
	 * the calling task can disable the panel.
	 */
	protected void addDevices(String newDevices_s)
			throws OutputConduitException
	{
		// Create a vector of new devices
		StringTokenizer tokenizer = new StringTokenizer(newDevices_s, ";");
		final Vector newDeviceList = new Vector(tokenizer.countTokens(), 1);
		while (tokenizer.hasMoreTokens())
		{
			String deviceId = tokenizer.nextToken();

			// Filter out duplicates
			if (!_devices.containsKey(deviceId))
			{
				Device newDevice = new Device(deviceId);
				newDeviceList.addElement(newDevice);
				_devices.put(deviceId, newDevice);
			}
		}
		// Only touch the list model when there are new devices
		if (newDeviceList.size() > 0)
		{
			// The list model is updated on the event dispatch thread
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					((SortedListModel) _selectedList.getModel())
							.addItems(newDeviceList);
					// Force button enablement (which depends on the number of items in the list)
					setEnabled(isEnabled());
				}
			});
			// Register for device nameChange events and fetch the current name for each device
			Enumeration e = newDeviceList.elements();
			while (e.hasMoreElements())
			{
				String id = ((Device) e.nextElement()).getId();
				_conduit.addObserver(id, "nameChange", this);
				// Feeds the fetched name through the same deferred update as a nameChange notice.
				// The runnable adding the items was queued first, so each entry is already in the
				// model when its name arrives.
				event(id, "nameChange", _conduit.callMethod(id, "getName"));
			}
		}
		broadcastEvent();
	}

	/**
	 * With held ids a and b it sends "a;b" or "b;a" depending on Hashtable order; with none it
	 * sends an empty string.
	 */
	protected void broadcastEvent()
	{
		// Broadcast "all", the selected folders, or the device ids separated by semicolons
		if (_allDevicesButton != null && _allDevicesButton.isSelected())
		{
			eventOccurred(this, new String("all"), 0);
		}
		else if (_selectedFoldersButton != null
				&& _selectedFoldersButton.isSelected())
		{
			eventOccurred(this, _selectedFolders, 0);
		}
		else
		{
			String deviceIds = new String();
			Iterator iter = _devices.keySet().iterator();
			while (iter.hasNext())
			{
				deviceIds += (deviceIds.length() > 0 ? ";" : "")
						+ (String) iter.next();
			}
			eventOccurred(this, deviceIds, 0);
		}
	}

	/**
	 * The queued task filters the copied ids, adds the result and then disables ">" on the event
	 * thread; the find proxy is then given an empty string with code 0.
	 */
	protected void onAdd()
	{
		// Resolve the selected devices through the conduit's queue
		final String selectedDevices = _selectedDevices;
		_conduit.post(new ApplySelectionTask(this, selectedDevices));
		_findProxy.eventOccurred(this, new String(), 0);
	}

	/**
	 * _devices is kept, so switching back to device mode shows the earlier list.
	 */
	protected void onAllDevices()
	{
		// Show the device selection panel if it isn't shown already
		if (_selectionPanel.getComponent(0) != _deviceSelectionPanel)
		{
			_selectionPanel.removeAll();
			_selectionPanel.add(_deviceSelectionPanel, BorderLayout.CENTER);
			_selectionPanel.revalidate();
			_selectionPanel.repaint();
		}
		((JComponent) _findProxy).setEnabled(false);
		_selectedList.setEnabled(false);
		_selectedListLabel.setEnabled(false);
		_addButton.setEnabled(false);
		_removeButton.setEnabled(false);
		_removeAllButton.setEnabled(false);
		broadcastEvent();
	}

	/**
	 * No row is selected afterwards, hence "<" is disabled; "<<" stays on only while entries
	 * remain.
	 */
	protected void onRemove()
	{
		Object[] value = _selectedList.getSelectedValues();
		SortedListModel model = (SortedListModel) _selectedList.getModel();
		RemoveObserverAdapter adapter = new RemoveObserverAdapter();
		for (int i = 0; i < value.length; i++)
		{
			String id = ((Device) value[i]).getId();
			_devices.remove(id);
			_conduit.removeObserver(id, "nameChange", this, adapter);
			model.removeItem(value[i]);
		}
		_removeButton.setEnabled(false);
		_removeAllButton.setEnabled(model.getSize() > 0);
		broadcastEvent();
	}

	/**
	 * Same clearing as refresh(Object), followed by button updates and a broadcast of the empty
	 * device list.
	 */
	protected void onRemoveAll()
	{
		// Stop listening to the devices on the list
		RemoveObserverAdapter adapter = new RemoveObserverAdapter();
		Enumeration e = _devices.keys();
		while (e.hasMoreElements())
		{
			_conduit.removeObserver((String) e.nextElement(), "nameChange",
					this, adapter);
		}
		_devices.clear();
		((SortedListModel) _selectedList.getModel()).removeAllItems();
		_removeButton.setEnabled(false);
		_removeAllButton.setEnabled(false);
		broadcastEvent();
	}

	/**
	 * Button rules match the device branch of setEnabled, with the panel treated as enabled.
	 */
	protected void onSelectedDevices()
	{
		// Show the device selection panel if it isn't shown already
		if (_selectionPanel.getComponent(0) != _deviceSelectionPanel)
		{
			_selectionPanel.removeAll();
			_selectionPanel.add(_deviceSelectionPanel, BorderLayout.CENTER);
			_selectionPanel.revalidate();
			_selectionPanel.repaint();
		}
		((JComponent) _findProxy).setEnabled(true);
		_selectedList.setEnabled(true);
		_selectedListLabel.setEnabled(true);
		_addButton.setEnabled(_selectedDevices.length() > 0);
		_removeButton.setEnabled(_selectedList.getSelectedIndex() != -1);
		_removeAllButton.setEnabled(_selectedList.getModel().getSize() > 0);
		broadcastEvent();
	}

	/**
	 * Swaps in the folder tree unconditionally; the hidden device controls keep their state.
	 */
	protected void onSelectedFolders()
	{
		_selectionPanel.removeAll();
		_selectionPanel.add(_folderSelectionPanel, BorderLayout.CENTER);
		_selectionPanel.revalidate();
		_selectionPanel.repaint();
		((JComponent) _folderProxy).setEnabled(true);
		broadcastEvent();
	}

	/**
	 * AllDevices and SelectedFolders must be Booleans when present and default to false when
	 * absent; DeviceType, Capability and SelectedHelp are read as Strings.
	 */
	public DeviceSelectionPanel(OutputConduit conduit, HashMap tool)
	{
		this(conduit, (String) tool.get("DeviceType"), (String) tool
				.get("Capability"), tool.containsKey("AllDevices") ? ((Boolean) tool
				.get("AllDevices")).booleanValue()
				: false, tool.containsKey("SelectedFolders") ? ((Boolean) tool
				.get("SelectedFolders")).booleanValue() : false,
				(String) tool.get("SelectedHelp"));
	}
	
	protected DeviceSelectionPanel(OutputConduit conduit, String deviceType, String capability,
			boolean allDevice, boolean selectedFolders, String selectedHelp)
	{
		super(conduit);

		// For capability "x\n" and deviceType Printer the result is
		// "x\ncategory\nPrinter\nEQUAL\nAND\n". Capability must be empty or end in a newline,
		// otherwise its last line runs into "category".
		_capability = new StringBuffer().append(capability).append((deviceType != null) ? new StringBuffer("category\n").append(deviceType).append("\nEQUAL\nAND\n").toString() : "").toString();

		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0;
		c.weighty = 0;
		c.gridx = 0;

		// Radio buttons exist only if at least one option is set; otherwise all three button
		// fields stay null and the panel works in device mode only.
		if (allDevice || selectedFolders)
		{
			c.gridy = 0;
			c.gridwidth = 1;

			ButtonGroup buttonGroup = new ButtonGroup();
			if (allDevice)
			{
				// Label key is All plus the plural type, such as AllPrinters, or AllDevices when
				// there is no type.
				_allDevicesButton = new JRadioButton(VisualProxy._labels.getString("All" + ((deviceType != null) ? new StringBuffer(deviceType).append("s").toString() : "Devices")));
				_allDevicesButton.setOpaque(false);
				_allDevicesButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						onAllDevices();
					}
				});
				_allDevicesButton.addActionListener(this);
				buttonGroup.add(_allDevicesButton);
				add(_allDevicesButton, c);
			}
			if (selectedFolders)
			{
				_selectedFoldersButton = new JRadioButton(VisualProxy._labels.getString("SelectedFolders"));
				_selectedFoldersButton.setOpaque(false);
				_selectedFoldersButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						onSelectedFolders();
					}
				});
				_selectedFoldersButton.addActionListener(this);
				buttonGroup.add(_selectedFoldersButton);
				// With both options the buttons sit in columns 0, 1 and 2; with one option they
				// sit in 0 and 1, because the devices button takes the next column.
				c.gridx = allDevice ? 1 : 0;
				add(_selectedFoldersButton, c);

				_folderProxy = _conduit
						.requestVisualProxy("clientui.folder.selectiontree.Tree");
				((JComponent) _folderProxy)
						.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray), ((JComponent) _folderProxy).getBorder()));
				_folderProxy.registerForEvent(0, new MVEventListener()
				{
					public boolean eventOccurred(final Object This, final Object arg_o, final int n)
					{
						_selectedFolders = (String)arg_o;
						broadcastEvent();
						return true;
					}
				});
				_folderProxy.registerForEvent(11, this);
				_folderProxy.registerForEvent(12, this);
				_folderProxy.registerForEvent(2, this);
				for (int i = 4; i <= 8; i++)
				{
					_folderProxy.registerForEvent(i, this);
				}

				_folderSelectionPanel = new JScrollPane((JComponent) _folderProxy);
			}

			_selectedDevicesButton = new JRadioButton(VisualProxy._labels.getString("Selected" +  ((deviceType != null) ? new StringBuffer(deviceType).append("s").toString() : "Devices")));
			_selectedDevicesButton.setOpaque(false);
			_selectedDevicesButton.setSelected(true);
			_selectedDevicesButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onSelectedDevices();
				}
			});
			_selectedDevicesButton.addActionListener(this);
			buttonGroup.add(_selectedDevicesButton);
			c.gridx++;
			add(_selectedDevicesButton, c);
		}

		// 3 panel construction
		_deviceSelectionPanel = new JPanel();
		_deviceSelectionPanel.setLayout(new GridBagLayout());
		_deviceSelectionPanel.setBorder(BorderFactory.createEmptyBorder(0,15, 0, 0));
		_deviceSelectionPanel.setOpaque(false);

		Hashtable params = new Hashtable(2);
		params.put("Capability", _capability);
		params.put("BroadcastDelay", new Integer(0));
		_findProxy = _conduit.requestVisualProxy("clientui.device.find.TargetSelectionPanel", params);
		_findProxy.registerForEvent(0, new MVEventListener()
		{
			public boolean eventOccurred(Object This, Object arg_o, int n)
			{
				String selected = (String) arg_o;
				// Folder selections are ignored here
				if (!(selected.startsWith("rootFolder") || selected.equals("NoFolder")))
				{
					_selectedDevices = selected;
					// The broadcast still reports _devices, which is unchanged until ">" is used.
					_addButton.setEnabled(_selectedDevices.length() > 0);
					broadcastEvent();
				}
				return true;
			}
		});
		_findProxy.registerForEvent(11, this);
		_findProxy.registerForEvent(12, this);
		for (int i = 4; i <= 8; i++)
		{
			_findProxy.registerForEvent(i, this);
		}
		((JComponent) _findProxy)
				.setBorder(BorderFactory.createCompoundBorder(BorderFactory
						.createLineBorder(Color.lightGray), ((JComponent) _findProxy)
						.getBorder()));
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 0;
		c2.gridy = 0;
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		// All in row 0: the find proxy spans columns 0 to 1, the buttons take column 2 and the
		// selected list spans columns 3 to 4.
		c2.gridwidth = 2;
		c2.anchor = GridBagConstraints.NORTHWEST;
		c2.fill = GridBagConstraints.BOTH;
		_deviceSelectionPanel.add((JComponent) _findProxy, c2);

		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		p.setOpaque(false);
		GridBagConstraints c3 = new GridBagConstraints();
		c3.insets = new Insets(5, 5, 5, 5);
		c3.fill = GridBagConstraints.HORIZONTAL;
		c3.weightx = 1.0;
		c3.weighty = 0;
		c3.gridx = 0;
		_addButton.addActionListener(this);
		_addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onAdd();
			}
		});
		_addButton.setEnabled(false);
		c3.gridy = 0;
		p.add(_addButton, c3);
		_removeButton.setEnabled(false);
		_removeButton.addActionListener(this);
		_removeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onRemove();
			}
		});
		c3.gridy = 1;
		p.add(_removeButton, c3);
		_removeAllButton.setEnabled(false);
		_removeAllButton.addActionListener(this);
		_removeAllButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onRemoveAll();
			}
		});
		c3.gridy = 2;
		p.add(_removeAllButton, c3);
		c2.weightx = 0;
		c2.gridx = 2;
		c2.gridwidth = 1;
		_deviceSelectionPanel.add(p, c2);

		p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setOpaque(false);
		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.LEFT));
		p2.setOpaque(false);
		_selectedListLabel = new JLabel(VisualProxy._labels.getString("Selected" + ((deviceType != null) ? new StringBuffer(deviceType).append("s").toString() : "Devices")));
		p2.add(_selectedListLabel);
		// Help button next to the selected list label
		if (selectedHelp != null)
		{
			ChicletHelpButton help = new ChicletHelpButton(_selectedListLabel, selectedHelp);
			help.setOpaque(false);
			p2.add(help);
		}
		p.add(p2, BorderLayout.NORTH);

		_selectedList.getAccessibleContext().setAccessibleName("SelectedDeviceList");
		// This requires SortedListModel to implement ListSelectionModel; otherwise the cast fails.
		_selectedList.setSelectionModel((ListSelectionModel) _selectedList.getModel());
		_selectedList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				_removeButton.setEnabled(_selectedList.getSelectedIndex() != -1);
			}
		});
		p.add(new JScrollPane(_selectedList), BorderLayout.CENTER);
		c2.gridx = 3;
		c2.weightx = 1.0;
		c2.gridwidth = 2;
		_deviceSelectionPanel.add(p, c2);

		_selectionPanel = new JPanel(new BorderLayout());
		_selectionPanel.add(_deviceSelectionPanel, BorderLayout.CENTER);

		c3.gridx = 0;
		c3.gridy = 1;
		c3.weightx = 1.0;
		c3.weighty = 1.0;
		c3.fill = GridBagConstraints.BOTH;
		c3.gridwidth = 3;
		c3.gridheight = 3;
		add(_selectionPanel, c3);
	}
}
