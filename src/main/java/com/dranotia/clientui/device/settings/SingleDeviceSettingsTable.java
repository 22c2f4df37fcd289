/*
 * Builds the settings table for one device target, with one row per child data set under a path
 * taken from the first settings parameter, or a single read-only 'None' row when there are none.
 * Row cells start empty and are fetched through the conduit only when the row becomes active or
 * its column is sorted; results are applied on the Swing event thread.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.CachedOutputConduitAdapter;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.SortedTableModel;

import core.Element;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class SingleDeviceSettingsTable extends SettingsTable {

	/** {@inheritDoc} */
	protected void onInitialize() throws OutputConduitException {

		final AbstractTableRowRenderer r;

		String title = _table.getPrintTitle();

		if (title != null) {
			// Appends the name returned by the target's getName call.
			_table.setPrintTitle(title + ": " + _conduit.callMethod(_target, "getName").stringValue());
		}

		String dataSet = (String) _params.get(0);

		// Takes the text between the first '.' and the first '.*': 'Settings.ports.*.speed' gives
		// 'ports', so the children of target + '.ports' become rows.
		final Element data = _conduit.getData(_target + "." + (dataSet.substring(dataSet.indexOf(".") + 1, dataSet.indexOf(".*"))));

		if (data.getNumChildren() > 0) {
			// Renderers are built here but added to the model in one batch on the event thread.
			final LinkedList renderers = new LinkedList();
			Enumeration i = data.getChildNames();

			while (i.hasMoreElements()) {
				renderers.add(new SingleTableRowRenderer((String) i.nextElement()));
			}

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					SortedTableModel model = (SortedTableModel) _table.getModel();
					Iterator i = renderers.iterator();
					while (i.hasNext()) {
						final SingleTableRowRenderer r = (SingleTableRowRenderer) i.next(); 
						model.addRenderer(r);
					}
				}
			});

		} else {
			final JLabel firstLabel = new JLabel(VisualProxy._labels.getString("None"));
			final JLabel otherLabel = new JLabel(" ");

			r = new AbstractTableRowRenderer() {
				@Override
				protected void onSetActive() {
				}

				@Override
				protected void onSortColumnChanged() {
				}

				@Override
				public void setValue(int row, Object value) {
				}

				@Override
				public Object getValue(int row) {
					// Index 0 shows 'None'; every other index shows a blank label.
					return (row == 0 ? firstLabel : otherLabel);
				}

				@Override
				public boolean isEditable(int row) {
					return false;
				}

				@Override
				public Class getColumnClass(int row) {
					return firstLabel.getClass();
				}
			};

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					((SortedTableModel) _table.getModel()).addRenderer(r);
				}
			});

		}
		super.onInitialize();
	}

	public SingleDeviceSettingsTable(OutputConduit conduit, Hashtable params) {
		// Without a ConfigResource entry, VisualProxy._core is used.
		this(conduit, (String) params.get("Target"), (String) params.get("Settings"), (params.containsKey("ConfigResource") ? (ConfigResource) params.get("ConfigResource") : VisualProxy._core));
	}

	protected SingleDeviceSettingsTable(OutputConduit conduit, String target, String settings, ConfigResource resource) {
		super(new CachedOutputConduitAdapter(conduit), target, settings, resource);
	}

	class SingleTableRowRenderer extends AbstractTableRowRenderer {
		/**
		 * Child name substituted for the '*' in each parameter path when this row's cells are
		 * read.
		 */
		String _dataSet;

		@Override
		protected void onSetActive() {
			final LinkedList calls = new LinkedList();
			// Each empty cell is marked UNKNOWN_COMPONENT at once, so a second activation before
			// the fetch finishes queues nothing for it.
			for (int i = 0; i < _components.length; i++) {
				if (_components[i] == null) {
					_components[i] = UNKNOWN_COMPONENT;
					calls.add(_params.get(i));
				}
			}
			if (calls.size() > 0) {
				incrementCalls();
				_conduit.post(new Runnable() {
					public void run() {
						final int[] columns = new int[calls.size()];
						final JComponent[] components = new JComponent[calls.size()];
						Iterator i = calls.iterator();
						for (int n = 0; i.hasNext(); n++) {
							columns[n] = _params.indexOf(i.next());
							components[n] = createComponent(columns[n]);
						}
						// Components are created in the posted task but stored and shown only on
						// the event thread.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								for (int n = 0; n < columns.length; n++) {
									_components[columns[n]] = components[n];
								}
								((SortedTableModel) _table.getModel()).update(SingleTableRowRenderer.this);
								SingleDeviceSettingsTable.this.stateChanged(null);
							}
						});
						// Runs once the update is queued, not after it has been applied.
						decrementCalls();
					}
				});
			}
		}

		@Override
		protected void onSortColumnChanged() {
			// Only the sorted column is fetched here, and only if nothing is stored for it yet.
			if (_components[_sortedColumn] == null) {
				// Copied because _sortedColumn may change before the posted task runs.
				final int sortedColumn = _sortedColumn;
				_components[sortedColumn] = UNKNOWN_COMPONENT;
				incrementCalls();
				_conduit.post(new Runnable() {
					public void run() {
						SwingUtilities.invokeLater(new ComponentUpdate(SingleDeviceSettingsTable.this,
								SingleTableRowRenderer.this, sortedColumn, createComponent(sortedColumn)));
						decrementCalls();
					}
				});
			}
		}

		/** Reads this row's value for the given column from the device. */
		private JComponent createComponent(int column) {
			String param = (String) _params.get(column);
			// Example: parameter 'Settings.ports.*.speed' with data set 'eth0' reads target +
			// '.ports.eth0.speed'; only the first '*' is replaced.
			String path = param.substring(param.indexOf(".") + 1);
			int star = path.indexOf("*");
			if (star != -1) {
				path = path.substring(0, star) + _dataSet + path.substring(star + 1);
			}
			try {
				return new JLabel(_conduit.getData(_target + "." + path).stringValue());
			} catch (OutputConduitException e) {
				// A failed read leaves the cell showing the unknown placeholder instead of
				// throwing.
				return (JComponent) UNKNOWN_COMPONENT;
			}
		}

		protected SingleTableRowRenderer(String dataSet) {
			super();
			_dataSet = dataSet;
		}
	}
}
