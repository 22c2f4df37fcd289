/*
 * Applies a batch of setting changes to one device as a task step. The constructor attaches each
 * setting's variable information taken from Settings.getDeviceSettings. evaluate calls the
 * device's setSetting method and returns a map holding a state and the results. A
 * CommunicationException marks the key with setFailed. Other exceptions and category mismatches
 * use setFailedNoRetries.
 */
package settingmanager;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.StringElem;

import java.util.Enumeration;

import services.Service;

import transport.rules.CommunicationException;

import util.ApplyMethodAdapter;
import util.Parameter;

public class SingleDeviceSetSettingTaskMethod extends ApplyMethodAdapter {

	private Element _settings;
	private String _settingType;

	public Element evaluate(Element key) {
		String deviceId = key.stringValue();
		Element rc = Service.RC_ERROR_ELEM;
		Element result = new MapElem();
		try {
			Element device = ObjectStore.getObject(deviceId);
			// A category mismatch counts as an error only when the device has more than one
			// address; otherwise the settings are sent anyway.
			if (!device.getChild("category").stringValue().equals(_settingType) && device.getChild("addresses").getNumChildren() > 1) {
				result.addChild("ERROR", new StringElem(SettingManager.SettingTypeError));
				setFailedNoRetries(key);
			} else {
				ListElem parameters = new ListElem();
				parameters.add(_settings);
				result = ObjectStore.callMethod(device, "setSetting", parameters);
				// The state stays a warning whenever setSetting returns any entry, yet the key is
				// still marked successful; only an empty result gives success.
				rc = Service.RC_WARNING_ELEM;
				if (isDeviceOffLineRequired(result) || result.getNumChildren() != 0) {
							
				} else {
					rc = Service.RC_SUCCESS_ELEM;
				}
				setSuccessful(key);
			}
		} catch (CommunicationException e) {
			result.addChild("ERROR", new StringElem(e.getMessage()));
			setFailed(key);
		} catch (Exception e) {
			result.addChild("ERROR", new StringElem(e.getMessage()));
			setFailedNoRetries(key);
		}
		Element taskResult = new MapElem();
		taskResult.addChild("state", rc);
		taskResult.addChild("results", result);
		return taskResult;
	}
	
	/**
	 * True when any value in the returned map equals device.Settings._OFFLINE_REQUIRED.
	 */
	private boolean isDeviceOffLineRequired(Element errors) {
		ElementIterator keys = errors.iterator();
		while(keys.hasNext()) {
			Element ERRORS = keys.next();
			if(ERRORS.equals(device.Settings._OFFLINE_REQUIRED) == true) {
				return true;
			}
		}
		return false;
	}

	public SingleDeviceSetSettingTaskMethod(String settingsType, Element settings, String deviceId) {
		// Get the variable information from the settings object.  Add the variable information results to the settings.
		// Otherwise there will be no variable information included.
		ListElem settingsList = new ListElem();
		for (Enumeration i = settings.getChildren(); i.hasMoreElements();) {
			settingsList.add(((Element) i.nextElement()).getChild("setting").stringValue());
		}
		Element var_result =  Settings.getDeviceSettings(deviceId, settingsList);
		// A setting absent from the device lookup is left without an info child.
		for (Enumeration i = settings.getChildren(); i.hasMoreElements();) {
			try {
				Element listElement = (Element)i.nextElement();
				Element val = var_result.getChild(listElement.getChild("setting").stringValue());
				listElement.addChild("info", val.getChild("variableInformation"));
			} catch (Exception e) {

			}
		}
		_settings = settings;
		_settingType = settingsType;
		// The retry count comes from the settingManager.NumberOfRetries parameter, or 2 when that
		// parameter is unset.
		setNumberOfRetries(Parameter.get("settingManager.NumberOfRetries",2));
	}
}
