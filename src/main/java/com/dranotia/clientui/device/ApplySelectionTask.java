package com.dranotia.clientui.device;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduitException;

import core.ElementIterator;
import core.ListElem;

import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

/**
 * Conduit-queue task that turns the finder selection into device ids via the "GetFilteredDevices"
 * rule, filtered by the panel's capability.
 */
class ApplySelectionTask implements Runnable
{
	private final String selected;
	final DeviceSelectionPanel panel;

	public void run()
	{
		try
		{
			// The selection is in the form obj1;obj2;... so create a ListElem out of it
			ListElem elem = new ListElem();
			StringTokenizer st = new StringTokenizer(selected, ";");
			while (st.hasMoreTokens())
			{
				elem.add(st.nextToken());
			}

			// The rule filter is built out of the capability filter lines plus the selected devices
			final ListElem filter = new ListElem();
			// Delimiters are returned so each newline ends one filter line; text after the last
			// newline is dropped, which is why the capability string is newline-terminated.
			StringTokenizer st2 = new StringTokenizer(panel._capability, "\n", true);
			String elemstr = "";
			while (st2.hasMoreTokens())
			{
				String token = st2.nextToken();
				if (token.equals("\n"))
				{
					filter.add(elemstr);
					elemstr = "";
					continue;
				}
				elemstr = token;
			}
			
			String deviceIds = "";
			// The rule gets a list of two entries, the filter lines then the chosen objects, and
			// returns the matching device ids.
			for (ElementIterator elements = (((MVPanel)panel)._conduit.callRule("GetFilteredDevices", new ListElem().add(filter).add(elem)).iterator()); elements.hasNext();)
			{
				deviceIds += (deviceIds.length() > 0 ? ";" : "") + elements.next().stringValue();
			}

			// Now add the device IDs
			panel.addDevices(deviceIds);
			// Add is disabled only after success; the pending selection has been consumed.
			SwingUtilities.invokeLater(new ClearAddButtonTask(this));
		}
		catch (final OutputConduitException e)
		{
			// Any conduit failure in the rule or the add disables the whole panel.
			SwingUtilities.invokeLater(new DisableAfterSelectTask(this));
		}
	}

	ApplySelectionTask(DeviceSelectionPanel panel, String selection)
	{
		this.selected = selection;
		this.panel = panel;
	}
}
