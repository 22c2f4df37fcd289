package action;

import action.rules.AsAction;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.StringElem;

import eventManager.EventAdapterObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import logging.Severity;
import logging.log;

import util.Parameter;

/**
 * The action service: keeps the alert actions (name, description, notes, access, events,
 * sources, command, input filter, monitored state) and the global user data in the server's data
 * directory, answers the Action.As rules, and runs the command of each monitored action whose
 * events and sources match an event that comes in (a printer's status, a device joining or
 * leaving a folder) and whose input filter lets the event through.
 */
public class ActionService {
	/** The owner name a selection is recorded under. */
	public static final String OWNER = "action_user\n";

	/**
	 * Created once by getActionService. The methods that read or change the maps lock this
	 * instance.
	 */
	private static ActionService _service;
	private MapElem _actions = new MapElem();
	private MapElem _userData = new MapElem();
	private MapElem _sourceData = new MapElem();
	/**
	 * Selections (action name to holder) live in memory only. save writes just the three MapElems,
	 * so selections are gone after a restart.
	 */
	private Map _selected = new HashMap();
	/** The status text each observed device showed last. */
	private Map _deviceStatus = new HashMap();
	/** The events of a folder its folder alerts observe: devices that join it, devices that leave it. */
	private static final String[] FOLDER_EVENTS = { "newDevices", "devicesRemoved" };

	/**
	 * Created and loaded under the class lock, so the file is read once and concurrent first
	 * callers share one instance.
	 */
	public static synchronized ActionService getActionService() {
		if (_service == null) {
			_service = new ActionService();
			_service.load();
		}
		return _service;
	}

	private File file() {
		return new File(Parameter.get("directories.dataDir", "."), "actions.dat");
	}

	private void load() {
		File f = file();
		if (!f.exists())
			return;
		// The read order must match save: actions, user data, source data. A failure is logged;
		// maps already read stay replaced, and the rest keep their empty defaults.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			_actions = (MapElem) in.readObject();
			_userData = (MapElem) in.readObject();
			_sourceData = (MapElem) in.readObject();
		} catch (Exception e) {
			log.write("action", Severity.ERROR, "ActionService.load() - " + f, e);
		}
	}

	synchronized void save() {
		// The whole file is rewritten on every change. A failed write is only logged, and the
		// in-memory state keeps the change.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
			out.writeObject(_actions);
			out.writeObject(_userData);
			out.writeObject(_sourceData);
		} catch (Exception e) {
			log.write("action", Severity.ERROR, "ActionService.save() - " + file(), e);
		}
	}

	/** The stored map of the named action, or null. */
	public synchronized MapElem getAction(String name) {
		return _actions.hasChild(name) ? (MapElem) _actions.getChild(name) : null;
	}

	public synchronized ListElem listActions(boolean monitoredOnly) {
		ListElem names = new ListElem();
		for (Enumeration e = _actions.getChildNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			// Every action has a "monitored" entry, since createAction sets it to false.
			if (!monitoredOnly || getAction(name).getChild("monitored").booleanValue())
				names.add(name);
		}
		return names;
	}

	/**
	 * (name, access): a new action, selected by its creator; ("alreadyExists") if the name is
	 * taken, ("createException", reason) without a name.
	 */
	public synchronized ListElem createAction(String name, boolean access) {
		if (name == null || name.trim().equals(""))
			return new ListElem().add("createException").add("The action has no name.");
		if (_actions.hasChild(name))
			return new ListElem().add("alreadyExists");
		MapElem action = new MapElem();
		action.add("desc", "").add("notes", "").add("access", access).add("monitored", false);
		action.addChild("events", new ListElem());
		action.addChild("sources", new ListElem());
		action.addChild("command", new MapElem());
		action.addChild("filter", new MapElem());
		_actions.addChild(name, action);
		// The creator holds the new action straight away, so it cannot be monitored until it is
		// released.
		_selected.put(name, OWNER);
		save();
		return new ListElem();
	}

	public synchronized ListElem setActionInfo(String name, String desc, String notes, boolean access) {
		MapElem action = getAction(name);
		if (action == null)
			return new ListElem().add("noSuchAction");
		// A null description or null notes are stored as empty strings.
		action.add("desc", desc == null ? "" : desc).add("notes", notes == null ? "" : notes).add("access", access);
		save();
		return new ListElem();
	}

	public synchronized ListElem getActionInfo(String name) {
		MapElem action = getAction(name);
		if (action == null)
			return new ListElem();
		return new ListElem().add(action.getChild("desc")).add(action.getChild("notes")).add(action.getChild("access"));
	}

	/** Stores one part (events, sources, command, filter) of the named action. */
	public synchronized ListElem setPart(String name, String part, Element value) {
		MapElem action = getAction(name);
		if (action == null)
			return new ListElem().add("noSuchAction");
		// The part name is not checked, so any key can be written into the action.
		action.addChild(part, value);
		save();
		return new ListElem();
	}

	/** One part of the named action; an empty list or map when there is no such action. */
	public synchronized Element getPart(String name, String part) {
		MapElem action = getAction(name);
		if (action != null)
			return action.getChild(part);
		// The fallback shape matches createAction: command and filter are maps, while events and
		// sources are lists.
		return part.equals("command") || part.equals("filter") ? (Element) new MapElem() : new ListElem();
	}

	/** Empty when the caller now holds the action, else the reason. */
	public synchronized ListElem selectAction(String name) {
		MapElem action = getAction(name);
		if (action == null)
			return new ListElem().add("noSuchAction");
		// Every caller shares OWNER, so a second select fails with selectedBy until releaseAction,
		// even for the same caller.
		if (_selected.containsKey(name))
			return new ListElem().add("selectedBy").add(_selected.get(name));
		// A monitored action cannot be selected.
		if (action.getChild("monitored").booleanValue())
			return new ListElem().add("monitoredBy").add(OWNER);
		_selected.put(name, OWNER);
		return new ListElem();
	}

	public synchronized ListElem releaseAction(String name) {
		_selected.remove(name);
		return new ListElem();
	}

	public synchronized ListElem deleteAction(String name) {
		if (_actions.hasChild(name)) {
			_actions.removeChild(name);
			_selected.remove(name);
			save();
			return new ListElem();
		}
		return new ListElem().add("noSuchAction");
	}

	/** Starts or stops monitoring each named action: a list of (name, errors). */
	public synchronized ListElem setMonitoring(ListElem names, boolean on) {
		ListElem results = new ListElem();
		for (ElementIterator it = names.iterator(); it.hasNext();) {
			String name = it.next().stringValue();
			MapElem action = getAction(name);
			ListElem errors = new ListElem();
			// The checks run in order and stop at the first error. Turning off succeeds for any
			// existing action. Turning on needs the action unselected, with at least one source,
			// and with every folder its events name still observable.
			if (action == null)
				errors.add("noSuchAction");
			else if (on && _selected.containsKey(name))
				errors.add("selectedBy").add(_selected.get(name));
			else if (on && ((ListElem) action.getChild("sources")).getNumChildren() == 0)
				errors.add("noSources");
			else if (!on || observeFolders(action, errors))
				action.add("monitored", on);
			results.add(new ListElem().add(name).add(errors));
		}
		// Saved once after the whole list, even when every name failed.
		save();
		return results;
	}

	/** The values of the given user data keys, as key, value pairs. */
	public synchronized ListElem getUserData(ListElem keys) {
		ListElem result = new ListElem();
		for (ElementIterator it = keys.iterator(); it.hasNext();) {
			String key = it.next().stringValue();
			if (_userData.hasChild(key))
				result.add(key).add(_userData.getChild(key));
		}
		return result;
	}

	/** Stores key, value pairs in the global user data, or (sources) as the user data of sources. */
	public synchronized ListElem setData(ListElem pairs, boolean sources) {
		MapElem data = sources ? _sourceData : _userData;
		// pairs is a flat key, value list, and a trailing key without a value is dropped. For
		// example, 5 children give 2 pairs, at indexes 0–1 and 2–3.
		for (int i = 0; i + 1 < pairs.getNumChildren(); i += 2)
			data.addChild(pairs.getChild(i).stringValue(), new StringElem(pairs.getChild(i + 1).stringValue()));
		save();
		return new ListElem();
	}

	public synchronized String getSourceData(String source) {
		return _sourceData.hasChild(source) ? _sourceData.getChild(source).stringValue() : "";
	}

	/**
	 * An event came in: for every monitored action that lists this event (or its category, or all
	 * events, or for a folder alert its folder) and this source (or a folder of it, or all
	 * sources), runs the action's input filter and, when that distributes the event, its command.
	 *
	 * @param eventName the name of the event, e.g. "PrinterDSA.PaperJam"
	 * @param categories the categories of the event, e.g. "PrinterDSA.Severity.Error"; of a
	 *            folder alert, the folder
	 * @param eao the event, its source a device reference
	 */
	public void eventOccurred(final String eventName, String[] categories, final EventAdapterObject eao) {
		// Taken before any filter thread starts, so each filter sees when the event arrived, not
		// when the filter itself started.
		final long arrived = System.currentTimeMillis();
		// The name list is taken under the lock. An action deleted since then looks up as null and
		// is skipped.
		ListElem names = listActions(true);
		for (ElementIterator it = names.iterator(); it.hasNext();) {
			String name = it.next().stringValue();
			MapElem action = getAction(name);
			if (action == null || !matches(action, eventName, categories, eao.getSource()))
				continue;
			MapElem command = (MapElem) action.getChild("command");
			final CmdBase cmd = CmdBase.create(command, action);
			if (cmd == null)
				continue;
			MapElem filter = (MapElem) action.getChild("filter");
			try {
				final InputFilter input = new InputFilter(filter.hasChild("script") ? filter.getChild("script").stringValue() : "Distribute");
				// One daemon thread runs per matching action and event, so a slow filter holds
				// neither the caller nor the JVM at exit. An interrupt ends the thread without
				// running the command.
				Thread t = new Thread("action filter") {
					public void run() {
						try {
							if (input.distributes(eao, arrived))
								cmd.exec(eventName, eao);
						} catch (InterruptedException e) {
						}
					}
				};
				t.setDaemon(true);
				t.start();
			} catch (IllegalArgumentException e) {
				log.write("action", Severity.ERROR, "ActionService.eventOccurred() - input filter of " + name, e);
			}
		}
	}

	private boolean matches(MapElem action, String eventName, String[] categories, String source) {
		boolean event = false;
		// The event type with its dot: "PrinterDSA.PaperJam" gives "PrinterDSA.", and a name
		// without a dot gives "".
		String type = eventName.substring(0, eventName.indexOf('.') + 1);
		for (ElementIterator it = action.getChild("events").iterator(); it.hasNext();) {
			ListElem pair = (ListElem) it.next();
			String value = pair.getChild(1).stringValue();
			if (value.equals(eventName) || value.equals(type + "ALL.ALL"))
				event = true;
			for (int i = 0; categories != null && i < categories.length; i++)
				event |= value.equals(categories[i]) || value.startsWith(type + "Folder.") && value.endsWith('\021' + categories[i]);
		}
		boolean src = false;
		for (ElementIterator it = action.getChild("sources").iterator(); it.hasNext();) {
			String value = it.next().stringValue();
			// A source matches as "TYPE.device", as "TYPE.ALL", or as a folder source whose folder
			// holds the device.
			src |= value.equals(type + source) || value.equals(type + "ALL") || value.startsWith(type + "Folder.") && inFolder(value, source);
		}
		return event && src;
	}

	private boolean inFolder(String folderSource, String source) {
		try {
			// The folder id follows the first '\021'. Any failure, including the folder lookup, is
			// logged and counts as not in the folder.
			String folderId = folderSource.substring(folderSource.indexOf('\021') + 1);
			for (ElementIterator it = ObjectStore.callMethod(folderId, "getDevices", new ListElem()).iterator(); it.hasNext();)
				if (it.next().stringValue().equals(source))
					return true;
		} catch (Exception e) {
			log.write("action", Severity.ERROR, "ActionService.inFolder() - " + folderSource, e);
		}
		return false;
	}

	/**
	 * Observes the status of every device, and of each new device, and the folders of the
	 * monitored folder alerts (at server start).
	 */
	public void observeDevices() {
		ObjectStore.callMethod("deviceFactory", "addObserver", new ListElem().add("newDevice").add("Action.As._NewDevice"));
		for (ElementIterator it = ObjectStore.getElement("globals.deviceFactory.devices").iterator(); it.hasNext(); it.next())
			observeDevice("deviceFactory.devices." + it.nextName());
		for (ElementIterator it = listActions(true).iterator(); it.hasNext();) {
			String name = it.next().stringValue();
			ListElem errors = new ListElem();
			if (!observeFolders(getAction(name), errors))
				log.write("action", Severity.WARNING, "ActionService.observeDevices() - " + name + ": " + errors.getChild(0).stringValue() + " " + errors.getChild(1).stringValue());
		}
	}

	/**
	 * Observes the folder of a folder alert for devices that join or leave it (once, however
	 * many actions watch it); false with the reason added to the errors when it cannot.
	 */
	private boolean observeFolders(MapElem action, ListElem errors) {
		for (ElementIterator it = action.getChild("events").iterator(); it.hasNext();) {
			String value = it.next().getChild(1).stringValue();
			if (!value.startsWith("FolderAlerts.Folder."))
				continue;
			String folder = value.substring(value.indexOf('\021') + 1);
			try {
				for (int i = 0; i < FOLDER_EVENTS.length; i++) {
					ListElem observer = new ListElem().add(FOLDER_EVENTS[i]).add("Action.As._FolderDevices");
					// Removing before adding keeps one registration per folder, however many
					// actions or restarts observe it.
					ObjectStore.callMethod(folder, "removeObserver", observer);
					ObjectStore.callMethod(folder, "addObserver", observer);
				}
			} catch (RuntimeException e) { // the folder is gone
				// For "FolderAlerts.Folder.X\021id", the code observes "id" and reports "X".
				errors.add("invalidFolder").add(value.substring("FolderAlerts.Folder.".length(), value.indexOf('\021')));
				return false;
			}
		}
		return true;
	}

	/** Devices joined (newDevices) or left (devicesRemoved) a folder: a folder alert DeviceAdded or DeviceRemoved for each. */
	public void folderDevices(String folder, String folderEvent, Element devices) {
		// Any folder event other than newDevices counts as a removal.
		String name = folderEvent.equals(FOLDER_EVENTS[0]) ? "DeviceAdded" : "DeviceRemoved";
		for (ElementIterator it = devices.iterator(); it.hasNext();) {
			String device = it.next().stringValue();
			Map data = eventData("FolderAlerts." + device, name, "ACTIVE");
			// The folder goes in as the only category, so matches finds it after the '\021'.
			eventOccurred("FolderAlerts." + name, new String[] { folder }, new EventAdapterObject(device, "FolderAlerts." + name, data));
		}
	}

	public void observeDevice(String device) {
		try {
			ObjectStore.callMethod(device, "addObserver", new ListElem().add("deviceStatus").add("Action.As._DeviceStatus"));
		} catch (RuntimeException e) {
			log.write("action", Severity.WARNING, "ActionService.observeDevice() - " + device, e);
		}
	}

	/**
	 * A device's status (from its status ping): a new status text that names a printer event
	 * ("Paper Jam": PrinterDSA.PaperJam) is that event ACTIVE, the text it replaces the event CLEARED.
	 */
	public void deviceStatus(String device, String text) {
		String last;
		synchronized (this) {
			// Only the swap is locked, and events fire outside the lock. On a device's first
			// status, only ACTIVE fires. The same text again fires nothing. A new text fires
			// CLEARED for the old one, then ACTIVE for the new one.
			last = (String) _deviceStatus.put(device, text);
		}
		if (last != null && !last.equals(text))
			fire(device, last, "CLEARED");
		if (!text.equals(last))
			fire(device, text, "ACTIVE");
	}

	private void fire(String device, String text, String state) {
		String event = AsAction.eventOf(text);
		// Texts that name no event fire nothing.
		if (event == null)
			return;
		String[] categories = AsAction.categoriesOf(event);
		Map data = eventData("PrinterDSA." + device, text, state);
		// The first two categories are the type and the severity, and only the part after the last
		// dot is kept. "PrinterDSA.Severity.Error" gives "Error".
		data.put("event.type", categories[0].substring(categories[0].lastIndexOf('.') + 1));
		data.put("event.severity", categories[1].substring(categories[1].lastIndexOf('.') + 1));
		eventOccurred(event, categories, new EventAdapterObject(device, event, data));
	}

	/** The data of an event of the source ("TYPE.DEVICE"): its name, state and time, and the source's values. */
	private static Map eventData(String source, String name, String state) {
		Map data = new HashMap();
		data.put("event.name", name);
		data.put("event.state", state);
		data.put("event.time", new Date().toString());
		for (int i = 0; i < AsAction.SOURCE_KEYS.length; i++)
			data.put("source." + AsAction.SOURCE_KEYS[i], AsAction.sourceData(source, AsAction.SOURCE_KEYS[i]));
		return data;
	}

	/** Runs a command away from the caller's thread. */
	public void addCommandToExecutor(final CmdBase cmd) {
		// One daemon thread per command, so the caller never waits on it.
		Thread t = new Thread("action command") {
			public void run() {
				cmd.execute();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** How often each action ran for an active event. */
	synchronized void incrementActionCount(String actionName) {
		MapElem action = getAction(actionName);
		if (action != null) {
			// A missing count starts at 0, so the first run stores 1. Each increment rewrites the
			// file.
			action.add("count", (action.hasChild("count") ? action.getChild("count").intValue() : 0) + 1);
			save();
		}
	}
}
