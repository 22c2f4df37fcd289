/*
 * Lets a user keep a set of files in the server file store folder held by FILE_LOCATION, pick some
 * of them into a table of per-file targets, and start a download of those files through the
 * FileDownload service. The left list mirrors the folder: initialize fills it from getDirList,
 * onAdd uploads a local file with a put transaction, and onRemove deletes one. onAddButton turns
 * the selected list entry into a RowRenderer row, and a Hashtable with the same data goes into
 * filelist. The table's row count decides whether EVENT_COMPLETE or EVENT_INCOMPLETE is reported.
 * synchronize hands the selection string stored by postUpdatedList to download, which builds the
 * parameter with buildParam, starts the task and feeds progress and taskStatus events into a
 * StatusFeedbackDialog.
 */
package com.dranotia.clientui.device.download;

import com.dranotia.clientui.ConvSortedTable;
import com.dranotia.clientui.DataListener;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.clientui.SynchronizationListener;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.MVPButton;
import com.dranotia.util.MVPComboBox;
import com.dranotia.util.MVPHelpButton;
import com.dranotia.util.SortedListModel;
import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableRenderer;
import com.dranotia.util.VertListPanel;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * A panel built entirely in the constructor. It reports whether it has anything to download
 * through eventOccurred: EVENT_COMPLETE with the "FileSelection" label when the table has rows,
 * and EVENT_INCOMPLETE when it is empty.
 */
public class DownloadStatusPanel extends MVPanel {

	/**
	 * Column indices shared by RowRenderer.getValue/setValue/getCellEditor, getFileList and
	 * buildParam; the column headers are created in this same order in the constructor.
	 */
	static final int COLUMN_FILES = 0;
	static final int COLUMN_LOCATIONS = 1;
	static final int COLUMN_REMOTE_DIRECTORY = 2;
	/**
	 * Folder prefix in the file store. Every fileStore call and every download entry joins it to
	 * the bare name with "/", so "fw.bin" becomes "GenericDownloadFiles/fw.bin".
	 */
	static String FILE_LOCATION = "GenericDownloadFiles";
	MVPButton _AddButton; // Add > button
	MVPButton _RemoveButton; // Remove button
	MVPButton _RemoveAllButton;
	MVPButton _tableRemoveButton;
	int _newValue;
	JFileChooser fileChooser;
	/**
	 * Name of the file last chosen in onAdd. The posted upload task and addItemToList read this
	 * field when they run, not when they are posted.
	 */
	String _strFile;

	static int MAXIMUM_DEFAULT_WIDTH = 200;
	/**
	 * Overwritten with the data of every EVENT_SELECTION passed to eventOccurred, including the
	 * empty string sent by onAddButton.
	 */
	String _selectedPrinters = "";
	String status;
	ConvSortedTable _table;
	/**
	 * shutDown calls shutDown on every RowRenderer held in this table.
	 */
	Hashtable _rowRenderers = new Hashtable();
	// sizes of the files loaded here, by name, for the choice of FTP or TFTP
	Hashtable _fileSizes = new Hashtable();
	/**
	 * One Hashtable per table row, with keys name, location, targetLocation and method. Rows are
	 * added in initialize and onAddButton and removed by matching "name" in onRemove and
	 * removeTableItem.
	 */
	Vector filelist = new Vector();
	StatusFeedbackDialog _statusfeedback;
	/**
	 * The single registered listener; unregisterForEvent only sets it to null.
	 */
	private MVEventListener _registerListener;
	String location = new String();

	/**
	 * Left-hand list with a Load button at index 0 and a Remove button at index 1. Its model is a
	 * SortedListModel of bare file names in the store folder.
	 */
	protected VertListPanel _filelist;
	JList list;
	/**
	 * Device or folder selection string set by postUpdatedList and read by the task that
	 * synchronize posts.
	 */
	protected String _updatedList;
	Element result;
	/**
	 * Current left-list selection, or null when nothing is selected. onAddButton and onRemove act
	 * on this value.
	 */
	String selected_file;
	/**
	 * Set on every mouse release over the table. It is -1 when the pointer is below the last row.
	 */
	int selected_row;
	// including list of files;
	protected ListElem files = new ListElem();
	/**
	 * Rebuilt from scratch by every call to buildParam or newBuildParam.
	 */
	protected MapElem _downloadParameter;
	String id;
	Vector _selectionListeners = new Vector();
	String deviceName;
	String name;
	/**
	 * Id returned by GetUniqueId in download. statusDialogStop reads it, so it is null until a
	 * download has started.
	 */
	Element taskId;
	/**
	 * Saved download parameter given to the two-argument constructor. initialize restores the
	 * table from it.
	 */
	Element _initialData;
	boolean _fileStoreException = false;
	/**
	 * Kept so that statusDialogClose can detach the same progress observer that download attached.
	 */
	private EventListener _progressListener;

	/**
	 * Fills the left list from the store folder listing. When _initialData is present, it then
	 * rebuilds one table row per saved file. If getDirList throws, the flag is set and both steps
	 * are skipped, leaving the list and the table empty.
	 */
	public void initialize() {
		Vector _ExecuteRequest = new Vector();
		try {
			// Get files from the file store
			result = _conduit.callMethod("fileStore",
					"getDirList",
					new ListElem().add(new StringElem(FILE_LOCATION + "/"))

			);
		} catch (Exception e) {
			_fileStoreException = true;
		}

		if (!_fileStoreException) {

			// The reply is expected to carry a "files" child whose items are bare names, since
			// they are added to the list unchanged.
			ElementIterator fileNameIter = result.getChild("files").iterator();
			while (fileNameIter.hasNext()) {
				String file_name = fileNameIter.next().stringValue();
				_ExecuteRequest.addElement(new String(file_name));

			}
			// add items to list
			((SortedListModel) _filelist.getList().getModel()).addItems(_ExecuteRequest);
			// restore the table rows from the initial data
			if (_initialData != null) {
				// Reads printerSelection.typeData.files, the same path under which buildParam
				// stores its file entries, so a saved parameter can be read back here.
				Element fileList = (ListElem) _initialData.getChild("printerSelection")
						.getChild("typeData")
						.getChild("files");
				for (int k = 0; k < fileList.getNumChildren(); k++) {
					MapElem _row = new MapElem();
					Hashtable rowdata = new Hashtable();
					Element _files = (MapElem) fileList.getChild(k);
					String file_String = new String();
					String name = _files.getChild("name").stringValue();
					// Saved names carry the folder prefix. For "GenericDownloadFiles/fw.bin" the
					// first token is the folder and the second is "fw.bin". Any further segments
					// are ignored, and a name with no "/" throws on the second nextToken.
					StringTokenizer sTokenizer = new StringTokenizer(name, "/");
					String token1 = sTokenizer.nextToken();
					String filename = sTokenizer.nextToken();
					rowdata.put("name", new String(filename));
					String locationFolder = _files.getChild("location").stringValue();
					rowdata.put("location", new String(locationFolder));
					// Maps the saved location back to a combo label. A value equal to the
					// "Default" label gives Default Directory, "/Dev/Config" gives UCF Files, and
					// any other value, including "", gives User Specified.
					if (locationFolder
							.equals(VisualProxy._labels.getString("Default")))
						rowdata.put("targetLocation", VisualProxy._labels.getString("Default Directory"));
					else if (locationFolder.equals("/Dev/Config"))
						rowdata.put("targetLocation", VisualProxy._labels.getString("UCF Files"));
					else
						rowdata.put("targetLocation", VisualProxy._labels.getString("User Specified"));
					String method = _files.getChild("method").stringValue();
					rowdata.put("method", new String(method));

					((SortedTableModel) _table.getModel()).addRenderer(new RowRenderer(rowdata));
					// Keeps filelist in step with the table row just added.
					filelist.add(rowdata);
					revalidate();
					repaint();

				}

				// refresh next button
				refresh("");
			}
		}

	}

	/**
	 * Creates the panel.
	 * 
	 * @param conduit
	 *            OutputConduit
	 */
	public DownloadStatusPanel(OutputConduit conduit) {
		super(conduit);

		setLayout(new BorderLayout());

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// get table for the right panel
		//
		_table = new ConvSortedTable(_conduit, "GenericFileDownload", "");
		SortedTableModel model = (SortedTableModel) _table.getModel();
		// The same model object also serves as the selection model, so SortedTableModel must
		// implement ListSelectionModel.
		_table.setSelectionModel(model);

		// Component values are shown as they are; other cells never get a focus border.
		//
		DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer() {
			// Always true here, so selected text cells keep the normal selection highlight.
			public boolean allowSelection = true;

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int col) {
				Component c;

				// RowRenderer returns its combo box and text field as the cell values, so those
				// live components are drawn directly instead of as text.
				if (value instanceof Component) {
					c = (Component) value;
				} else {
					// hasFocus is forced to false, so text cells never draw a focus border.
					c = super.getTableCellRendererComponent(table, value, isSelected && allowSelection, false,
							row, col);
				}

				// Disabling the table, as setEnabled does, greys out the embedded combo and text
				// field as well.
				c.setEnabled(table.isEnabled());

				return c;
			}
		};

		_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// The table Remove button is enabled whenever some row is selected.
				_tableRemoveButton.setEnabled(_table.getSelectedRow() != -1);
			}
		});
		_table.addMouseListener(new MouseAdapter() {

			public void mouseReleased(MouseEvent e) {
				// Recorded on every release, popup trigger or not.
				selected_row = _table.rowAtPoint(e.getPoint());
				// select the row under the pointer on a popup trigger
				if (e.isPopupTrigger() && (e.getClickCount() == 1) && _table.isEnabled()) {

					int rowNumber = _table.rowAtPoint(e.getPoint());
					if (rowNumber != -1) {
						if (!_table.hasFocus()) {
							_table.requestFocus();
						}

						// A row that is already selected leaves the selection unchanged. Otherwise
						// Ctrl adds the row, Shift extends from the anchor (when there is one),
						// and a plain popup click selects only this row.
						if (!_table.isRowSelected(rowNumber)) {
							int anchor = _table.getSelectionModel().getAnchorSelectionIndex();
							if (e.isControlDown()) {
								_table.addRowSelectionInterval(rowNumber, rowNumber);
							} else if (e.isShiftDown() && anchor != -1) {
								_table.setRowSelectionInterval(anchor, rowNumber);
							} else {
								_table.setRowSelectionInterval(rowNumber, rowNumber);
							}
						}
					
					}
				}
			
			}
			});
		//
		// Create columns from table data
		final String[] columnNames = {
				VisualProxy._labels.getString("Files"),
				VisualProxy._labels.getString("TargetLocation"),
				VisualProxy._labels.getString("RemoteDirectory"), };

		// All three columns share one renderer, but each column gets its own editor instance with
		// its own listener list.
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn column = new TableColumn(i);
			column.setHeaderValue(columnNames[i]);
			column.setCellRenderer(cellRenderer);

			// The editor hands back the renderer's component, which is the row's own combo or text
			// field. getCellEditorValue later reads the combo's selected item or the field's text
			// from that same object.
			column.setCellEditor(new TableCellEditor() {
				LinkedList _listeners = new LinkedList();

				Object _value;

				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
						int row, int column) {

					_value = value;

					return table.getCellRenderer(row, column).getTableCellRendererComponent(table,
							value,
							isSelected,
							true,
							row,
							column);
				}

				// Accepts any event.
				public boolean isCellEditable(EventObject anEvent) {
					return true;
				}

				public Object getCellEditorValue() {
					if (_value instanceof JComboBox) {
						return ((JComboBox) _value).getSelectedItem();
					} else if (_value instanceof JTextField) {
						return ((JTextField) _value).getText();
					} else {
						return _value;
					}
				}

				public void addCellEditorListener(CellEditorListener l) {
					_listeners.add(l);
				}

				public boolean shouldSelectCell(EventObject anEvent) {
					return true;
				}

				// Listeners are notified from a copy of the list, so one that removes itself
				// during editingStopped does not disturb the iteration.
				public boolean stopCellEditing() {
					ChangeEvent ce = new ChangeEvent(this);
					Iterator listeners = ((LinkedList) _listeners.clone()).iterator();

					while (listeners.hasNext()) {
						((CellEditorListener) listeners.next()).editingStopped(ce);
					}

					return true;
				}

				public void cancelCellEditing() {
					ChangeEvent ce = new ChangeEvent(this);
					Iterator listeners = ((LinkedList) _listeners.clone()).iterator();

					while (listeners.hasNext()) {
						((CellEditorListener) listeners.next()).editingCanceled(ce);
					}
				}

				public void removeCellEditorListener(CellEditorListener l) {
					_listeners.remove(l);
				}
			});

			_table.addColumn(column);
		}
		_table.updateTable();

		InnerScrollPane table_scrollPane = new InnerScrollPane(_table,
				true);
		table_scrollPane.setBorder(BorderFactory.createLineBorder(Color.black));

		table_scrollPane.getViewport().setBackground(Color.white);

		//
		// Set up GridBagConstraints
		//
		JPanel main = new JPanel();

		main.setLayout(new GridBagLayout());

		// One GridBagConstraints is reused for the three columns of main, with gridx stepping 0,
		// 1, 2. The weights 1.5, 0 and 2.5 give the table the largest share of spare width and the
		// button column none.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.5;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.gridx = 0;
		//
		//
		// Build and add left panel
		//
		JPanel srcPanel = new JPanel();

		srcPanel.setLayout(new BorderLayout(5, 5));
		srcPanel.setPreferredSize(new Dimension(300, 450));

		JPanel srcHeader = new JPanel();
		srcHeader.setLayout(new GridBagLayout());

		GridBagConstraints c3 = new GridBagConstraints();
		c3.insets = new Insets(5, 5, 5, 5);
		c3.fill = GridBagConstraints.HORIZONTAL;
		c3.gridx = 0;

		JLabel srcLabel = new JLabel(VisualProxy._labels.getString("SelectFilesToDownload") + ":");
		srcLabel.setFont(new Font(srcLabel.getFont().getName(), Font.BOLD, srcLabel.getFont().getSize()));
		srcHeader.add(srcLabel, c3);
		MVPHelpButton mvphelpButton3 = new MVPHelpButton(srcLabel, "FileList");
		c3.fill = GridBagConstraints.HORIZONTAL;
		c3.gridx++;
		srcHeader.add(mvphelpButton3, c3);

		srcPanel.add(srcHeader, BorderLayout.NORTH);

		// Labels and selectors pair by index: "Load" runs onAdd and "Remove" runs onRemove. Button
		// index 1 is the one enabled or disabled below.
		String[] labels = new String[] { "Load", "Remove" };

		ActionListener[] selectors = new ActionListener[] { new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				onAdd();
			}
		}, new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				onRemove();
			}
		},

		};

		_filelist = new VertListPanel(null, labels, selectors, new int[0], -1, -1, 0);

		// disable remove button
		_filelist.enableButton(1, true);
		// The list's Remove button stays disabled until a file is selected.
		_filelist.enableButton(1, false);
		JList list = _filelist.getList();
		// event listener for the list

		list.setCellRenderer(new DefaultListCellRenderer() {

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel renderer = (JLabel) super
						.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				return renderer;
			}

		});

		// Add the selection listener to the list so that the
		// Add button will be enabled on the event of a selection
		//
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent ev) {

				final JList listLabel = _filelist.getList();
				// getSelectedValue is null when the selection is cleared, which disables both the
				// list's Remove button and the Add button.
				selected_file = (String) listLabel.getSelectedValue();
				_filelist.enableButton(1, (selected_file != null));
				_AddButton.setEnabled(!listLabel.isSelectionEmpty());

			}
		});
		// at a point of time, only one selection is allowed
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With SINGLE_SELECTION set just above, selected_file always names at most one file.
		srcPanel.add(_filelist, BorderLayout.CENTER);

		main.add(srcPanel, gridBagConstraints);

		//
		// Build and add middle panel
		// +--------+
		// | Add > | gridx = 0, gridy = 0
		// +--------+
		//
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 0;
		// Moves to grid column 1 for the Add button panel.
		gridBagConstraints.gridx++;

		JPanel leftbuttonPanel = new JPanel();
		leftbuttonPanel.setLayout(new GridBagLayout());
		leftbuttonPanel.setPreferredSize(new Dimension(100, 450));
		leftbuttonPanel.setOpaque(false);

		GridBagConstraints c2 = new GridBagConstraints();
		c2.insets = new Insets(0, 0, 0, 0);
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.weightx = 1;
		c2.weighty = 0;
		c2.gridx = 0;
		_AddButton = new MVPButton("MoveSelectedItemRight");
		_AddButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				onAddButton();
			}
		});
		// Enabled only by the list selection listener once a file is selected.
		_AddButton.setEnabled(false);
		c2.gridy = 0;
		leftbuttonPanel.add(_AddButton, c2);

		main.add(leftbuttonPanel, gridBagConstraints);

		//
		// Build and add right panel: header, file table and remove button
		//

		JPanel destPanel = new JPanel();

		destPanel.setLayout(new BorderLayout(5, 5));
		destPanel.setPreferredSize(new Dimension(300, 450));

		JPanel destHeader = new JPanel();
		destHeader.setLayout(new GridBagLayout());

		GridBagConstraints c1 = new GridBagConstraints();
		c1.insets = new Insets(5, 5, 5, 5);
		c1.fill = GridBagConstraints.HORIZONTAL;
		c1.gridx = 0;

		JLabel destLabel = new JLabel(VisualProxy._labels.getString("FileDetails")
				+ ":");
		destLabel.setFont(new Font(destLabel.getFont().getName(), Font.BOLD, destLabel.getFont().getSize()));
		destHeader.add(destLabel, c1);
		MVPHelpButton mvphelpButton1 = new MVPHelpButton(destLabel, "FileTable");
		c1.fill = GridBagConstraints.HORIZONTAL;
		c1.gridx++;
		destHeader.add(mvphelpButton1, c1);

		destPanel.add(destHeader, BorderLayout.NORTH);

		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 2.5;
		gridBagConstraints.weighty = 1;
		// Moves to grid column 2 for the table panel.
		gridBagConstraints.gridx++;

		destPanel.add(table_scrollPane, BorderLayout.CENTER);
		_tableRemoveButton = new MVPButton("Remove");
		// Enabled by the table selection listener once a row is selected.
		_tableRemoveButton.setEnabled(false);
		_tableRemoveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				onRemoveTableButton();
			}
		});

		// put the button right-aligned at the bottom of the table

		JPanel buttonrow = new JPanel();
		buttonrow.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 1));
		buttonrow.add(_tableRemoveButton);
		destPanel.add(buttonrow, BorderLayout.SOUTH);

		main.add(destPanel, gridBagConstraints);

		// main is added with BorderLayout's default center position, so it takes all space inside
		// the 5-pixel border.
		add(main);

	}

	/**
	 * One row of the table. It holds the file name, a combo of three target labels and a text
	 * field for the remote directory, and it hands the combo and field out as cell values. Its
	 * item listener rewrites the remote directory whenever the target choice changes.
	 */
	class RowRenderer implements SortedTableRenderer, DataListener, EventListener, ItemListener {
		String _files;
		MVPComboBox _locationsCombo;
		JTextField _remote_directory;
		TableColumn tc;
		/**
		 * The order matters: index 2 (User Specified) is the only choice that makes the remote
		 * directory column editable.
		 */
		String targetStrings[] = {
				VisualProxy._labels.getString("Default Directory"),
				VisualProxy._labels.getString("UCF Files"),
				VisualProxy._labels.getString("User Specified"), };
		String remoteDirectoryText;
		Hashtable fileParam = new Hashtable();
		String _method;

		protected String getFile() {
			return _files;
		}

		public String getMethod() {
			return _method;
		}

		public void dataRequestFailed(GetDataException exception) {
		}

		public void dataUpdate(Hashtable dataValues) {
		}

		public void event(String resourceName, String event, Element data) {
		}

		/**
		 * String cells report the JLabel class. Other cells report the component's own class,
		 * MVPComboBox or JTextField.
		 */
		public Class getColumnClass(int col_number) {
			return getValue(col_number) instanceof String ? new JLabel().getClass() : getValue(col_number).getClass();
		}

		/**
		 * The file name column has no editor component.
		 */
		public java.awt.Component getCellEditor(int column) {
			switch (column) {
				case COLUMN_LOCATIONS:
					return _locationsCombo;
				case COLUMN_REMOTE_DIRECTORY:
					return _remote_directory;
				default:
					return null;
			}
		}

		public Object getValue(int col_number) {
			switch (col_number) {
				case COLUMN_FILES:
					return _files;
				case COLUMN_LOCATIONS:
					return _locationsCombo;
				case COLUMN_REMOTE_DIRECTORY:
					return _remote_directory;
			}
			return null;
		}

		/**
		 * Reacts only to SELECTED events from this row's own combo. Default Directory writes
		 * "Default", UCF Files writes "/Dev/Config", and User Specified clears the field and
		 * focuses it for typing. Editing is then stopped so the change is committed.
		 */
		public void itemStateChanged(ItemEvent ev) {

			if (!(ev.getSource() == _locationsCombo)) {
				return;
			}

			if (ev.getStateChange() == ItemEvent.SELECTED) {
				String filename = (String) this.getValue(COLUMN_FILES);
				if (ev.getItem().equals(VisualProxy._labels.getString("Default Directory"))) {
					this.setValue(COLUMN_REMOTE_DIRECTORY, "Default");
				} else if (ev.getItem().equals(VisualProxy._labels.getString("UCF Files"))) {
					this.setValue(COLUMN_REMOTE_DIRECTORY, "/Dev/Config");
				} else {
					this.setValue(COLUMN_REMOTE_DIRECTORY, "");
					_remote_directory.requestFocus();
				}
				_table.getCellEditor().stopCellEditing();

			}
		}

		/**
		 * The file name column is never editable. The remote directory is editable only while User
		 * Specified (combo index 2) is chosen. The location combo is always editable.
		 */
		public boolean isEditable(int col_number) {

			if (col_number == COLUMN_REMOTE_DIRECTORY && _locationsCombo.getSelectedIndex() != 2) {
				return false;
			}

			if (col_number == COLUMN_FILES) {
				return false;
			}

			return true;
		}

		/**
		 * A remote directory change also invalidates and repaints the outer panel so the new text
		 * is shown at once.
		 */
		public void setValue(int col_number, Object value) {

			switch (col_number) {
				case COLUMN_FILES:
					_files = (String) value;
					break;

				case COLUMN_LOCATIONS:
					_locationsCombo.setSelectedItem((String) value);
					break;

				case COLUMN_REMOTE_DIRECTORY:
					_remote_directory.setText((String) value);
					DownloadStatusPanel.this.invalidate();
					DownloadStatusPanel.this.repaint();
					break;
			}
		}

		protected void shutDown() {
			new RemoveObserverAdapter();
		}

		/**
		 * Expects the keys name, targetLocation, location and method, and location must not be
		 * null. The combo's initial item is set before the item listener is attached, so restoring
		 * a saved row does not overwrite its saved location.
		 */
		protected RowRenderer(Hashtable Param) {
			Hashtable param = Param;
			_files = (String) param.get("name");

			_locationsCombo = new MVPComboBox(targetStrings);
			String targetLocation = (String) param.get("targetLocation");
			_locationsCombo.setSelectedItem(targetLocation);
			_locationsCombo.addItemListener(this);

			_remote_directory = new JTextField(30);

			remoteDirectoryText = (String) param.get("location");
			_remote_directory.setText(remoteDirectoryText);
			// All branches set the same text. Only an empty location also asks for focus, so the
			// user can type a directory.
			if (remoteDirectoryText.equals("")) {
				_remote_directory.setText(remoteDirectoryText);
				if (_remote_directory.isFocusable()) {
					_remote_directory.requestFocus();
				}
			} else {
				_remote_directory.setText(remoteDirectoryText);
			}
			_method = (String) param.get("method");

			// stop editing when the remote directory field loses focus
			_remote_directory.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent ev) {
				}

				// Losing focus ends the current table edit, so a typed directory is committed
				// without pressing Enter.
				public void focusLost(FocusEvent ev) {
					if (_table.getCellEditor() != null) {
						_table.getCellEditor().stopCellEditing();
					}
				}
			});
		}
	}

	/**
	 * Listeners registered here are told of every EVENT_SELECTION that passes through
	 * eventOccurred.
	 */
	public void addDownloadStatusListener(DownloadStatusListener dil) {
		_selectionListeners.addElement(dil);
	}

	public void removeDownloadsStatusListener(DownloadStatusListener dil) {
		_selectionListeners.removeElement(dil);
	}

	/**
	 * Joins the file column of each table row, in row order, with ";". For rows "a.bin" and
	 * "b.bin" it returns "a.bin;b.bin", and for an empty table it returns "". onRemove relies on
	 * the position of a name in this string being its row index.
	 */
	public String getFileList() {
		// semicolon separated list of the file names in the table, used to
		// detect duplicate files

		String allFiles = "";
		// get file name from table
		int noofrows = _table.getRowCount();
		if (noofrows > 0) {

			for (int w = 0; w < noofrows; w++) {
				Object _Value = _table.getValueAt(w, COLUMN_FILES);
				allFiles = allFiles
						+ (((allFiles).length() > 0) ? ";" : "")
						+ _table.getValueAt(w, COLUMN_FILES);
			}
		}
		return allFiles;
	}

	// currently just one listener
	public void unregisterForEvent(int event, MVEventListener listener) {
		// Both arguments are ignored; the single stored listener is always cleared.
		_registerListener = null;
	}

	// check to see if the event matches with any of the module event
	public boolean eventOccurred(Object deEventSource, Object deEventData, int deEventCommand) {
		// command 0: selection changed, the data holds the selected printers
		if (deEventCommand == MVEventListener.EVENT_SELECTION) {
			// EVENT_SELECTION data must be a String. Every DownloadStatusListener is then called
			// with this panel. All other commands go to MVPanel, and the method returns true in
			// both cases.
			_selectedPrinters = (String) deEventData;

			for (Enumeration e = _selectionListeners.elements(); e.hasMoreElements();) {
				DownloadStatusListener dsl = (DownloadStatusListener) e.nextElement();
				dsl.valueChanged(DownloadStatusPanel.this);
			}

			return true;
		} else {
			super.eventOccurred(deEventSource, deEventData, deEventCommand);
			return true;
		}
	}

	/**
	 * Chooses one local file, replaces any same-named copy in the store if the user agrees, then
	 * uploads the file in blocks and adds its name to the list.
	 */
	protected void onAdd() {

		// Create a new file dialog box
		fileChooser = new JFileChooser();
		String lastPath = null;
		try {
			// Starts in the folder last used, taken from the LocalSettings.FlashDirectory setting.
			// If that setting cannot be read, the chooser keeps its own default folder.
			lastPath = _conduit.getData("LocalSettings.FlashDirectory").stringValue();
			fileChooser.setCurrentDirectory(new File(lastPath));

		} catch (GetDataException getdataex) {

		}

		// set the text for the dialog box
		fileChooser.setDialogTitle(VisualProxy._labels.getString("ChooseFile"));
		// set the text for button
		fileChooser.setApproveButtonText(VisualProxy._labels.getString("Load"));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);

		// The dialog is parented to the nearest Frame that contains this panel, or to none if
		// there is no such Frame.
		if (fileChooser.showDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this), VisualProxy._labels
				.getString("Load")) == JFileChooser.APPROVE_OPTION) {
			Hashtable returnParams = new Hashtable(1);
			// Stores the chosen folder so the next onAdd opens there.
			returnParams.put("LocalSettings.FlashDirectory", new StringElem(
					fileChooser.getCurrentDirectory().getPath()));
			_conduit.setData(returnParams, new SetDataAdapter());

			_strFile = fileChooser.getSelectedFile().getName();
			final File _file = fileChooser.getSelectedFile();
			list = _filelist.getList();
			int size = ((SortedListModel) list.getModel()).getSize();
			boolean flag = false;
			// check for file duplication
			for (int i = 0; i < size; i++) {
				if (((String) ((SortedListModel) list.getModel()).getElementAt(i)).equals(_strFile)) {
					int returnVal = JOptionPane.showConfirmDialog(this, MessageFormat.format(VisualProxy._labels
							.getString("ConfirmOverWrite"), new Object[] { _strFile }), VisualProxy._labels
							.getString("ConfirmFileReplace"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

					if (returnVal == JOptionPane.YES_OPTION) {
						// delete that file from the file store
						// call rpc method
						// disable button, set status bar and change the cursor
						// before doing this operation
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						eventOccurred(this, new String(), MVEventListener.EVENT_BUSY);
						try {
							_conduit.callMethod(
									"fileStore",
									"deleteFile",
									new ListElem().add(new StringElem(FILE_LOCATION + "/" + _strFile))
							);
							// List changes are made on the event dispatch thread. The busy cursor
							// and EVENT_BUSY are cleared there too, after the item is removed.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									((SortedListModel) list.getModel()).removeItem(_strFile);
									DownloadStatusPanel.this.revalidate();
									DownloadStatusPanel.this.repaint();
									// set the cursor back, disable the button,
									// set status bar
									setCursor(Cursor.getDefaultCursor());
									eventOccurred(DownloadStatusPanel.this, new String(), MVEventListener.EVENT_NOTBUSY);
								}
							});
							break;
						} catch (Exception remove_e) {
							eventOccurred(
									this,
									VisualProxy._labels
											.getString("ErrorRemovingFile")
											+ ": " + _strFile,
									MVEventListener.EVENT_ERRORMESSAGE);
							setCursor(Cursor.getDefaultCursor());
							eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
							break;
						}
					}
					flag = true;
				}
			}
			// The upload runs only if the user did not decline an overwrite and the chosen file
			// still exists on disk.
			if (!flag && _file.exists()) {
				// add to folder
				_conduit.post(new Runnable() {
					public void run() {
						try {
							FileInputStream _inputStream = new FileInputStream(fileChooser.getSelectedFile());

							// call rpc method and get the number in return to
							// go with transactionId
							MapElem param = new MapElem();

							param.addChild("fileName", new StringElem(FILE_LOCATION + "/" + _strFile));
							// startPutTransaction returns a transactionId and a transferSize, and
							// each putNext then carries one block. For a 2500-byte file and a
							// transferSize of 1024, the blocks are 1024, 1024 and 452 bytes, and
							// the count goes 1024, 2048, 3072, which ends the loop.
							Element result = _conduit.callMethod("fileStore", "startPutTransaction", new ListElem()
									.add(param));
							Element rtransactionId = result.getChild("transactionId");
							int transferSize = result.getChild("transferSize").intValue();

							long totalBytesRead = 0;
							long fileSize = _file.length();

							while (totalBytesRead < fileSize) {
								int bytesRemaining = (int) (fileSize - totalBytesRead);
								int putBlockSize = Math.min(transferSize, bytesRemaining);
								byte[] inputBlock = new byte[putBlockSize];
								_inputStream.read(inputBlock);

								// call rpc method
								MapElem dataParam = new MapElem();
								dataParam.addChild("transactionId", rtransactionId);
								dataParam.addChild("data", new ObjectElem(inputBlock));
								_conduit.callMethod("fileStore", "putNext", new ListElem().add(dataParam));

								totalBytesRead = totalBytesRead + transferSize;
							}

							_inputStream.close();
						} catch (Exception FileStoreException) {
							// On any failure, the name is taken out of the list on the event
							// dispatch thread and ErrorAddingFile is reported with that name.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									((SortedListModel) _filelist.getList().getModel()).removeItem(_file.getName());
									DownloadStatusPanel.this.revalidate();
									DownloadStatusPanel.this.repaint();
									eventOccurred(DownloadStatusPanel.this, VisualProxy._labels.getString("ErrorAddingFile") + ": " + _file.getName(), MVEventListener.EVENT_ERRORMESSAGE);
								}
							});
						}
					}
				});
				//
				_fileSizes.put(_strFile, Long.valueOf(_file.length()));
				addItemToList();
			}

		} // approve option

	}

	/**
	 * Adds the current _strFile to the sorted list model.
	 */
	public void addItemToList() {
		((SortedListModel) _filelist.getList().getModel()).addItem(new String(_strFile));

	}

	/**
	 * Deletes the selected file from the store after the user confirms. If the delete succeeds,
	 * the file is taken out of the list and, if it is also in the table, that row and its filelist
	 * entry are removed. A failed delete only reports ErrorRemovingFile and restores the cursor.
	 */
	protected void onRemove() {
		final String file = selected_file;
		if (file == null) {
			return;
		}

		final int selected = _filelist.getList().getSelectedIndex();

		// Ok to remove?

		int returnVal = JOptionPane.showConfirmDialog(this, MessageFormat.format(VisualProxy._labels
				.getString("ConfirmFileRemoval"), new Object[] { file }), VisualProxy._labels.getString("Remove"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (returnVal != JOptionPane.YES_OPTION) {
			return;
		}

		// call rpc method
		// disable button, set status bar and change the cursor before doing
		// this operation
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		eventOccurred(this, new String(), MVEventListener.EVENT_BUSY);
		try {
			_conduit.callMethod("fileStore", "deleteFile", new ListElem().add(new StringElem(FILE_LOCATION
					+ "/" + file)));
			eventOccurred(this, VisualProxy._labels.getString("FileRemoved") + ": " + file, MVEventListener.EVENT_STATUSMESSAGE);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// store the removed file in some variable
					String filename = selected_file;
					((SortedListModel) _filelist.getList().getModel()).removeItem(selected_file);
					// Finds the table row by the name's position in getFileList. In
					// "a.bin;b.bin;c.bin", removing "b.bin" stops with n = 1, which is the second
					// row.
					String list = getFileList();
					StringTokenizer tokens = new StringTokenizer(list, ";");
					int n = 0;
					boolean done = false;
					String removedfile = filename;
					while (tokens.hasMoreTokens()) {
						if (tokens.nextToken().equals(removedfile)) {
							done = true;
							break;
						}
						n++;
					}
					// When the name is not in the table or the table is empty, only the list entry
					// is removed.
					if (!done || !done || _table.getRowCount() <= 0) {
						// do nothing.

					} else {
						RowRenderer renderer;
						SortedTableModel model = (SortedTableModel) _table.getModel();
						renderer = (RowRenderer) model.getRenderer(n);
						model.removeRenderer(renderer);
						// remove the same file from the Vector too
						String selectedfile = renderer._files;
						int size = filelist.size();
						for (int m = 0; m < filelist.size(); m++) {
							Hashtable tablerowdata = (Hashtable) filelist.elementAt(m);
							String rowfilename = (String) tablerowdata.get("name");
							if (rowfilename.equals(selectedfile)) {
								filelist.remove(m);
								break;
							}
						}

					}

					// An emptied table reports EVENT_INCOMPLETE here, and refresh("") below
					// reports it again.
					if (_table.getRowCount() == 0) {
						eventOccurred(DownloadStatusPanel.this, new String(), MVEventListener.EVENT_INCOMPLETE);
					}
					revalidate();
					repaint();
					// set the cursor back ,disable button and set status bar
					setCursor(Cursor.getDefaultCursor());

					eventOccurred(DownloadStatusPanel.this, new String(), MVEventListener.EVENT_NOTBUSY);
					refresh("");
				}
			});
		} catch (Exception remove_e) {
			eventOccurred(this, VisualProxy._labels.getString("ErrorRemovingFile") + ": " + file,
					MVEventListener.EVENT_ERRORMESSAGE);
			setCursor(Cursor.getDefaultCursor());
			eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
		}
	}

	/**
	 * Adds the selected list file as a new table row unless a row with that name already exists.
	 * The new row defaults to Default Directory with location "Default".
	 */
	public void onAddButton() {
		Hashtable hashTableItem = new Hashtable();

		boolean done = false;
		String list = getFileList();

		StringTokenizer tokens = new StringTokenizer(list, ";");
		while (tokens.hasMoreTokens()) {
			if (tokens.nextToken().equals(selected_file)) {
				done = true;
				break;
			}
		}
		if (!done) {
			// default data for table rows
			hashTableItem.put("name", selected_file);
			hashTableItem.put("targetLocation", VisualProxy._labels
					.getString("Default Directory"));
			hashTableItem.put("location", "Default");
			// A size is known only for files loaded in this session. A 40,000,000-byte file gets
			// "FTP", while a 1,000-byte file or one with no recorded size gets "TFTP".
			if (_fileSizes.containsKey(selected_file) && ((Long) _fileSizes.get(selected_file)).longValue() > 32000000) {
				hashTableItem.put("method", new String("FTP"));
			} else {
				hashTableItem.put("method", new String("TFTP"));
			}

			((SortedTableModel) _table.getModel()).addRenderer(new RowRenderer(hashTableItem));

			// The following EVENT_SELECTION carries an empty string, which resets
			// _selectedPrinters to "" and notifies every DownloadStatusListener.
			filelist.add(hashTableItem);
			// and send enable event here.
			eventOccurred(this, new String(), MVEventListener.EVENT_SELECTION);

		}

		// refresh next button
		refresh("");
	}

	public void onRemoveButton() {

	}

	// remove the selected row from the table

	public void onRemoveTableButton() {

		// getSelectedRow returns -1 when no row is selected, and nothing happens in that case.
		final int selectedIndex = _table.getSelectedRow();
		if (selectedIndex != -1) {
			eventOccurred(this, new String(), MVEventListener.EVENT_INCOMPLETE);

			removeTableItem(selectedIndex);
		}
	}

	/**
	 * The row is removed later on the event dispatch thread, so selectedIndex must still refer to
	 * the intended row when that task runs. The matching filelist entry is dropped by name.
	 */
	public void removeTableItem(final int selectedIndex) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				RowRenderer renderer;
				SortedTableModel model = (SortedTableModel) _table.getModel();

				renderer = (RowRenderer) model.getRenderer(selectedIndex);

				model.removeRenderer(renderer);
				revalidate();
				repaint();
				// remove the same file from the Vector too
				String selectedfile = renderer._files;
				int size = filelist.size();
				for (int i = 0; i < filelist.size(); i++) {
					Hashtable tablerowdata = (Hashtable) filelist.elementAt(i);
					String rowfilename = (String) tablerowdata.get("name");
					if (rowfilename.equals(selectedfile)) {
						filelist.remove(i);
						break;
					}
				}
				// and send enable event here.
				if (_table.getRowCount() == 0) {
					// disable refresh
					refresh("");
				} else {
					// A table that still has rows reports EVENT_COMPLETE with the FileSelection
					// label.
					eventOccurred(DownloadStatusPanel.this, new String(VisualProxy._labels
							.getString("FileSelection")), MVEventListener.EVENT_COMPLETE);

				}
			}
		});
		// Runs before the posted removal, so it checks the selection as it stood when the call was
		// made.
		if (_table.getSelectedRow() == -1) {
			// disable refresh
			eventOccurred(this, new String(), MVEventListener.EVENT_INCOMPLETE);
		}

	}

	/**
	 * Always reports EVENT_INCOMPLETE, whatever the table holds.
	 */
	public void refresh() {
		eventOccurred(this, new String(VisualProxy._labels.getString("FileSelection")),
				MVEventListener.EVENT_INCOMPLETE);
	}

	/**
	 * The qualifier is ignored. An empty table reports EVENT_INCOMPLETE with "Next", and any other
	 * state reports EVENT_COMPLETE with the FileSelection label.
	 */
	public void refresh(Object qualifier) {
		if (_table.getRowCount() == 0) {
			// disable refresh
			eventOccurred(this, new String("Next"), MVEventListener.EVENT_INCOMPLETE);

		} else {
			eventOccurred(this, new String(VisualProxy._labels.getString("FileSelection")),
					MVEventListener.EVENT_COMPLETE);
		}
	}

	/**
	 * Returns true exactly when the table has at least one row.
	 */
	public boolean getTableData() {
		boolean hideButton = false;
		if (_table.getRowCount() > 0) {
			hideButton = true;
		}
		return hideButton;
	}

	/**
	 * Posts download with the last string from postUpdatedList, then reports success to the
	 * listener (when one is given) and sends EVENT_CLEAN right away, without waiting for the
	 * download result.
	 */
	public void synchronize(SynchronizationListener listener) {
		// set synchronization to ok
		_conduit.post(new Runnable() {
			public void run() {
				// device table data pass it to download service
				download(_updatedList);
			}
		});
		if (listener != null) {
			listener.synchronizationSucceeded(this);
		}
		eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
	}

	// get the download parameter and send
	public void postUpdatedList(String list) {
		_updatedList = list;
	}

	/**
	 * Builds one file entry per table row, in row order, with the prefixed name, the remote
	 * directory text and the method. These entries are then wrapped according to the selection
	 * string. The result is {printerSelection: {typeName, typeData: {folders or devices, files}}},
	 * and it is also kept in _downloadParameter and files.
	 */
	public Element buildParam(String _list) {
		int rowCount;
		MapElem fileList = new MapElem();
		// directly take file name,which is already there in hash table
		// there is no other option here
		String fileloc = "";

		SortedTableModel model;

		model = (SortedTableModel) _table.getModel();

		RowRenderer renderer;
		rowCount = model.getRowCount();
		files = new ListElem();

		for (int i = 0; i < rowCount; i++) {
			renderer = (RowRenderer) model.getRenderer(i);
			String _tempfileLocation = (String) renderer.getValue(COLUMN_FILES);

			// file name
			MapElem file = new MapElem();
			file.addChild("name", new StringElem(FILE_LOCATION + "/" + _tempfileLocation));
			JTextField _remote_directoryText = (JTextField) renderer.getValue(COLUMN_REMOTE_DIRECTORY);
			// location
			file.addChild("location", new StringElem(_remote_directoryText.getText()));
			// method
			file.addChild("method", new StringElem(renderer.getMethod()));
			files.add(file);

		}
		// "all" selects every target. A string containing "rootFolder" anywhere is treated as a
		// folder list. Any other string is a device list, so "dev1;dev2" gives devices ["dev1",
		// "dev2"].
		if (!_list.equals("all")) {
			if (_list.indexOf("rootFolder") != -1) {

				// folder selection
				_downloadParameter = new MapElem();
				ListElem folderlist = new ListElem();
				// Once "rootFolder" appears, every ";" token goes into the folder list, whatever
				// it names.
				StringTokenizer stringtokens = new StringTokenizer(_list, ";");
				while (stringtokens.hasMoreTokens()) {
					folderlist.add(stringtokens.nextToken());
				}
				fileList.addChild("typeName", new StringElem("folderList"));

				Element o = new MapElem();

				// folders
				o.addChild("folders", folderlist);
				// files

				o.addChild("files", files);
				fileList.addChild("typeData", o);
				_downloadParameter.addChild("printerSelection", fileList);
			}

			else {
				// single/multiple
				// make Maplem
				_downloadParameter = new MapElem();
				ListElem devicelist = new ListElem();
				StringTokenizer stringtokens = new StringTokenizer(_list, ";");
				while (stringtokens.hasMoreTokens()) {
					devicelist.add(stringtokens.nextToken());
				}
				fileList.addChild("typeName", new StringElem("deviceIdList"));

				Element o = new MapElem();

				o.addChild("devices", devicelist);
				// file list
				o.addChild("files", files);

				fileList.addChild("typeData", o);
				_downloadParameter.addChild("printerSelection", fileList);
			}
		} else {

			// Build parameter for correct format
			_downloadParameter = new MapElem();
			fileList.addChild("typeName", new StringElem("all"));
			Element o = new MapElem();

			o.addChild("files", files);
			fileList.addChild("typeData", o);
			_downloadParameter.addChild("printerSelection", fileList);

		}
		return _downloadParameter;

	}

	/**
	 * Same selection wrapping as buildParam but with no file entries. For "all", typeData is an
	 * empty map.
	 */
	public Element newBuildParam(String _list) {

		MapElem fileList = new MapElem();

		if (!_list.equals("all")) {
			if (_list.indexOf("rootFolder") != -1) {
				// folder selection

				// Make MapElem
				_downloadParameter = new MapElem();
				ListElem folderlist = new ListElem();
				StringTokenizer stringtokens = new StringTokenizer(_list, ";");
				while (stringtokens.hasMoreTokens()) {
					folderlist.add(stringtokens.nextToken());
				}
				fileList.addChild("typeName", new StringElem("folderList"));

				Element o = new MapElem();

				o.addChild("folders", folderlist);

				fileList.addChild("typeData", o);
				_downloadParameter.addChild("printerSelection", fileList);
			}

			else {

				// Make Maplem
				_downloadParameter = new MapElem();
				ListElem devicelist = new ListElem();
				StringTokenizer stringtokens = new StringTokenizer(_list, ";");
				while (stringtokens.hasMoreTokens()) {
					devicelist.add(stringtokens.nextToken());
				}
				fileList.addChild("typeName", new StringElem("deviceIdList"));

				Element o = new MapElem();

				o.addChild("devices", devicelist);

				fileList.addChild("typeData", o);
				_downloadParameter.addChild("printerSelection", fileList);
			}
		} else {
			// Build parameter for correct format
			// make Maplem
			_downloadParameter = new MapElem();
			fileList.addChild("typeName", new StringElem("all"));
			fileList.addChild("typeData", new MapElem());
			_downloadParameter.addChild("printerSelection", fileList);

		}

		return _downloadParameter;

	}

	/**
	 * Starts a download task. It reports status, builds the parameter, gets a unique task id and
	 * attaches it, opens the feedback dialog, attaches progress and taskStatus observers, and
	 * finally sends Run through the CallService rule. The observers are attached before Run, so
	 * events for the new task already have listeners.
	 */
	protected void download(String _files) {
		try {
			// send report that we have started downloading events
			eventOccurred(this, VisualProxy._labels.getString("StartDownloadingGenericFile"), MVEventListener.EVENT_STATUSMESSAGE);
			eventOccurred(this, "CALLING EVENT OCCURED", MVEventListener.EVENT_DIRTY);

			Element downloadParam = (MapElem) buildParam(_files);

			// call only once
			taskId = _conduit.callMethod("fileDownloadService", "GetUniqueId", new ListElem());
			// Both observers compare incoming events against this id and ignore events for other
			// tasks.
			this.id = taskId.stringValue();

			downloadParam.addChild("taskId", taskId);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					// The dialog is created on the event dispatch thread. Event handlers below
					// also use invokeLater, so their updates are queued after this creation.
					_statusfeedback = new StatusFeedbackDialog(DownloadStatusPanel.this);
				}
			});

			_conduit.addObserver(_conduit.callMethod("serviceManager", "GetServiceReference", new ListElem().add(
					"FileDownload")).stringValue(), "progress", _progressListener = new EventListener() {
				public void event(final String str, String s, final Element element) {

					// A progress event is a MapElem carrying taskId, numberCompleted,
					// numberOfTargets, targetId and results.state. The device name is looked up as
					// "<targetId>.getName". If that lookup fails, the update for this event is
					// skipped.
					if (element instanceof MapElem && element.getChild("taskId").stringValue().equals(id)) {
						final int completed = element.getChild("numberCompleted").intValue();
						final int total = element.getChild("numberOfTargets").intValue();
						final String currentNo = element.getChild("numberCompleted").stringValue();
						final String totalNo = element.getChild("numberOfTargets").stringValue();
						final String targetId = element.getChild("targetId").stringValue();
						final String state = element.getChild("results").getChild("state").stringValue();
						deviceName = element.getChild("targetId").stringValue();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								try {
									name = _conduit.getData(deviceName + ".getName").stringValue();
									_statusfeedback.updateText(name, currentNo, totalNo, null);
									_statusfeedback.updateProgress(completed, total, "progress");
									((SortedTableModel) _statusfeedback._table.getModel())
											.addRenderer(_statusfeedback.buildRenderer(name, state));

								} catch (GetDataException exception) {
								}
							}
						});

					}
				}
			});

			_conduit.addObserver(_conduit.callMethod("serviceManager", "GetServiceReference", new ListElem().add(
					"FileDownload")).stringValue(), "taskStatus", new EventListener() {
				public void event(final String str, String s, final Element element) {

					// A taskStatus event is a list of [state, taskId]. "stopped" and "complete"
					// detach the observer and post a message, and "complete" also updates the
					// dialog. Any other state only updates the dialog text and progress.
					if (element instanceof ListElem && element.getChild(1).stringValue().equals(id)) {

						status = element.getChild(0).stringValue();
						if (status.equals("stopped") || status.equals("complete")) {

							_conduit.removeObserver(str, "status", this, new RemoveObserverAdapter());

							if (status.equals("stopped")) {
								// Here this is the anonymous listener, so it, not the panel, is
								// passed as the event source.
								eventOccurred(this, VisualProxy._labels
										.getString("StoppedDownloadingGenericFiles"),
										MVEventListener.EVENT_WARNINGMESSAGE);

							} else {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										_statusfeedback.updateText(null, null, null, status);
										_statusfeedback.updateProgress(0, 0, status);

									}
								});
								eventOccurred(this, VisualProxy._labels.getString("FinishedDownloadingGenericFiles"),
										MVEventListener.EVENT_STATUSMESSAGE);
							}
						} else {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									_statusfeedback.updateText(null, null, null, status);
									_statusfeedback.updateProgress(0, 0, status);

								}
							});
						}
					}
				}
			});

			// The Control call receives ["Run", downloadParam].
			ListElem bulkObj = new ListElem().add("Run").add(downloadParam);

			_conduit.callRule("CallService", new ListElem().add("FileDownload").add("Control").add(bulkObj));

		} catch (OutputConduitException e) {
			// Only OutputConduitException is caught, and it is reported as
			// ErrorDownloadingGenericFile.
			eventOccurred(this, VisualProxy._labels.getString("ErrorDownloadingGenericFile"),
					MVEventListener.EVENT_ERRORMESSAGE);

		}

	}

	// stop the running download task and close the status dialog

	public void statusDialogStop() {
		// Sends Stop for the current taskId asynchronously, reporting failure or EVENT_CLEAN
		// through the MethodListener. The dialog is disposed on the event dispatch thread without
		// waiting for the reply. taskId must already have been set by download.
		try {
			eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
			OutputConduit sc = _conduit;
			String serviceReference = _conduit.callMethod("serviceManager", "GetServiceReference", new ListElem()
					.add("FileDownload")).stringValue();
			ListElem stopParams = new ListElem().add("Stop").add(
					new ListElem().add(new StringElem(taskId.stringValue())));
			sc.callMethod(serviceReference,
					"Control",
					stopParams,
					new MethodListener() {
						public void methodFailed(MethodException e) {
							eventOccurred(this, VisualProxy._labels.getString("ErrorStoppingFileDownload"),
									MVEventListener.EVENT_ERRORMESSAGE);

						}

						public void methodSucceeded(String s, String s1, ListElem params, Element element) {
							eventOccurred(this, new String(), MVEventListener.EVENT_CLEAN);
						}

					}
			);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_statusfeedback._statusDialog.dispose();
					_statusfeedback.onShutdown();

				}

			});

		} catch (OutputConduitException exception) {
			eventOccurred(this, VisualProxy._labels.getString("ErrorStoppingFileDownload"),
					MVEventListener.EVENT_ERRORMESSAGE);

		}
	}

	public void statusDialogClose() {
		// Detaches the progress observer; both a NullPointerException and a conduit failure here
		// are ignored. The dialog is then disposed and shut down on the calling thread.
		try {
			_conduit.removeObserver(_conduit.callMethod("serviceManager", "GetServiceReference", new ListElem().add(
					"FileDownload")).stringValue(), "progress", _progressListener);
		} catch (NullPointerException nullpointer) {
		} catch (OutputConduitException exception) {
		}
		_statusfeedback._statusDialog.dispose();
		_statusfeedback.onShutdown();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// The table renderer passes this state on to each cell component, so embedded combos and
		// fields follow it.
		_table.setEnabled(enabled);
	}

	public void shutDown() {
		super.shutDown();
		// Each RowRenderer in _rowRenderers is shut down before the table itself.
		for (Enumeration e = _rowRenderers.elements(); e.hasMoreElements();) {
			RowRenderer rr = (RowRenderer) e.nextElement();
			rr.shutDown();
		}

		_table.shutDown();

	}

	public DownloadStatusPanel(OutputConduit conduit, HashMap deParam) {
		this(conduit);
		// _initialData is set only after this(conduit) has finished, so the constructor never sees
		// it; initialize is where it is used.
		_initialData = (Element) deParam.get("InitialData");
	}

}
