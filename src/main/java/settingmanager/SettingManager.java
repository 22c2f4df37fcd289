/*
 * Dispatches setting-management commands: the constructor turns its first argument into the name
 * of a nested command class and instantiates it, and eval forwards every call to that instance.
 * The commands share two static values, a snapshot of the store's Settings attribute and a
 * per-type cache of policy-filtered settings, and ReloadSettingInformation replaces both.
 * getDeviceIds turns a target description into device addresses. The info and set commands use the
 * count of those addresses to choose between per-device and global handling. Setting changes run
 * through ApplyMethod with a single-device or multiple-device task method.
 */
package settingmanager;

import core.Element;
import core.ElementIterator;
import core.Evaluatable;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import java.util.Enumeration;
import java.util.Vector;

import util.ApplyMethod;

public class SettingManager extends OperationElem {

	/**
	 * Per-type cache filled lazily by GetPolicySettingInfoByType and emptied by
	 * ReloadSettingInformation; being static, it is shared by every SettingManager instance.
	 */
	private static Element _policySettings = new MapElem();
	/**
	 * Taken once at class load; the read commands keep using this snapshot until
	 * ReloadSettingInformation fetches it again.
	 */
	private static Element _settingsObject = ObjectStore.getAttribute("Settings");
	/**
	 * Joined to the constructor argument, so "ListTypes" resolves to the nested class
	 * settingmanager.SettingManager$ListTypes.
	 */
	private static final String SETTING_MANAGER = "settingmanager.SettingManager$";
	public static final String SettingTypeError = "Incompatible SettingType and Device type";
	private Evaluatable _settingManagerCommand;

	public SettingManager(ListElem args) {
		String className = args.getChild(0).stringValue();
		className = SETTING_MANAGER + className;
		try {
			// Any failure to find or create the class is rethrown as ObjectStoreException, so an
			// unknown command name fails at construction rather than at eval.
			_settingManagerCommand = (Evaluatable)Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new ObjectStoreException("SettingManager.init()", e);
		}
	}

	/**
	 * Without a typeName child the result is empty, and an unrecognised typeName also leaves it
	 * empty. "all" scans every device under deviceFactory.devices and keeps those whose category
	 * equals settingType. "folderList" asks each folder for its devices and keeps the matching
	 * ones.
	 */
	private static Element getDeviceIds(Element args) {
		ListElem deviceIds = new ListElem();
		if (!args.hasChild("typeName")) {
			return deviceIds;
		}
		String settingType = args.getChild("settingType").stringValue();
		String typeName = args.getChild("typeName").stringValue();
		Element typeData = args.getChild("typeData");
		if (typeName.equals("all")) {
			Enumeration _devices = ObjectStore.getAttribute("deviceFactory", "devices").getChildNames();
			while (_devices.hasMoreElements()) {
				String fullAddress = "deviceFactory.devices.";
				fullAddress += (String)_devices.nextElement();
				Element device = ObjectStore.getObject(fullAddress);
				if (device.getChild("category").stringValue().equals(settingType)) {
					deviceIds.add(fullAddress);
				}
			}
		} else if (typeName.equals("deviceIdList")) {
			// The caller's list is returned as given, with no category check or duplicate removal.
			deviceIds = (ListElem)typeData;
		} else if (typeName.equals("folderList")) {
			// Tracks addresses already added, so a device found in two folders appears once.
			Vector devices = new Vector();
			Enumeration folders = typeData.getChildren();
			while (folders.hasMoreElements()) {
				Element folder = (Element) folders.nextElement();
				String folderAddress = folder.stringValue();
				ListElem empty = new ListElem();
				Enumeration children = ObjectStore.callMethod(folderAddress, "getDevices", empty).getChildren();
				while (children.hasMoreElements()) {
					String device = ( (Element) children.nextElement()).stringValue();
					// A device that cannot be loaded is skipped and the scan continues.
					try {
						Element deviceObject = ObjectStore.getObject(device);
						if (deviceObject.getChild("category").stringValue().equals(settingType) && !devices.contains(device)) {
							devices.addElement(device);
							deviceIds.add(device);
						}	
					} catch (ObjectStoreException e) {
					}
				}
			}
		}
		return deviceIds;
	}

	public Element eval(Element context, ListElem args) throws ObjectStoreException {
		return _settingManagerCommand.eval(context, args);
	}

	/**
	 * Exactly one resolved device returns that device's settings; zero or several fall back to the
	 * global settings for the target's settingType.
	 */
	private static class GetSettingInfo implements Evaluatable {
		public Element eval(Element context, ListElem args) throws ObjectStoreException {
			// Removing index 0 twice consumes the first two arguments in order and shortens args
			// in place.
			Element targets = args.removeChild(0);
			Element names = args.removeChild(0);
			Element deviceIds = getDeviceIds(targets);
			if (deviceIds.getNumChildren() == 1) {
				return Settings.getDeviceSettings(deviceIds.getChild(0).stringValue(), names);
			} else {
				return Settings.getGlobalSettings(targets.getChild("settingType").stringValue(), names);
			}
		}

		GetSettingInfo() {}
	}
	
	/**
	 * On a cache miss this asks the settingManager object for the type's settings and works on a
	 * clone. It removes each setting whose _policyApplicable flag is false. A group is dropped
	 * once none of its settings remain marked applicable. The filtered result is cached under the
	 * type name.
	 */
	private static class GetPolicySettingInfoByType implements Evaluatable {
		public Element eval(Element context, ListElem args) throws ObjectStoreException {
			try {
				return _policySettings.getChild(args.getChild(0).stringValue());
			} catch (NoSuchElementException e) {
				Element settings = (Element) ObjectStore.callMethod("settingManager", "GetSettingInfoByType", args).clone();
				ElementIterator i = settings.iterator();
				while (i.hasNext()) {
					boolean policyNotApplicable = true;
					String key = i.nextName();
					Element value = i.next();
					ElementIterator j = value.iterator();
					while (j.hasNext()) {
						// A setting lacking variableInformation or the flag stays in place and
						// keeps its group.
						try {
							String key2 = j.nextName();
							Element value2 = j.next();
							value2 = value2.getChild("variableInformation");
							if (value2.getChild("_policyApplicable").booleanValue()) {
								policyNotApplicable = false;
							} else {
								value.removeChild(key2);
							}
						} catch (NoSuchElementException e2) {
							policyNotApplicable = false;
						}
					}
					if (policyNotApplicable) {
						settings.removeChild(key);
					}
				}
				
				_policySettings.addChild(args.getChild(0).stringValue(), settings);
				return settings;
			}
		}

		GetPolicySettingInfoByType() {}
	}
	
	private static class StopSetSetting implements Evaluatable {
		public Element eval(Element context, ListElem args) throws ObjectStoreException {
			try {
				// A failure to stop the task is ignored; the null element is returned either way.
				ApplyMethod.stopTask(args.removeChild(0).stringValue());
			} catch (ObjectStoreException e) {
				
			}
			return NullElem.getInstance();
		}

		StopSetSetting() {}
	}
	
	// Expects args to be:  settingType, groupName
	private static class GetSettingInfoByGroup implements Evaluatable {
		public Element eval(Element context, ListElem args) throws ObjectStoreException {
			try {
				// An ObjectStoreException from the lookup yields an empty map instead of an error.
				return _settingsObject.getChild(args.getChild(0).stringValue()).getChild(args.getChild(1).stringValue());
			} catch (ObjectStoreException e) {
				return new MapElem();
			}
		}

		GetSettingInfoByGroup() {}
	}
	
	// Expects args to be:  settingType
	private static class GetSettingInfoByType implements Evaluatable {
		public Element eval(Element context, ListElem args) throws ObjectStoreException {
			try {
				return _settingsObject.getChild(args.getChild(0).stringValue());
			} catch (ObjectStoreException e) {
				return new MapElem();
			}
		}

		GetSettingInfoByType() {}
	}
	
	private static class ListGroups implements Evaluatable {
		public Element eval(Element context, ListElem args) throws ObjectStoreException {
			try {
				ListElem result = new ListElem();
				// Any ObjectStoreException during the lookup is replaced by a plain "Invalid
				// setting type." error.
				for (Enumeration i = _settingsObject.getChild(args.getChild(0).stringValue()).getChildNames(); i.hasMoreElements();) {
					result.add((String) i.nextElement());
				}
				return result;
			} catch (ObjectStoreException e) {
				throw new ObjectStoreException("Invalid setting type.");
			}
		}

		ListGroups() {}
	}
	
	private static class ListSettingsByGroup implements Evaluatable {
		public Element eval(Element context, ListElem args) throws ObjectStoreException {
			try {
				ListElem result = new ListElem();
				for (Enumeration i = _settingsObject.getChild(args.getChild(0).stringValue()).getChild(args.getChild(1).stringValue()).getChildNames(); i.hasMoreElements();) {
					result.add((String) i.nextElement());
				}
				return result;
			} catch (ObjectStoreException e) {
				throw new ObjectStoreException("Invalid setting type or group.");
			}
		}

		ListSettingsByGroup() {}
	}
	
	private static class ListSettings implements Evaluatable {
		public Element eval(Element context, ListElem args) throws ObjectStoreException {
			try {
				ListElem result = new ListElem();
				// Builds "group.setting" names; for example, group net holding setting mtu gives
				// "net.mtu".
				for (ElementIterator i = _settingsObject.getChild(args.getChild(0).stringValue()).iterator(); i.hasNext();) {
					String key = i.nextName();
					for (Enumeration j = i.next().getChildNames(); j.hasMoreElements();) {
						result.add(key + "." + j.nextElement());
					}
				}
				return result;
			} catch (ObjectStoreException e) {
				throw e;
			}
		}

		ListSettings() {}
	}
	
	private static class ListTypes implements Evaluatable {
		public Element eval(Element context, ListElem args) throws ObjectStoreException {
			ListElem result = new ListElem();
			for (Enumeration i = _settingsObject.getChildNames(); i.hasMoreElements();) {
				result.add((String)i.nextElement());
			}
			return result;
		}

		ListTypes() {}
	}
	
	private static class ReloadSettingInformation implements Evaluatable {
		public Element eval(Element context, ListElem args) throws ObjectStoreException {
			// The policy cache is cleared together with the snapshot, so later policy lookups are
			// rebuilt from the new data.
			_settingsObject = ObjectStore.getAttribute("Settings");
			_policySettings = new MapElem();
			return NullElem.getInstance();
		}

		ReloadSettingInformation() {}
	}
	
	private static class SetSetting implements Evaluatable {
		public Element eval(Element context, ListElem args) throws ObjectStoreException {
			// Arguments are consumed in order as task parameter, target keys, settings and
			// options. A fifth task element is optional and becomes the null element when absent.
			Element taskParam = args.removeChild(0);
			Element keys = args.removeChild(0);
			Element settings = args.removeChild(0);
			Element options = args.removeChild(0);
			Element deviceIds = getDeviceIds(keys);
			String settingType = keys.getChild("settingType").stringValue();
			Element task;
			try {
				task = args.removeChild(0);
			} catch (NoSuchElementException e) {
				task = NullElem.getInstance();
			}
			boolean forceGlobal = false;
			try {
				// _forceGlobal is optional; when missing, forceGlobal stays false.
				forceGlobal = keys.getChild("_forceGlobal").booleanValue();
			} catch (NoSuchElementException e) {
				
			}
			// Example: a folderList resolving to three devices takes the multiple-device branch.
			// An empty list without _forceGlobal reaches the error.
			if (deviceIds.getNumChildren() == 1 && !forceGlobal) {
				String deviceId = deviceIds.getChild(0).stringValue();
				SingleDeviceSetSettingTaskMethod m = new SingleDeviceSetSettingTaskMethod(settingType, settings, deviceId);
				return new ApplyMethod(taskParam, m, deviceIds, options, task).startSynchronousExecution();
			} else if (deviceIds.getNumChildren() > 1 || forceGlobal) {
				MultipleDeviceSetSettingTaskMethod m = new MultipleDeviceSetSettingTaskMethod(settingType, settings);
				return new ApplyMethod(taskParam, m, deviceIds, options, task).startSynchronousExecution();
			} else {
				throw new ObjectStoreException("settingmanager.SettingManager$SetSetting error");
			}
		}

		SetSetting() {}
	}
}
