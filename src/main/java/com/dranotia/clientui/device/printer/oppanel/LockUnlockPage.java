package com.dranotia.clientui.device.printer.oppanel;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;

import core.Element;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The Lock/Unlock page that shows 'Lock' and 'Unlock' buttons to invoke setLock
 * on a remote operator panel
 */
public class LockUnlockPage extends MVPanel {

	/** Printer(s) targeted by this entry */
	String _printers;
	/** 'Lock' button */
	JButton _lockButton;
	/** 'Unlock' button */
	JButton _unlockButton;

	/**
	 * Update locked state
	 */
	public void initialize() {
		// Printers are given as a semicolon separated list; each adds a path ending in
		// .remoteOpPanel.isLocked.
		try {
			// Count number of printers applicable to this button
			StringTokenizer st = new StringTokenizer(_printers, ";");

			// Create a vector to hold the series of paths.
			Vector keyList = new Vector(st.countTokens(), 1);

			// Walk the list of printers to query.
			while (st.hasMoreTokens()) {
				// Add the path.
				keyList.addElement(st.nextToken() + ".remoteOpPanel.isLocked");
			}

			// Flag whether any or all selected printers are locked or unlocked
			boolean locked = false;
			// Both flags start false, so an empty target list or empty reply leaves both buttons
			// disabled.
			boolean unlocked = false;

			// Query the server
			Hashtable table = _conduit.getData(keyList);

			// Walk the printers, and update state flags appropriately
			Enumeration elements = table.elements();

			// Check each printer
			while (elements.hasMoreElements() && !(locked && unlocked)) {

				// Stop as soon as we know whether any are locked and whether
				// any are unlocked.
				if (((Element) elements.nextElement()).booleanValue()) {
					// The loop stops once both flags are true, because further printers cannot
					// change either button.
					locked = true;
				} else {
					unlocked = true;
				}
			}

			// If any isn't locked, enable the "Lock" button. If
			// any isn't unlocked, enable the "Unlock" button
			final boolean enableLock = unlocked;
			// A mixed selection enables both buttons. A selection that is all locked enables only
			// Unlock.
			final boolean enableUnlock = locked;

			// Update components on the event thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// A GetDataException skips this update, so the buttons keep their previous
					// state.
					_lockButton.setEnabled(enableLock);
					_unlockButton.setEnabled(enableUnlock);
				}
			});
		} catch (GetDataException gdx) {
			// ignore
		}
	}

	/**
	 * Method to initiate the actual lock and unlock procedure.
	 * @param lock <TT>true</TT> to lock, <TT>false</TT> to unlock
	 */
	protected void onSetLock(final boolean lock) {
		// Disable buttons while work is going on
		_lockButton.setEnabled(false);
		// Both buttons stay disabled until initialize runs again after the posted work finishes.
		_unlockButton.setEnabled(false);

		// Now post the request to the server
		_conduit.post(new Runnable() {
			public void run() {
				try {
					// Count number of printers applicable to this entry
					StringTokenizer st = new StringTokenizer(_printers, ";");

					// Create a vector to hold the series of paths.
					Vector keyList = new Vector(st.countTokens(), 1);

					// Walk the list of printers to query.
					while (st.hasMoreTokens()) {
						// Add the path.
						keyList.addElement(st.nextToken() + ".getName");
					}

					// Retrieve printer names
					Hashtable names = _conduit.getData(keyList);

					// Iterate over selected printers for name & lock
					StringTokenizer printerList = new StringTokenizer(_printers, ";");

					while (printerList.hasMoreTokens()) {
						// Collect the printer name
						String key = printerList.nextToken();
						// Names are looked up by the same printer key plus ".getName" that built
						// the query list.
						String name = ((Element) names.get(key + ".getName")).
								stringValue();

						// Decide "Locking" or "Unlocking"
						String work = lock ? "Locking" : "Unlocking";

						// A failed setLock on one printer is reported at level 5, and the loop
						// goes on to the rest. Progress and completion are reported at level 7.
						try {
							// Report "Locking" or "Unlocking"
							eventOccurred(LockUnlockPage.this, MessageFormat.
									format(VisualProxy._labels.getString(work + 
											"OperatorPanelX"), name), MVEventListener.EVENT_STATUSMESSAGE);

							// Send setLock
							_conduit.callMethod(key + ".remoteOpPanel",
									"setLock", new ListElem().add(lock));

							// Report "Finished locking/unlocking"
							eventOccurred(this, MessageFormat.format(
									VisualProxy._labels.getString("Finished" + 
											work + "OperatorPanelX"), name), MVEventListener.EVENT_STATUSMESSAGE);
						} catch (MethodException mx) {
							// Report error
							eventOccurred(LockUnlockPage.this, MessageFormat.
									format(VisualProxy._labels.getString("Error" + 
											work + "OperatorPanelX"), name), MVEventListener.EVENT_ERRORMESSAGE);
						}
					}

					// Now perform another pass over the items for status check
					initialize();
				} catch (GetDataException gdx) {
					// Report error, then read the lock states again so the buttons come back
					eventOccurred(LockUnlockPage.this, gdx.getMessage(), MVEventListener.EVENT_ERRORMESSAGE);
					initialize();
				}
			}
		});
	}

	/**
	 * The Lock/Unlock page that shows 'Lock' and 'Unlock' buttons to invoke
	 * setLock on a remote operator panel
	 *
	 * @param conduit the output conduit
	 * @param params the visit entry parameters
	 */
	public LockUnlockPage(OutputConduit conduit, Hashtable params) {
		super(conduit);

		// Retrieve list of printers
		_printers = (String) params.get("Target");

		// Build the interface
		this.setLayout(new BorderLayout());

		// Add a border to the panel
		JPanel mainPanel = new JPanel(new GridBagLayout());
		// Button states are set only by initialize. Both start disabled here until it runs.
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.setBackground(java.awt.Color.white);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 0, 0, 10);
		gbc.weighty = 1;
		gbc.gridy = 0;

		// Add 'Lock' button
		_lockButton = new JButton(VisualProxy._labels.getString("Lock"));
		try {
			_lockButton.setIcon(new ImageIcon(ImageLoader.getImage(
					"/graphics/lock.gif")));
		} catch (IOException iox) {
			System.err.println("Error loading lock image: "
					+ iox.getMessage());
		}
		_lockButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				onSetLock(true);
			}
		});
		_lockButton.setEnabled(false);

		gbc.weightx = 0;
		gbc.gridx = 0;
		mainPanel.add(_lockButton, gbc);

		// Add 'Unlock' button
		_unlockButton = new JButton(VisualProxy._labels.getString("Unlock"));
		try {
			_unlockButton.setIcon(new ImageIcon(ImageLoader.getImage(
					"/graphics/unlock.gif")));
		} catch (IOException iox) {
			System.err.println("Error loading unlock image: "
					+ iox.getMessage());
		}
		_unlockButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				onSetLock(false);
			}
		});
		_unlockButton.setEnabled(false);

		// Only the Unlock column takes extra width, which keeps both buttons packed to the left.
		gbc.weightx = 1;
		gbc.gridx = 1;
		mainPanel.add(_unlockButton, gbc);

		// Add the content panel
		this.add(mainPanel, BorderLayout.NORTH);
	}
}
