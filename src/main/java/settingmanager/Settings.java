package settingmanager;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectStore;

/**
 * Information about settings, by setting name ("group.setting"): of one device (its
 * getSettingInfo method) or of a setting type (root.globals.Settings.type.group.setting).
 * Each entry holds the setting's variableInformation.
 */
final class Settings {

	static Element getDeviceSettings(String deviceId, Element names) {
		return ObjectStore.callMethod(deviceId, "getSettingInfo", new ListElem().add(names));
	}

	/** Names the type does not know are left out. */
	static Element getGlobalSettings(String settingType, Element names) {
		Element type = ObjectStore.getAttribute("Settings").getChild(settingType);
		Element result = new MapElem();
		for (ElementIterator i = names.iterator(); i.hasNext();) {
			String name = i.next().stringValue();
			int dot = name.indexOf('.');
			try {
				result.addChild(name, (Element) type.getChild(name.substring(0, Math.max(dot, 0))).getChild(name.substring(dot + 1)).clone());
			} catch (NoSuchElementException e) {
			}
		}
		return result;
	}

	private Settings() {}
}
