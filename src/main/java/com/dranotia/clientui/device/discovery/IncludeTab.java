package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.util.SortedTableModel;

import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Tab listing the addresses to search, with their SNMP community names, in one table; merged into
 * the shared data map under includeAddresses. The counterpart of ExcludeTab.
 */
public class IncludeTab extends MVPanel {

	AddressTable _addressTable;

	public IncludeTab(OutputConduit conduit)
	{
		super(conduit);

		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setBackground(Color.white);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		// The table goes on row 1 and fills both ways; row 0 is left empty.
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		// include rows also show the read and write community names (AddressRowRenderer)
		String columnNames[] =
				{
						_labels.getString("Type"),
						_labels.getString("Address"),
						_labels.getString("Read"),
						_labels.getString("Write")
				};

		_addressTable = new IncludeTable(_conduit, "DiscoverIncludeThese", columnNames, "DiscoverInclude");

		// This tab listens to table events 4 through 8 inclusive, plus the named dirty, clean,
		// busy and not-busy events.
		for (int iEvent = 4; iEvent <= 8; iEvent++) {
			_addressTable.registerForEvent(iEvent, this);
		}
		_addressTable.registerForEvent(MVEventListener.EVENT_DIRTY, this);
		_addressTable.registerForEvent(MVEventListener.EVENT_CLEAN, this);
		_addressTable.registerForEvent(MVEventListener.EVENT_BUSY, this);
		_addressTable.registerForEvent(MVEventListener.EVENT_NOTBUSY, this);
		add(_addressTable, gbc);
	}

	/** Discovery can start only with at least one address to search. */
	public boolean hasIncludes() {
		return _addressTable.getModel().getRowCount() > 0;
	}

	/**
	 * Appends the profile's includeAddresses to the table, as ExcludeTab does with its list.
	 * papsData is not read.
	 */
	public void setData(MapElem data, boolean papsData) {
		// Rows are appended without clearing the table, so a second call adds the same rows again.
		if (data.hasChild("includeAddresses")) {
			ElementIterator itr = data.getChild("includeAddresses").iterator();
			while (itr.hasNext()) {
				_addressTable.addRowToTable((MapElem) itr.next());
			}
		}
	}

	public MapElem getData(MapElem data) {
		ListElem includeList = new ListElem();
		SortedTableModel model = _addressTable.getModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			MapElem result = _addressTable.getRowData(model, i);
			// Each row map must have a protocol child. It is stored upper-cased, so "ip" becomes
			// "IP".
			result.addChild("protocol", new StringElem(result.getChild("protocol").stringValue().toUpperCase()));
			includeList.addChild(i, result);
		}
		// The list is rebuilt from every row and replaces any earlier includeAddresses; the same
		// map passed in is returned.
		if (!data.hasChild("includeAddresses"))
			data.addChild("includeAddresses", includeList);
		else
			data.setChild("includeAddresses", includeList);
		return data;
	}

	/** The include list has no defaults: the user enters the addresses. */
	public void onDefaults() {
	}

	public void setSupportedProtocols(ListElem supportedProtocols) {
		_addressTable.setSupportedProtocols(supportedProtocols);
	}

	/** The include table: Edit takes exactly one selected row, Remove any selection (as ExcludeTable). */
	static class IncludeTable extends AddressTable {

		public IncludeTable(OutputConduit conduit, String helpKey, String columnNames[], String addrTemplate) {
			super(conduit, helpKey, columnNames, true, addrTemplate);

			_selectionListener = new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent event) {
					_editButton.setEnabled(_table.getSelectedRow() != -1 && getSelectedRows().length == 1);
					_removeButton.setEnabled(_table.getSelectedRow() != -1);
					// The selection event is raised after both buttons have been updated.
					eventOccurred(this, "", MVEventListener.EVENT_SELECTION);
				}
			};
			_table.getSelectionModel().addListSelectionListener(_selectionListener);
		}
	}
}
