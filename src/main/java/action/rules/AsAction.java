/*
 * Answers the action builder's Action.As rules. eval() compares the rule name given at
 * construction and either forwards to the ActionService or reads devices and folders through the
 * ObjectStore. Rules whose names begin with "_" are internal hooks that do work and return
 * NullElem. The other rules return lists, maps or strings for the client. The printer tables
 * supply the event and category data to eventInfo(), categoriesOf() and eventOf().
 */
package action.rules;

import action.ActionService;
import action.InputFilter;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.StringElem;

/**
 * The Action.As rules of the action builder, one instance per rule: the object model names the
 * rule as the argument, e.g. action.rules.AsAction("ListActions"). Actions are named by their
 * name; sources are "TYPE.DEVICE" (TYPE PrinterDSA or FolderAlerts), "TYPE.ALL" or
 * "TYPE.Folder.PATH\021FOLDERID"; events are ("event", "TYPE.EVENT") or ("category", "TYPE.CRITERION.CATEGORY").
 */
public class AsAction extends core.OperationElem {
	/** Printer events: the criteria (criterion, its categories), then (event, criterion=category, ...). */
	private static final String[][] PRINTER_CRITERIA = {
		{ "PrinterDSA.Type", "Paper", "Supplies", "Printer" },
		{ "PrinterDSA.Severity", "Error", "Warning", "Intervention" } };
	/**
	 * Each row holds an event name, then one criterion=category pair for each criterion row above.
	 */
	private static final String[][] PRINTER_EVENTS = {
		{ "PrinterDSA.PaperJam", "PrinterDSA.Type=Paper", "PrinterDSA.Severity=Intervention" },
		{ "PrinterDSA.PaperOut", "PrinterDSA.Type=Paper", "PrinterDSA.Severity=Warning" },
		{ "PrinterDSA.TonerLow", "PrinterDSA.Type=Supplies", "PrinterDSA.Severity=Warning" },
		{ "PrinterDSA.CoverOpen", "PrinterDSA.Type=Printer", "PrinterDSA.Severity=Intervention" },
		{ "PrinterDSA.ServiceError", "PrinterDSA.Type=Printer", "PrinterDSA.Severity=Error" },
		{ "PrinterDSA.Offline", "PrinterDSA.Type=Printer", "PrinterDSA.Severity=Error" } };

	/**
	 * The keyword keys the builder offers for ${TYPE.action|source|event.KEY}; sourceData()
	 * resolves the source keys.
	 */
	private static final String[] ACTION_KEYS = { "name", "description", "notes" };
	public static final String[] SOURCE_KEYS = { "name", "address", "model", "location", "contact", "userData" };
	private static final String[] EVENT_KEYS = { "name", "state", "severity", "time" };

	/**
	 * The only state: the rule name, fixed for the life of the instance.
	 */
	private final String _rule;

	/**
	 * The rule name is the first argument the object model passes.
	 */
	public AsAction(ListElem args) {
		_rule = args.getChild(0).stringValue();
	}

	public Element eval(Element target, ListElem p) {
		ActionService as = ActionService.getActionService();
		String r = _rule;
		// Hooks: _NewDevice takes the device from p[2], and _DeviceStatus takes p[2]'s displayText
		// for the object named by p[0].
		if (r.equals("_StartUp"))
			as.observeDevices();
		else if (r.equals("_NewDevice"))
			as.observeDevice(p.getChild(2).stringValue());
		else if (r.equals("_DeviceStatus"))
			as.deviceStatus(ObjectStore.getName(p.getChild(0)), p.getChild(2).getChild("displayText").stringValue());
		else if (r.equals("_FolderDevices"))
			as.folderDevices(ObjectStore.getName(p.getChild(0)), p.getChild(1).stringValue(), p.getChild(2));
		// Every underscore rule, including an unknown one, returns NullElem here and never reaches
		// NotSupportedException.
		if (r.startsWith("_"))
			return core.NullElem.getInstance();
		if (r.equals("ListActions") || r.equals("ListMonitoredActions"))
			return as.listActions(r.equals("ListMonitoredActions"));
		if (r.equals("StartMonitoring")) // the wizard enables the action it holds: that ends the hold
			for (ElementIterator it = p.iterator(); it.hasNext();)
				as.releaseAction(it.next().stringValue());
		// setMonitoring() gets the whole parameter list; for StartMonitoring each held action was
		// released just before.
		if (r.equals("StartMonitoring") || r.equals("StopMonitoring"))
			return as.setMonitoring(p, r.equals("StartMonitoring"));
		if (r.equals("GetSourceTypes"))
			return new ListElem().add("PrinterDSA").add("FolderAlerts");
		if (r.equals("GetEventInfo"))
			return eventInfo(p.getChild(0).stringValue());
		if (r.equals("GetActionDataKeys"))
			return list(ACTION_KEYS);
		if (r.equals("GetSourceDataKeys"))
			return list(SOURCE_KEYS);
		if (r.equals("GetEventDataKeys"))
			return list(EVENT_KEYS);
		if (r.equals("GetAvailableSourcesEx"))
			return sources(p.getChild(0).stringValue());
		if (r.equals("ExpandSourceDataKey"))
			return new StringElem(sourceData(p.getChild(0).stringValue(), p.getChild(1).stringValue()));
		if (r.equals("FindFolder"))
			return findFolder(p.getChild(0).stringValue(), p.getChild(1).stringValue());
		if (r.equals("GetUserData"))
			return as.getUserData(p);
		if (r.equals("SetUserData") || r.equals("SetSourceData"))
			return as.setData(p, r.equals("SetSourceData"));
		// A filter script is parsed only to check it. An invalid script returns ("invalidScript")
		// and nothing is stored. A command is stored unchecked. The map must name the action under
		// actionName.
		if (r.equals("SetActionCommand") || r.equals("SetActionInputFilter")) {
			MapElem m = (MapElem) p.getChild(0);
			try {
				if (r.equals("SetActionInputFilter") && m.hasChild("script"))
					new InputFilter(m.getChild("script").stringValue());
			} catch (IllegalArgumentException e) {
				return new ListElem().add("invalidScript");
			}
			return as.setPart(m.getChild("actionName").stringValue(), r.equals("SetActionCommand") ? "command" : "filter", m);
		}
		// Every rule from here on takes the action name as its first parameter.
		String name = p.getChild(0).stringValue();
		if (r.equals("CreateAction"))
			return as.createAction(name, p.getChild(1).booleanValue());
		if (r.equals("GetActionInfo"))
			return as.getActionInfo(name);
		if (r.equals("SetActionInfo"))
			return as.setActionInfo(name, p.getChild(1).stringValue(), p.getChild(2).stringValue(), p.getChild(3).booleanValue());
		if (r.equals("SelectAction"))
			return as.selectAction(name);
		if (r.equals("ReleaseAction"))
			return as.releaseAction(name);
		if (r.equals("DeleteAction"))
			return as.deleteAction(name);
		if (r.equals("SetActionEvents") || r.equals("SetActionSources"))
			return as.setPart(name, r.equals("SetActionEvents") ? "events" : "sources", p.getChild(1));
		// Any other rule beginning with GetAction, such as GetActionInputFilter, reads the filter;
		// GetActionInfo has already returned above.
		if (r.startsWith("GetAction"))
			return as.getPart(name, r.equals("GetActionEvents") ? "events" : r.equals("GetActionSources") ? "sources"
					: r.equals("GetActionCommand") ? "command" : "filter");
		throw new core.NotSupportedException("Action.As." + r);
	}

	/**
	 * Copies an array into a ListElem of strings, keeping its order.
	 */
	private static ListElem list(String[] values) {
		ListElem le = new ListElem();
		for (int i = 0; i < values.length; i++)
			le.add(values[i]);
		return le;
	}

	/** (criterion rows) followed by one row per event; folder alerts have no criteria. */
	private static ListElem eventInfo(String type) {
		// The first element is always the criteria list, so any type other than PrinterDSA gives a
		// list holding one empty list.
		ListElem result = new ListElem();
		ListElem criteria = new ListElem();
		result.add(criteria);
		if (type.equals("PrinterDSA")) {
			for (int i = 0; i < PRINTER_CRITERIA.length; i++)
				criteria.add(list(PRINTER_CRITERIA[i]));
			for (int i = 0; i < PRINTER_EVENTS.length; i++)
				result.add(list(PRINTER_EVENTS[i]));
		}
		return result;
	}

	/** The categories of a printer event, e.g. "PrinterDSA.Type.Printer" for "PrinterDSA.Offline". */
	public static String[] categoriesOf(String eventName) {
		// "PrinterDSA.PaperJam" gives {"PrinterDSA.Type.Paper",
		// "PrinterDSA.Severity.Intervention"}; an unknown name gives an empty array.
		for (int i = 0; i < PRINTER_EVENTS.length; i++)
			if (PRINTER_EVENTS[i][0].equals(eventName)) {
				String[] categories = new String[PRINTER_EVENTS[i].length - 1];
				for (int j = 0; j < categories.length; j++)
					categories[j] = PRINTER_EVENTS[i][j + 1].replace('=', '.');
				return categories;
			}
		return new String[0];
	}

	/** The printer event a status text names ("Paper Jam": "PrinterDSA.PaperJam"), or null. */
	public static String eventOf(String text) {
		// Blanks are dropped and case ignored: "paper jam" becomes "PrinterDSA.paperjam", which
		// matches "PrinterDSA.PaperJam".
		for (int i = 0; i < PRINTER_EVENTS.length; i++)
			if (PRINTER_EVENTS[i][0].equalsIgnoreCase("PrinterDSA." + text.replaceAll(" ", "")))
				return PRINTER_EVENTS[i][0];
		return null;
	}

	/** Every device of the server's root folder as (value, name, userData). */
	private static ListElem sources(String type) {
		ListElem result = new ListElem();
		// Only the devices of the folder that GetFolders returns are listed; each value is the
		// type, a dot and the device id.
		String root = ObjectStore.callRule("GetFolders", new ListElem()).stringValue();
		for (ElementIterator it = ObjectStore.callMethod(root, "getDevices", new ListElem()).iterator(); it.hasNext();) {
			String value = type + "." + it.next().stringValue();
			MapElem m = new MapElem();
			m.add("value", value).add("name", sourceData(value, "name")).add("userData", sourceData(value, "userData"));
			result.add(m);
		}
		return result;
	}

	/** A value of a source "TYPE.DEVICE": its user data, or the device's attribute of that name. */
	public static String sourceData(String source, String key) {
		if (key.equals("userData"))
			return ActionService.getActionService().getSourceData(source);
		// The device is the text after the first dot: "PrinterDSA.X" gives "X".
		String device = source.substring(source.indexOf('.') + 1);
		try {
			if (key.equals("name"))
				return ObjectStore.callMethod(device, "getName", new ListElem()).stringValue();
			if (key.equals("address"))
				return ObjectStore.callMethod(device, "getAddresses", new ListElem()).getChild(0).getChild("displayName").stringValue();
			if (key.equals("model"))
				return ObjectStore.getAttribute(device, "configuration").getChild("summary").getChild("modelName").stringValue();
			// Any other key, such as location or contact, is read as the device attribute of that
			// name.
			return ObjectStore.getAttribute(device, key).stringValue();
		} catch (RuntimeException e) {
			return key.equals("name") ? device : "";
		}
	}

	/** (path, id) of the folder if it still exists, else a message ("deleted", path). */
	private static MapElem findFolder(String path, String folderId) {
		MapElem result = new MapElem();
		try {
			// The call serves only to test that the folder exists; its result is discarded.
			ObjectStore.callMethod(folderId, "getName", new ListElem());
			result.add("path", path).add("id", folderId);
		} catch (RuntimeException e) {
			result.addChild("message", new ListElem().add("deleted").add(path));
		}
		return result;
	}
}
