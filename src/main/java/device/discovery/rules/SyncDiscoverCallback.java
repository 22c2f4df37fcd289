/*
 * Collects devices for a synchronous discovery run. On a deviceDiscovered event whose taskNumber
 * equals the callback's taskId, it appends the device name to the callback's devices list. Status
 * events are read but change nothing.
 */
package device.discovery.rules;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.OperationElem;

public class SyncDiscoverCallback extends OperationElem
{
	public Element eval(Element context, ListElem parsedData)
    {
		// parsedData holds the event name at 1, the event data at 2 and, at 3, the callback map
		// registered with addObserver.
		String event = parsedData.getChild(1).stringValue();
		Element eventData = parsedData.getChild(2);
		Element callback = parsedData.getChild(3);
		// Is this for us?
		if (event.equals("deviceDiscovered"))
		{
			if (eventData.getChild("taskNumber").equals(callback.getChild("taskId")))
			{
				Element device = eventData.getChild("device");
				Element devices = callback.getChild("devices");
				((ListElem)devices).add(device);
			}
		}
		// Status events are checked against our task but need no handling
		else if (event.equals("status"))
		{
			String status = eventData.getChild(0).stringValue();
			if (eventData.hasChild(1))
			{
				if (eventData.getChild(1).equals(callback.getChild("taskId")))
				{
				}
			}
		}
		return NullElem.getInstance();
	}
}
