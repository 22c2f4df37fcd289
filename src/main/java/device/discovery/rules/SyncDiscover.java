package device.discovery.rules;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.OperationElem;
import core.StringElem;

/**
 * Execute synchronous discovery.
 */

public class SyncDiscover extends OperationElem
{
	public Element eval(Element context, ListElem parsedData)
    {
		// Build a task object
		Element element = new MapElem();
		// The callback collects device names for this task ID, and that list is returned with the
		// result.
		element.addChild("type", new StringElem("session-based"));
		element.addChild("data", parsedData.getChild(0));
		// Get task id
		Element taskId = ObjectStore.callMethod("discoveryService", "GetUniqueId", new ListElem());
		element.addChild("taskId", taskId);
		// Register callback object to receive "deviceDiscovered" event
		// and to receive "status" even to learn when discovery is finished
		Element callback = new MapElem();
		callback.addChild("devices", new ListElem());
		callback.addChild("taskId", taskId);
		// Observers are added before the run so that no event from the task is missed.
		ObjectStore.callMethod("discoveryService", "addObserver", new ListElem().add("deviceDiscovered").add("_DiscoverDevicesCallback").add(callback));
		ObjectStore.callMethod("discoveryService", "addObserver", new ListElem().add("status").add("_DiscoverDevicesCallback").add(callback));
		// Start discovery task
		Element result = ObjectStore.callMethod("discoveryService", "Control", new ListElem().add("run").add(element));
		// Add in the devices we found
		result.addChild("devices", callback.getChild("devices"));
		// Remove observers
		ObjectStore.callMethod("discoveryService", "removeObserver", new ListElem().add("deviceDiscovered").add("_DiscoverDevicesCallback"));
		// Observers are removed by name only.
		ObjectStore.callMethod("discoveryService", "removeObserver", new ListElem().add("status").add("_DiscoverDevicesCallback"));
		return result;
	}
}
