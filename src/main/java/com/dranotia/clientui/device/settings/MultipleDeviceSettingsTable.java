package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.CachedOutputConduitAdapter;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.SortedTableModel;

import core.Element;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A settings table with one row per device of the target (devices separated by ';') and one
 * column per parameter.
 */
public class MultipleDeviceSettingsTable extends SettingsTable {

	protected void onInitialize() throws OutputConduitException {
		final LinkedList renderers = new LinkedList();
		for (StringTokenizer st = new StringTokenizer(_target, ";"); st.hasMoreTokens();)
			renderers.add(new MultipleTableRowRenderer(st.nextToken()));
		SwingUtilities.invokeLater(() -> {
			SortedTableModel model = (SortedTableModel) _table.getModel();
			for (int i = 0; i < renderers.size(); i++)
				model.addRenderer((MultipleTableRowRenderer) renderers.get(i));
		});
		super.onInitialize();
	}

	public MultipleDeviceSettingsTable(OutputConduit conduit, Hashtable params) {
		this(conduit, (String) params.get("Target"), (String) params.get("Settings"), (params.containsKey("ConfigResource") ? (ConfigResource) params.get("ConfigResource") : VisualProxy._core));
	}

	protected MultipleDeviceSettingsTable(OutputConduit conduit, String target, String settings, ConfigResource resource) {
		super(new CachedOutputConduitAdapter(conduit), target, settings, resource);
	}

	/** One device's row; a device whose bidi status isn't active shows its cells disabled. */
	class MultipleTableRowRenderer extends AbstractTableRowRenderer implements EventListener {
		String _device;
		MultipleDeviceSettingsTable table = MultipleDeviceSettingsTable.this;
		boolean _bidiActive = true;

		public void event(String objName, String event, Element data) {
			_bidiActive = data.stringValue().equals("bidiActive");
		}

		public Object getValue(int column) {
			JComponent comp = (JComponent) super.getValue(column);
			comp.setEnabled(_bidiActive && isEnabled());
			return comp;
		}

		protected void onSetActive() {
			LinkedList calls = new LinkedList();
			for (int i = 0; i < _components.length; i++) {
				if (_components[i] == null) {
					_components[i] = UNKNOWN_COMPONENT;
					calls.add(_params.get(i));
				}
			}
			if (calls.size() > 0) {
				incrementCalls();
				_conduit.post(new MultipleDeviceSettingsTable$4(this, calls));
			}
		}

		protected void onSortColumnChanged() {
			if (_components[_sortedColumn] == null) {
				_components[_sortedColumn] = UNKNOWN_COMPONENT;
				incrementCalls();
				_conduit.post(new MultipleDeviceSettingsTable$6(this, _sortedColumn));
			}
		}

		MultipleTableRowRenderer(String device) {
			_device = device;
		}
	}
}
