/*
 * Presents a combo box of database drivers and, below it, only the URL, user, password and
 * directory fields that the selected driver declares. refresh posts initialize to the conduit,
 * which lists drivers through dbDriverManager and loads the stored writerParams, either from the
 * InitialData argument or by a Configure Get on the service, then fills the Swing fields with
 * invokeLater. Choosing a driver runs onTypeSelection, which caches the old driver's entries,
 * loads the new one's and rebuilds the rows with layoutPanel. getRunData builds the writerData map
 * locally, while synchronize sends it through a Configure Test and then a Set; both read
 * _databaseName, _databaseType, the driver tables and _initialPassword.
 */
package com.dranotia.clientui.database;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.SynchronizationMonitor;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.schedule.ScheduledService;
import com.dranotia.util.ChicletHelpButton;
import com.dranotia.util.LimitInputCharactersDocument;
import com.dranotia.util.LimitedWidthComboBox;
import com.dranotia.util.SortedComboBoxModel;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectStoreException;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DatabasePanel extends MVPanel implements ActionListener, DocumentListener, ScheduledService {

	/**
	 * Shown in the password field in place of a stored password; getRunData and synchronize map it
	 * back to _initialPassword, so an untouched field resends the stored value without it being
	 * loaded into the field.
	 */
	static String PASSWORD_PLACEHOLDER = "+_)(*&^%$#@!";
	/**
	 * Label of the first combo item; the code treats it as "no driver" by comparing with equals
	 * against the selected item and _databaseName.
	 */
	static String DISPLAY_NONE = new StringBuffer().append("<")
			.append(VisualProxy._labels.getString("None")).append(">")
			.toString();


	/**
	 * One driver entry from the ListDbDrivers result, holding its writer name, optional driver
	 * class and, per connection field, whether the driver uses it and its default value.
	 */
	public class DatabaseDriver {

		String _type;

		String _name;

		String _driverClassName;

		String _writerName;

		String _defaultUrl;

		String _defaultUserid;

		String _defaultPassword;

		String _defaultDirectory;

		boolean _hasUrl = false;

		boolean _hasUserid = false;

		boolean _hasPassword = false;

		boolean _hasDirectory = false;

		boolean _hasDriverClass = false;


		public String getName() {
			return _name;
		}


		public String getType() {
			return _type;
		}


		public String getWriter() {
			return _writerName;
		}


		public String getDriverClass() {
			return _driverClassName;
		}


		public String getDefaultUrl() {
			return _defaultUrl;
		}


		public String getDefaultUserid() {
			return _defaultUserid;
		}


		public String getDefaultPassword() {
			return _defaultPassword;
		}


		public String getDefaultDirectory() {
			return _defaultDirectory;
		}


		public boolean hasUrl() {
			return _hasUrl;
		}


		public boolean hasUserid() {
			return _hasUserid;
		}


		public boolean hasPassword() {
			return _hasPassword;
		}


		public boolean hasDirectory() {
			return _hasDirectory;
		}


		public boolean hasDriverClass() {
			return _hasDriverClass;
		}


		/**
		 * Reads constraints[field]["default"] as a string; any failure (a missing child or a child
		 * of another type) yields an empty string, so a declared field without a default gets ""
		 * rather than null.
		 */
		private String getDefault(Element constraints,
		String field) {

			try {
				return new String(((StringElem) (
				(MapElem) constraints.getChild(field))
				.getChild("default")).stringValue());
			}
			catch (Exception e) {
				return new String();
			}
		}


		/**
		 * displayableName and writerName are read without a catch, so a driver entry lacking
		 * either throws out of the constructor. dbDriverClassName is optional: when it is missing
		 * _hasDriverClass stays false.
		 */
		public DatabaseDriver(String type, Element constraints) {

			_type = type;
			_name = ((StringElem) constraints.getChild("displayableName"))
								.stringValue();
			_writerName = ((StringElem) constraints.getChild("writerName"))
								.stringValue();
			try {
				_driverClassName =
						((StringElem) constraints.getChild("dbDriverClassName"))
						.stringValue();
				_hasDriverClass = true;
			} catch (NoSuchElementException e) {
			}
			if (constraints.hasChild("fields")) {
				Element fields = constraints.getChild("fields");
				Enumeration fieldNames = fields.getChildNames();

				// Only url, userId, userPassword and directory are recognised; any other field
				// name is skipped. A field that is not listed keeps its has-flag false and its
				// default null.
				while (fieldNames != null && fieldNames.hasMoreElements()) {
					String field = (String) fieldNames.nextElement();
	
					if (field.equals("url")) {
						_hasUrl = true;
						_defaultUrl = getDefault(fields, field);
					}
					else if (field.equals("userId")) {
						_hasUserid = true;
						_defaultUserid = getDefault(fields, field);
					}
					else if (field.equals("userPassword")) {
						_hasPassword = true;
						_defaultPassword = getDefault(fields, field);
					}
					else if (field.equals("directory")) {
						_hasDirectory = true;
						_defaultDirectory = getDefault(fields, field);
					}
				}
			}
		}
	}

	/**
	 * Service name passed as the first element of every CallService request.
	 */
	String _service;

	/**
	 * Stored writer configuration supplied through the HashMap constructor; when set, initialize
	 * reads writerData.writerParams from it instead of asking the service.
	 */
	Element _initialData;

	JPanel _panel;

	/**
	 * Components added by the last layoutPanel run, so the next run can remove exactly those and
	 * leave the Database label, combo box and help button from initializePanel in place.
	 */
	Vector _panelFields = new Vector(5, 1);

	LimitedWidthComboBox _dbType = new LimitedWidthComboBox(new SortedComboBoxModel());

	JTextField _userId = new JTextField(15);

	JLabel _userIdLabel;

	JPasswordField _password = new JPasswordField(15);

	JLabel _passwordLabel;

	/**
	 * Stored password as loaded by initialize, or "" when the stored params have none.
	 */
	String _initialPassword;

	JTextField _url = new JTextField(20);

	JLabel _urlLabel;

	JTextField _directory = new JTextField(30);

	JLabel _directoryLabel;

	ChicletHelpButton _dbTypeHelp;

	/**
	 * Per display name, the values last typed as {userId, password, url, directory};
	 * onTypeSelection saves into it on leaving a driver and restores from it on returning. For
	 * example, entering user "u1" under A, switching to B and back to A shows "u1" again.
	 */
	Hashtable _databaseCurrentData = new Hashtable(5);

	/**
	 * Drivers keyed by display name, which is what the combo box holds; a later driver with the
	 * same display name replaces the earlier entry here.
	 */
	Hashtable _databaseDrivers = new Hashtable(5);

	/**
	 * Drivers keyed by type, used to match the stored "type" parameter back to a combo item.
	 */
	Hashtable _databaseDriversByType = new Hashtable(5);

	/**
	 * Type key of the current driver, sent as the "type" parameter; "" while <None> is selected.
	 */
	String _databaseType = "";

	String _databaseName = DISPLAY_NONE;


	/**
	 * Shared report for combo changes and, through the document callbacks, every edit: first an
	 * empty message with code 2, then "name\nurl" with code 9 for <None> or 10 otherwise. For
	 * example, driver "MyDb" with URL text "x" gives "MyDb\nx". The event argument is never read,
	 * which lets changedUpdate pass null.
	 */
	public void actionPerformed(ActionEvent ae) {

		eventOccurred(this, new String(), 2);
		eventOccurred(
			this,

			// Database name and url, separated by a newline
			new String (new StringBuffer()
				.append(_dbType.getSelectedItem().toString())
				.append("\n")
				.append(_url.getText())
				.toString()	),

			_dbType.getSelectedItem().equals(DISPLAY_NONE) ?
				9 : 10
		);
	}


	public void changedUpdate(DocumentEvent event) {
		actionPerformed(null);
	}


	/**
	 * Produces {writerData: {writerName, writerParams: {type, ...}}}, adding each connection
	 * parameter only when the selected driver declares it. The driver class name comes from the
	 * driver entry, not from the panel.
	 */
	public Element getRunData() {

		MapElem runData = new MapElem();
		MapElem configure = new MapElem();
		// With <None> there is no entry and dd is null; an empty writerData map is returned.
		DatabaseDriver dd =
				(DatabaseDriver)_databaseDrivers.get(_databaseName);

		if (dd == null) {
			runData.addChild("writerData", new MapElem());
			return runData;
		}

		configure.addChild("writerName", new StringElem(dd.getWriter()));

		MapElem params = new MapElem();

		params.addChild("type", new StringElem(_databaseType));

		if (dd.hasUrl()) {
			params.addChild("url", new StringElem(_url.getText()));
		}

		if (dd.hasDriverClass()) {
			params.addChild("dbDriverClassName", new StringElem(dd.getDriverClass()));
		}

		if (dd.hasUserid()) {
			params.addChild("userId", new StringElem(_userId.getText()));
		}

		if (dd.hasPassword()) {
			// If the user left the placeholder untouched the stored password is sent; anything
			// else typed, including an empty field, is sent as entered.
			String password = String.valueOf(_password.getPassword());
			params.addChild("userPassword",
				new StringElem(password.equals(PASSWORD_PLACEHOLDER) ?
					_initialPassword : password));
		}

		if (dd.hasDirectory()) {
			params.addChild("directory", new StringElem(_directory.getText()));
		}

		configure.addChild("writerParams", params);
		runData.addChild("writerData", configure);

		return runData;
	}


	/**
	 * Runs on the conduit thread (refresh posts it), so the conduit calls here block only that
	 * thread; every change to Swing components is handed to the event thread with invokeLater. A
	 * MethodException from either conduit call ends the method with no UI update, so the panel
	 * stays as refresh left it.
	 */
	public void initialize() {

		try {
			Vector dbTypes = new Vector(5, 1);

			for (ElementIterator drivers = _conduit.callMethod("dbDriverManager",
				"ListDbDrivers").iterator(); drivers.hasNext(); ) {

				Element driver = drivers.next();
				String type = driver.getName();
				DatabaseDriver dd = new DatabaseDriver(type, driver);

				// Each driver goes into both lookup tables, and its display name into the list
				// that fills the combo box.
				_databaseDrivers.put(dd.getName(), dd);
				_databaseDriversByType.put(type, dd);

				dbTypes.addElement(dd.getName());
			}

			try {
				final Element initialData;

				if (_initialData != null) {
					initialData = ((MapElem)_initialData.getChild("writerData")).
						getChild("writerParams");
				}
				else {
					MapElem getArgument = new MapElem();

					getArgument.addChild("name", new StringElem("writerData"));

					initialData = _conduit.callRule("CallService",
						new ListElem()
							.add(_service)
							.add("Configure")
							.add(new ListElem()
								.add("Get")
								.add(getArgument)
							)
						).getChild("writerParams");
				}

				// Captured before the Swing update is queued so the placeholder test below and
				// later getRunData and synchronize calls see it.
				_initialPassword = initialData.hasChild("userPassword") ?
					initialData.getChild("userPassword").stringValue() : "";

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {

						// Detach the listeners while the fields are filled in...
						_dbType.
							removeActionListener(DatabasePanel.this);

						_userId.getDocument().
							removeDocumentListener(DatabasePanel.this);
						_password.getDocument().
							removeDocumentListener(DatabasePanel.this);
						_url.getDocument().
							removeDocumentListener(DatabasePanel.this);
						_directory.getDocument().
							removeDocumentListener(DatabasePanel.this);

						((SortedComboBoxModel)_dbType.getModel()).
							addItems(dbTypes);
						_dbType.setEnabled(true);

						// A stored type with no matching driver leaves <None> selected, though the
						// stored field values are still written into the hidden text fields.
						DatabaseDriver storedDriver = (DatabaseDriver)_databaseDriversByType
								.get(initialData.getChild("type").
									stringValue());
						if (storedDriver != null) {
							_dbType.setSelectedItem(storedDriver.getName());
						}

						// url and userId are read separately, so a missing child skips only its
						// own field.
						try {
							_url.setText(
								initialData.getChild("url").stringValue());
						} catch (NoSuchElementException e) {
						}
						try {
							_userId.setText(initialData.
								getChild("userId").stringValue());
						} catch (NoSuchElementException e) {
						}
						// The real stored password is never put into the field; with no stored
						// password the field keeps whatever onTypeSelection set.
						if (_initialPassword.length() > 0) {
							_password.setText(PASSWORD_PLACEHOLDER);
						}
						try {
							_directory.setText(initialData.
								getChild("directory").stringValue());
						} catch (NoSuchElementException e) {
						}

						// ... and attach them again afterwards.
						_dbType.addActionListener(DatabasePanel.this);
						_userId.getDocument().
							addDocumentListener(DatabasePanel.this);
						_password.getDocument().
							addDocumentListener(DatabasePanel.this);
						_url.getDocument().
							addDocumentListener(DatabasePanel.this);
						_directory.getDocument().
							addDocumentListener(DatabasePanel.this);

						// Re-enables the panel that refresh disabled; setEnabled also enables the
						// connection fields once a driver other than <None> is selected.
						setEnabled(true);

						// Report the current selection
						eventOccurred(
							DatabasePanel.this,
							new String (new StringBuffer()
								.append(_dbType.getSelectedItem().toString())
								.append("\n")
								.append(_url.getText())
								.toString()	),
							_dbType.getSelectedItem().equals(DISPLAY_NONE) ?
								9 : 10
						);

					}
				});

				// Subclass hook, run on the conduit thread right after the UI update has been
				// queued, so it may run before the fields are filled.
				onInitialize();
			}
			catch (ObjectStoreException e) {

				// If loading the stored configuration fails, the driver list is still offered and
				// the panel re-enabled, with <None> selected and empty fields.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {

						((SortedComboBoxModel)_dbType.getModel()).
							addItems(dbTypes);
						setEnabled(true);
					}
				});
				return;
			}
			catch (OutputConduitException e) {

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {

						((SortedComboBoxModel)_dbType.getModel()).
							addItems(dbTypes);
						setEnabled(true);
					}
				});
				return;
			}
		} catch (MethodException e) {
		}
	}


	public void insertUpdate(DocumentEvent event) {
		changedUpdate(event);
	}


	/**
	 * Disables the panel first so the user cannot edit while initialize is loading; initialize
	 * runs later on the conduit thread, so the event with code 3 is reported before loading
	 * finishes.
	 */
	public void refresh() {

		// Disabled until initialization is done
		setEnabled(false);

		_conduit.post(new Runnable() {
			public void run() {
				initialize();
			}
		});

		eventOccurred(this, new String(), 3);
	}


	/**
	 * Ignores its argument and reports only the current selection and URL, as actionPerformed
	 * does.
	 */
	public void refresh(Object data) {
		eventOccurred(
			this,
			new String (new StringBuffer()
				.append(_dbType.getSelectedItem().toString())
				.append("\n")
				.append(_url.getText())
				.toString()	),
			_dbType.getSelectedItem().equals(DISPLAY_NONE) ?
				9 : 10
		);
	}


	public void removeUpdate(DocumentEvent event) {
		changedUpdate(event);
	}


	public void setEnabled(boolean enabled) {

		super.setEnabled(enabled);
		// The combo box follows the panel's state, but the connection fields and labels are
		// enabled only when a real driver is selected, so with <None> they stay disabled even on
		// an enabled panel.
		boolean activateFields = enabled && !_databaseName.equals(DISPLAY_NONE);

		_dbType.setEnabled(enabled);
		_userId.setEnabled(activateFields);
		_userIdLabel.setEnabled(activateFields);
		_password.setEnabled(activateFields);
		_passwordLabel.setEnabled(activateFields);
		_url.setEnabled(activateFields);
		_urlLabel.setEnabled(activateFields);
		_directory.setEnabled(activateFields);
		_directoryLabel.setEnabled(activateFields);
	}


	/**
	 * Works on the conduit thread. For <None> it stores an empty writerData map. Otherwise it
	 * sends a Test with the same parameters getRunData builds, and only if the reply's state is
	 * not ERROR sends the Set. A RuleException from any of these calls, or the one raised for an
	 * ERROR state, reports DatabaseNotFound and hands the exception to the monitor instead of
	 * finishing it.
	 */
	public void synchronize(final SynchronizationListener listener) {

		final SynchronizationMonitor monitor =
				new SynchronizationMonitor(this, listener);

		_conduit.post(new Runnable() {
			public void run() {

				try {
					DatabaseDriver dd;

					if (_databaseName.equals(DISPLAY_NONE)) {
						MapElem setArgument = new MapElem();

						setArgument.addChild("name", new StringElem("writerData"));
						setArgument.addChild("data", new MapElem());

						_conduit.callRule("CallService",
							new ListElem()
								.add(_service)
								.add("Configure")
								.add(new ListElem()
									.add("Set")
									.add(setArgument)
								)
							);
					}
					else {
						ListElem configure = new ListElem();
						configure.add("Test");

						MapElem setArgument = new MapElem();
						setArgument.addChild("name", new StringElem("writerData"));

						MapElem configureArgument = new MapElem();

						dd = (DatabaseDriver)_databaseDrivers.get(_databaseName);
						configureArgument.addChild("writerName", new StringElem(dd.getWriter()));

						MapElem params = new MapElem();
						params.addChild("type", new StringElem(_databaseType));

						if (dd.hasUrl()) {
							params.addChild("url", new StringElem(_url.getText()));
						}

						if (dd.hasUserid()) {
							params.addChild("userId", new StringElem(_userId.getText()));
						}

						if (dd.hasDriverClass()) {
							params.addChild("dbDriverClassName",
								new StringElem(dd.getDriverClass()));
						}

						if (dd.hasPassword()) {
							String password = String.valueOf(_password.getPassword());
							params.addChild("userPassword",
								new StringElem(
									password.equals(PASSWORD_PLACEHOLDER) ? _initialPassword :
										password));
						}

						if (dd.hasDirectory()) {
							params.addChild("directory", new StringElem(_directory.getText()));
						}

						configureArgument.addChild("writerParams", params);
						setArgument.addChild("data", configureArgument);
						configure.add(setArgument);

						// callService keeps a reference to configure, so changing configure later
						// changes what this request sends.
						ListElem callService = new ListElem()
							.add(_service)
							.add("Configure")
							.add(configure);

						if (_conduit.callRule("CallService", callService).
							getChild("state").stringValue().equals("ERROR")) {

							throw new RuleException("Configure", configure, new Exception());
						}

						// Reuses the tested request by swapping its command: ["Test", {name,
						// data}] becomes ["Set", {name, data}], so the values stored are exactly
						// the values that passed the test.
						configure.setChild(0, new StringElem("Set"));
						_conduit.callRule("CallService", callService);
					}

					// Subclass hook, called only after a successful Set or the <None> reset,
					// before the monitor's final call.
					onSynchronize(monitor);
					monitor.finalCall();
				}
				catch (RuleException re) {

					eventOccurred(
						DatabasePanel.this,
						MessageFormat.format(
							VisualProxy._labels.getString("DatabaseNotFound"),
							getTitle(),
							_databaseName),
						MVEventListener.EVENT_ERRORMESSAGE);

					monitor.incrementCalls();
					monitor.ruleFailed(re);
				}
			}
		});
	}


	/**
	 * Builds the fixed rows 0 and 1 (the Database label, then the combo box with its help button
	 * in column 1); layoutPanel places driver fields from row 2 down.
	 */
	protected void initializePanel() {

		setLayout(new BorderLayout());

		_panel = new JPanel();
		_panel.setLayout(new GridBagLayout());
		_panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

		GridBagConstraints layoutRules = new GridBagConstraints();
		layoutRules.anchor = GridBagConstraints.NORTHWEST;
		layoutRules.fill = GridBagConstraints.HORIZONTAL;
		layoutRules.gridx = 0;
		layoutRules.gridy = 0;
		layoutRules.weightx = 1.0;
		layoutRules.weighty = 0.0;
		layoutRules.insets = new Insets(0, 0, 5, 5);

		_panel.add(
			new JLabel(VisualProxy._labels.getString("Database")), layoutRules);

		layoutRules.gridy++;
		_panel.add(_dbType, layoutRules);

		_dbTypeHelp = new ChicletHelpButton(_dbType, "Help.Database");
		layoutRules.gridx++;
		layoutRules.fill = GridBagConstraints.NONE;
		_panel.add(_dbTypeHelp, layoutRules);

		add(_panel, BorderLayout.NORTH);
	}


	/**
	 * Clears the previous driver's components and adds rows for the fields of the selected driver
	 * only; with <None> or an unknown name no fields are added. The one GridBagConstraints is
	 * reused from block to block, so a weight or inset set in one block carries into the next
	 * unless that block resets it. For a driver with url, userId and password, the rows are: URL
	 * label 2, URL 3, user label 4, user 5, password label 6, password 7.
	 */
	protected void layoutPanel() {

		GridBagConstraints layoutRules = new GridBagConstraints();
		layoutRules.anchor = GridBagConstraints.NORTHWEST;

		Enumeration fields = _panelFields.elements();
		while (fields.hasMoreElements()) {
			_panel.remove((JComponent)fields.nextElement());
		}
		_panelFields.removeAllElements();

		DatabaseDriver dd = (DatabaseDriver)_databaseDrivers.get(_databaseName);
		if (dd == null) {
			return;
		}

		if (dd.hasUrl()) {
			layoutRules.fill = GridBagConstraints.NONE;
			layoutRules.gridx = 0;
			layoutRules.gridy = 2;
			layoutRules.weighty = 0;
			layoutRules.insets = new Insets(0, 0, 5, 5);

			_panel.add(_urlLabel, layoutRules);

			layoutRules.gridy++;
			layoutRules.gridwidth = 3;
			_panel.add(_url, layoutRules);

			// Help buttons are created afresh on each layout and tracked in _panelFields so the
			// next layout removes them.
			ChicletHelpButton urlHelp = new ChicletHelpButton(_url, "Help.URL");
			layoutRules.gridx = 1;
			layoutRules.gridwidth = 1;
			layoutRules.weightx = 1.0;
			layoutRules.fill = GridBagConstraints.NONE;
			_panel.add(urlHelp, layoutRules);

			_panelFields.add(_urlLabel);
			_panelFields.add(_url);
			_panelFields.add(urlHelp);
		}

		if (dd.hasUserid()) {
			layoutRules.gridy++;
			layoutRules.gridx = 0;
			layoutRules.weightx = 0.0;
			_panel.add(_userIdLabel, layoutRules);

			layoutRules.gridy++;
			layoutRules.gridwidth = 2;
			layoutRules.fill = GridBagConstraints.HORIZONTAL;
			_panel.add(_userId, layoutRules);

			ChicletHelpButton userIdHelp =
					new ChicletHelpButton(_userId, "Help.UserName");
			layoutRules.gridx = 2;
			layoutRules.gridwidth = 1;
			layoutRules.fill = GridBagConstraints.NONE;
			_panel.add(userIdHelp, layoutRules);

			_panelFields.add(_userIdLabel);
			_panelFields.add(_userId);
			_panelFields.add(userIdHelp);
		}

		if (dd.hasPassword()) {
			layoutRules.gridy++;
			layoutRules.gridx = 0;
			_panel.add(_passwordLabel, layoutRules);

			layoutRules.gridy++;
			// Vertical weight on the password row takes the spare height, keeping the rows above
			// packed at the top.
			layoutRules.weighty = 1;
			layoutRules.gridwidth = 2;
			layoutRules.fill = GridBagConstraints.HORIZONTAL;
			_panel.add(_password, layoutRules);

			ChicletHelpButton passwordHelp =
				new ChicletHelpButton(_password, "Help.Password");
			layoutRules.gridx = 2;
			layoutRules.gridwidth = 1;
			layoutRules.fill = GridBagConstraints.NONE;
			_panel.add(passwordHelp, layoutRules);

			_panelFields.add(_passwordLabel);
			_panelFields.add(_password);
			_panelFields.add(passwordHelp);
		}

		if (dd.hasDirectory()) {

			layoutRules.gridx = 0;
			layoutRules.gridy = 2;
			layoutRules.weightx = 0;
			layoutRules.weighty = 0;
			layoutRules.insets = new Insets(0, 0, 5, 5);
			_panel.add(_directoryLabel, layoutRules);

			layoutRules.gridy++;
			layoutRules.gridwidth = 3;
			_panel.add(_directory, layoutRules);

			ChicletHelpButton dirHelp =
				new ChicletHelpButton(_directory, "Help.Directory");
			layoutRules.gridx = 2;
			layoutRules.weightx = 1.0;
			layoutRules.gridwidth = 1;
			layoutRules.fill = GridBagConstraints.NONE;
			_panel.add(dirHelp, layoutRules);

			_dbType.setNextFocusableComponent(_directory);
			_directory.setNextFocusableComponent(_dbType);
			_dbType.setNextFocusableComponent(_dbTypeHelp);

			_panelFields.add(_directoryLabel);
			_panelFields.add(_directory);
			_panelFields.add(dirHelp);
		}
	}


	protected void onInitialize() throws OutputConduitException {
	}


	protected void onSynchronize(SynchronizationMonitor monitor) {
	}


	/**
	 * Called through the combo box's own listener on every selection change, including those made
	 * in initialize. It saves the fields of the driver being left, switches _databaseName and
	 * _databaseType, fills the fields from the cache or else from the driver's defaults, and
	 * rebuilds and re-enables the layout.
	 */
	protected void onTypeSelection() {

		if (!_databaseName.equals(DISPLAY_NONE)) {
			// The password is cached as the current field text, so a placeholder still in the
			// field is cached and restored as the placeholder, and getRunData still maps it back.
			_databaseCurrentData.put(_databaseName,
				new String[] {
					_userId.getText(),
					new String(_password.getPassword()),
					_url.getText(),
					_directory.getText() });
		}

		// On Windows, briefly show a throwaway frame and give the
		// focus to a field inside it.
		if (System.getProperty("os.name").startsWith("Windows")) {
			JFrame frame = new JFrame();
			JComponent component = new JTextField();

			frame.getContentPane().add(component);
			frame.setVisible(true);

			component.grabFocus();
			frame.setVisible(false);
		}

		_databaseName = (String)_dbType.getSelectedItem();

		// Choosing <None> blanks every field and clears the type, so getRunData and synchronize
		// see no driver.
		if (_databaseName.equals(DISPLAY_NONE)) {
			_userId.setText("");
			_password.setText("");
			_url.setText("");
			_directory.setText("");
			_databaseType = "";
		}
		else {
			_databaseType =
				((DatabaseDriver)_databaseDrivers.get(_databaseName)).getType();
			if (_databaseCurrentData.containsKey(_databaseName)) {
				String[] dbData =
					(String[])_databaseCurrentData.get(_databaseName);
				_userId.setText(dbData[0]);
				_password.setText(dbData[1]);
				_url.setText(dbData[2]);
				_directory.setText(dbData[3]);
			}
			else {
				_userId.setText(((DatabaseDriver)_databaseDrivers.get(_databaseName)).
					getDefaultUserid());
				_password.setText(((DatabaseDriver)_databaseDrivers.get(_databaseName)).
					getDefaultPassword());
				_url.setText(((DatabaseDriver)_databaseDrivers.get(_databaseName)).
					getDefaultUrl());
				_directory.setText(((DatabaseDriver)_databaseDrivers.get(_databaseName)).
					getDefaultDirectory());
			}
		}

		layoutPanel();
		// Reapplies the current enabled state so the field enabling matches the new selection.
		setEnabled(isEnabled());
		revalidate();
		repaint();
	}


	/**
	 * The service name is set after the private constructor has already built the panel.
	 */
	public DatabasePanel(OutputConduit conduit, String service) {
		this(conduit);

		_service = service;
	}


	/**
	 * Reads "Service" and "InitialData" from the map; with InitialData present, initialize takes
	 * the stored settings from it instead of querying the service.
	 */
	public DatabasePanel(OutputConduit conduit, HashMap arguments) {
		this(conduit);

		_service = (String)arguments.get("Service");
		_initialData = (Element)arguments.get("InitialData");
	}


	/**
	 * Sets up the combo box, labels and field listeners, then builds the fixed rows; because
	 * _databaseName starts as <None>, the first layoutPanel adds no field rows.
	 */
	private DatabasePanel(OutputConduit conduit) {

		super(conduit);

		_dbType.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected, boolean
				cellHasFocus) {

				super.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);

				// Index -1 is the cell shown in the closed combo box, so its tooltip gives the
				// full selected name.
				if (index == -1) {
					setToolTipText(_dbType.getSelectedItem().toString());
				}
				return this;
			}
		});

		((SortedComboBoxModel)_dbType
			.getModel()).addItem(DISPLAY_NONE);
		// Starts on <None>, matching the initial _databaseName, so no driver fields are enabled or
		// laid out until a driver is chosen.
		_dbType.setSelectedItem(DISPLAY_NONE);
		_dbType.getAccessibleContext().setAccessibleName("DatabaseComboBox");
		_dbType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				onTypeSelection();
			} });
		_dbType.addActionListener(this);

		_urlLabel = new JLabel(VisualProxy._labels.getString("URL"));
		_url.getAccessibleContext().setAccessibleName("URLTextField");

		_url.getDocument().addDocumentListener(this);

		_userIdLabel =
			new JLabel(VisualProxy._labels.getString("UserName"));
		_userId.getAccessibleContext().setAccessibleName("UserNameTextField");

		_userId.getDocument().addDocumentListener(this);

		_passwordLabel =
			new JLabel(VisualProxy._labels.getString("Password"));
		_password.getAccessibleContext().setAccessibleName("PasswordTextField");

		_password.getDocument().addDocumentListener(this);

		_userIdLabel =
			new JLabel(VisualProxy._labels.getString("UserName"));
		_userId.getAccessibleContext().setAccessibleName("UserNameTextField");

		_userId.getDocument().addDocumentListener(this);

		_directoryLabel =
			new JLabel(VisualProxy._labels.getString("Directory"));
		_directory.getAccessibleContext().setAccessibleName("DirectoryTextField");
		// The length-limited document replaces the default one before the listener is attached; a
		// listener added to the old document would not hear edits made to the new one.
		_directory.setDocument(new LimitInputCharactersDocument(255));

		_directory.getDocument().addDocumentListener(this);

		initializePanel();
		layoutPanel();
	}
}
