/*
 * Shows one settings table row per device of a ';'-separated target and one column per parameter.
 * onInitialize makes a row renderer per device and adds them to the sorted model on the Swing
 * thread. A row's components are made only when needed. When a row becomes active, or a sort needs
 * a column it lacks, the empty cells get UNKNOWN_COMPONENT, a call is counted, and a runnable goes
 * to the conduit. On the conduit thread it reads the bidi status and calls createComponents.
 * PutRowComponents or PutSortedColumnComponent then installs the results on the Swing thread, and
 * decrementCalls balances the count.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.CachedOutputConduitAdapter;
import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.SortedTableModel;

import core.Element;
import core.StringElem;
import java.util.HashMap;

import java.util.Hashtable;
import java.util.Iterator;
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
		// The renderers are built on the calling thread and added to the model later on the Swing
		// thread, since that step touches the table.
		final LinkedList renderers = new LinkedList();
		// A target of "A;B" gives two rows, A then B; StringTokenizer skips empty tokens, so
		// "A;;B" also gives two.
		for (StringTokenizer st = new StringTokenizer(_target, ";"); st.hasMoreTokens();)
			renderers.add(new MultipleTableRowRenderer(st.nextToken()));
		SwingUtilities.invokeLater(() -> {
			SortedTableModel model = (SortedTableModel) _table.getModel();
			for (int i = 0; i < renderers.size(); i++)
				model.addRenderer((MultipleTableRowRenderer) renderers.get(i));
		});
		// The renderers are already queued on the Swing thread when the base initialization runs.
		super.onInitialize();
	}

	public MultipleDeviceSettingsTable(OutputConduit conduit, Hashtable params) {
		// A "ConfigResource" entry in params takes the place of VisualProxy._core.
		this(conduit, (String) params.get("Target"), (String) params.get("Settings"), (params.containsKey("ConfigResource") ? (ConfigResource) params.get("ConfigResource") : VisualProxy._core));
	}

	protected MultipleDeviceSettingsTable(OutputConduit conduit, String target, String settings, ConfigResource resource) {
		super(new CachedOutputConduitAdapter(conduit), target, settings, resource);
	}

	/** One device's row; a device whose bidi status isn't active shows its cells disabled. */
	class MultipleTableRowRenderer extends AbstractTableRowRenderer implements EventListener {
		String _device;
		/**
		 * The outer table, kept as a field so the static runnables below can reach it through the
		 * renderer.
		 */
		MultipleDeviceSettingsTable table = MultipleDeviceSettingsTable.this;
		/**
		 * Cells start enabled until a bidiStatus event arrives.
		 */
		boolean _bidiActive = true;

		public void event(String objName, String event, Element data) {
			// Any status except exactly "bidiActive" disables the row, including the
			// "bidiInactive" given when the read fails.
			_bidiActive = data.stringValue().equals("bidiActive");
		}

		public Object getValue(int column) {
			JComponent comp = (JComponent) super.getValue(column);
			// Enabled state is set on every fetch, so a cell follows the latest bidi status and
			// the renderer's own enabled state.
			comp.setEnabled(_bidiActive && isEnabled());
			return comp;
		}

		protected void onSetActive() {
			LinkedList calls = new LinkedList();
			// Empty slots get the placeholder at once, so activating the row again does not queue
			// the same parameters a second time.
			for (int i = 0; i < _components.length; i++) {
				if (_components[i] == null) {
					_components[i] = UNKNOWN_COMPONENT;
					calls.add(_params.get(i));
				}
			}
			// The count is raised before posting; CreateRowComponents.run lowers it once its work
			// is done.
			if (calls.size() > 0) {
				incrementCalls();
				_conduit.post(new CreateRowComponents(this, calls));
			}
		}

		protected void onSortColumnChanged() {
			// The same lazy creation for just the column the table is sorted by.
			if (_components[_sortedColumn] == null) {
				_components[_sortedColumn] = UNKNOWN_COMPONENT;
				incrementCalls();
				_conduit.post(new CreateSortedColumnComponent(this, _sortedColumn));
			}
		}

		MultipleTableRowRenderer(String device) {
			_device = device;
		}
	}

	/**
	 * Refreshes the bidi status of a row's device and creates the setting
	 * components for the row.
	 */
	static class CreateRowComponents
	    implements Runnable
	{

	    final MultipleDeviceSettingsTable.MultipleTableRowRenderer renderer;

	    public void run()
	    {
	        try
	        {
	            // The bidi status is read before the components are made, so getValue already
	            // knows it when the components are shown.
	            renderer.event(
	                renderer._device,
	                "bidiStatus",
	                table._conduit.getData(new StringBuffer().
	                                     append(renderer._device).
	                                     append(".bidiStatus").
	                                     toString())
	                );
	        }
	        catch (GetDataException gde)
	        {
	            renderer.event(
	                renderer._device,
	                "bidiStatus",
	                new StringElem("bidiInactive"));
	        }

	        // createComponents leaves out parameters it cannot read, so the map can be smaller
	        // than params; those cells keep the placeholder.
	        final HashMap components = table.createComponents(renderer._device, params, renderer);

	        // Nothing is passed to the Swing thread once the table is shut down or when no
	        // component was made.
	        if (components.size() > 0 && !table._shutDown)
	        {
	            // Enforce that the work is done in the Swing Thread.
	            SwingUtilities.invokeLater(new PutRowComponents(this, components));
	        }
	        // The count is lowered even when nothing was made, matching the increment in
	        // onSetActive.
	        table.decrementCalls();
	    }

	    private final LinkedList params;

	    private final MultipleDeviceSettingsTable table;

	    CreateRowComponents(MultipleDeviceSettingsTable.MultipleTableRowRenderer rowRenderer, LinkedList paramList)
	    {
	        renderer = rowRenderer;
	        params = paramList;
	        table = renderer.table;
	    }
	}

	/**
	 * Puts a row's created components into the columns of their parameters and refreshes the table.
	 */
	static class PutRowComponents implements Runnable
	{
	    private final CreateRowComponents parent;

	    private final HashMap components;

	    public void run()
	    {
	        MultipleDeviceSettingsTable.MultipleTableRowRenderer renderer = parent.renderer;
	        MultipleDeviceSettingsTable table = renderer.table;
	        for (Iterator i = components.keySet().iterator(); i.hasNext();)
	        {
	            String param = (String) i.next();
	            // Each component goes into the slot at its parameter's index in table._params,
	            // which is its column.
	            renderer._components[table._params.indexOf(param)] = (JComponent) components.get(param);
	        }
	        ((SortedTableModel) table._table.getModel()).update(renderer);
	        table.stateChanged(null);
	    }

	    PutRowComponents(CreateRowComponents owner, HashMap comps)
	    {
	        parent = owner;
	        components = comps;
	    }
	}

	/**
	 * Creates the component of a row's newly sorted column and hands it to the Swing thread.
	 */
	static class CreateSortedColumnComponent implements Runnable
	{
	    final MultipleDeviceSettingsTable.MultipleTableRowRenderer renderer;

	    private final int sortedColumn;

	    public void run()
	    {
	        MultipleDeviceSettingsTable table = renderer.table;
	        LinkedList param = new LinkedList();
	        // A one-element list makes createComponents read just this column's parameter.
	        param.add(table._params.get(sortedColumn));
	        HashMap components = table.createComponents(renderer._device, param, renderer);
	        if (components.size() > 0 && !table._shutDown)
	            SwingUtilities.invokeLater(new PutSortedColumnComponent(this, sortedColumn, (JComponent) components.get(param.getFirst())));
	        table.decrementCalls();
	    }

	    CreateSortedColumnComponent(MultipleDeviceSettingsTable.MultipleTableRowRenderer rowRenderer, int column)
	    {
	        renderer = rowRenderer;
	        sortedColumn = column;
	    }
	}

	/**
	 * Puts a component into a row and refreshes the table.
	 */
	static class PutSortedColumnComponent
	    implements Runnable 
	{
	    private final CreateSortedColumnComponent parent;

	    private final int sortedColumn;

	    private final JComponent component;

	    private final MultipleDeviceSettingsTable.MultipleTableRowRenderer renderer;

	    private final MultipleDeviceSettingsTable table;

	    /** 
	     * @param owner the runnable that creates this one.
	     * @param column the column in the row that receives the component.
	     * @param comp JComponent to be inserted into the row.
	     */
	    PutSortedColumnComponent(CreateSortedColumnComponent owner, int column, JComponent comp)
	    {
			super();
	        sortedColumn = column;
	        component = comp;
	        parent = owner;
	        renderer = parent.renderer;
	        table = renderer.table;
	    }

		public void run()
		{
			// Replaces the placeholder that onSortColumnChanged put in this slot.
			renderer._components[sortedColumn] = component;
			((SortedTableModel) table._table.getModel()).update(renderer);
			table.stateChanged(null);
		}

	}
}
