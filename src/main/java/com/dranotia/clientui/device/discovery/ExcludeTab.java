/*
 * Shows exclude addresses in one ExcludeTable and passes the table's event ids 4 through 8, DIRTY
 * and CLEAN on to this panel's listeners. Rows come in either from a flat "excludeAddresses" list
 * or from a profile's per-protocol "exclude addresses" lists, which are tagged with their type
 * first. getData reads every row back into a new "excludeAddresses" list with protocol names in
 * upper case. setSupportedProtocols passes the protocol list straight to the table.
 */
package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.util.SortedTableModel;

import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.StringElem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ExcludeTab extends MVPanel {

	AddressTable _addressTable;

	public ExcludeTab(OutputConduit conduit)
	{
		super(conduit);

		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setBackground(Color.white);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;

		String columnNames[] =
				{
						_labels.getString("Type"),
						_labels.getString("Address")
				};

		// The false argument and the "DiscoverExclude" template go to AddressTable unchanged.
		_addressTable = new ExcludeTable(_conduit,
				"DiscoverExcludeThese",
				columnNames,
				"DiscoverExclude");

		// default registrations
		for (int iEvent = 4; iEvent <= 8; iEvent++) {
			_addressTable.registerForEvent(iEvent, this);
		}
		_addressTable.registerForEvent(MVEventListener.EVENT_DIRTY, this);
		_addressTable.registerForEvent(MVEventListener.EVENT_CLEAN, this);
		// The table sits one grid row down, with full weight and fill in both directions, so it
		// takes all spare space.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add(_addressTable, gbc);

	}

	@Override
	public void initialize() {
	}

	/**
	 * The boolean flag is not read. Each list element must be a MapElem and is appended as a row;
	 * nothing here clears existing rows first.
	 */
	public void setData(MapElem data, boolean papsData) {
		if (data.hasChild("excludeAddresses")) {
			try {
				ListElem addrs = (ListElem) data.getChild("excludeAddresses");
				ElementIterator itr = addrs.iterator();

				while (itr.hasNext()) {

					MapElem mAddr = (MapElem) itr.next();
					_addressTable.addRowToTable(mAddr);
				}
			} catch (NoSuchElementException e) {
				System.out.println("NoSuchElementException caught in setData(): " + e.getMessage());
			}
		}
	}

	public void setData(MapElem data) {
		try {
			// Profile data is looked up right away: if "profile" or "data" is missing, the
			// exception is printed and no work is scheduled.
			final MapElem mData = (MapElem) data.getChild("profile").getChild("data");

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Each protocol key, IP then IPX then RENDEZVOUS, has its own try, so a
					// missing key or list skips only that protocol. Each row map is changed in
					// place by adding its type tag before it goes into the table.
					try {
						MapElem mTMPData = (MapElem) mData.getChild("IP");
						try {
							ElementIterator addrItr = ((ListElem) mTMPData.getChild("exclude addresses")).iterator();
							while (addrItr.hasNext()) {
								MapElem row = (MapElem) addrItr.next();
								row.add("type", "Ip");
								_addressTable.addRowToTable(row);
							}

						} catch (NoSuchElementException e) {
							System.out.println("NoSuchElementException caught in setData(): " + e.getMessage());
						}

					} catch (NoSuchElementException e) {
						System.out.println("NoSuchElementException caught in setData(): " + e.getMessage());
					}

					try {
						MapElem mTMPData = (MapElem) mData.getChild("IPX");
						try {
							ListElem mAddrs = (ListElem) mTMPData.getChild("exclude addresses");
							SortedTableModel model = _addressTable.getModel();

							ElementIterator addrItr = mAddrs.iterator();
							while (addrItr.hasNext()) {
								MapElem row = (MapElem) addrItr.next();
								row.add("type", "Ipx");
								_addressTable.addRowToTable(row);

							}
						} catch (NoSuchElementException e) {
							System.out.println("NoSuchElementException in setData() for ipx: " + e.getMessage());
						}
					} catch (NoSuchElementException e) {
						System.out.println("NoSuchElementException in setData() for ipx: " + e.getMessage());
					}
					try {
						MapElem mTMPData = (MapElem) mData.getChild("RENDEZVOUS");
						try {
							ListElem mAddrs = (ListElem) mTMPData.getChild("exclude addresses");
							SortedTableModel model = _addressTable.getModel();

							ElementIterator addrItr = mAddrs.iterator();
							while (addrItr.hasNext()) {
								MapElem row = (MapElem) addrItr.next();
								row.add("type", "Rendezvous");
								_addressTable.addRowToTable(row);

							}
						} catch (NoSuchElementException e) {
							System.out.println("NoSuchElementException in setData() for Rendezvous : " + e.getMessage());
						}
					} catch (NoSuchElementException e) {
						System.out.println("NoSuchElementException in setData() for Rendezvous : " + e.getMessage());
					}

					// The listener is attached only after the profile rows are loaded, so those
					// rows are not auto-selected; each call adds another listener.
					SortedTableModel model = _addressTable.getModel();
					model.addListener(new SortedTableModel.Listener() {
						public void rowsRemoved(int i, int j) {
						}

						public void rowsInserted(int iStartRow, int iEndRow) {
							// A single inserted row is selected; for example rowsInserted(3, 4)
							// selects row 3, while a batch such as (3, 6) selects nothing.
							if (iStartRow + 1 == iEndRow)
								_addressTable.setSelectedRow(iStartRow);
						}

						public void rowsUpdated(int iFirstRow, int iLastRow) {

						}

						public void tableChanged(int iFirstRow, int iLastRow) {

						}

						public void dataChanged(int iFirstRow, int iLastRow) {

						}

						public void structureChanged() {

						}

					}

							);
					revalidate();
					repaint();
				}

			}

					);

		} catch (NoSuchElementException e) {
			System.out.println("NoSuchElementException: " + e.getMessage());
		}
	}

	/**
	 * Every row must have a StringElem protocol child, which is replaced with its upper-case form,
	 * for example "ipx" becoming "IPX". An empty table still writes an empty list, replacing any
	 * earlier one.
	 */
	public MapElem getData(MapElem data) {
		ListElem excludeList = new ListElem();
		SortedTableModel model = _addressTable.getModel();
		MapElem result = null;
		for (int i = 0; i < model.getRowCount(); i++) {
			result = _addressTable.getRowData(model, i);
			result.addChild("protocol",
					new StringElem(((StringElem) result.getChild("protocol")).stringValue().toUpperCase()));
			excludeList.addChild(i, result);
		}

		if (!data.hasChild("excludeAddresses"))
			data.addChild("excludeAddresses", excludeList);
		else
			data.setChild("excludeAddresses", excludeList);

		return data;
	}

	public void onDefaults() {
	}

	public void setSupportedProtocols(ListElem supportedProtocols) {
		_addressTable.setSupportedProtocols(supportedProtocols);
	}

	static class ExcludeTable extends AddressTable {

		public ExcludeTable(OutputConduit conduit, String helpKey, String columnNames[], String addrTemplate) {
			super(conduit, helpKey, columnNames, false, addrTemplate);

			// Edit is enabled only when exactly one row is selected. Remove and save follow
			// whether any row is selected, and every selection change fires a SELECTION event.
			_selectionListener = new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent listSelectionevent) {
					if (_table.getSelectedRow() != -1) {
						_editButton.setEnabled(getSelectedRows().length == 1);
						_removeButton.setEnabled(true);
						_saveButton.setEnabled(true);
					} else {
						_editButton.setEnabled(false);
						_removeButton.setEnabled(false);
						_saveButton.setEnabled(false);
					}
					eventOccurred(this, "", MVEventListener.EVENT_SELECTION);

				}

			};

			_table.getSelectionModel().addListSelectionListener(_selectionListener);

		}
	}
}
