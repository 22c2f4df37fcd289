/*
 * Pings one device per evaluate call for ApplyMethod, records success or failure for that argument
 * and returns a map whose state holds a success or error code. The constructor turns deviceList
 * into a map keyed by device reference used as a mutable ping set: in a full StatusPing sweep a
 * printer that answers removes its print server, and a device no longer in the set is reported
 * successful without a ping.
 */
package services.statusPing;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;

import logging.Severity;
import logging.log;

import util.ApplyMethodAdapter;

public class StatusPingTaskMethod extends ApplyMethodAdapter {
	private static final String LoggingId		= "device.ping";
	private static final String Success 			= "StatusPingTaskMethod: Successful statusPing- ";
	private static final String Failure 			= "StatusPingTaskMethod: Failure statusPing- ";
	private static final String GeneralError		= "StatusPingTaskMethod: General Exception- ";
	private static final String ObjectStoreError	= "StatusPingTaskMethod: Object Store Exception- ";
	  
	private Element _devicesToActuallyPing;
	private String _pingType = null;

	public Element evaluate(Element arg) {
		String deviceRef = arg.stringValue();
		Element result = new MapElem();
		
		try {
			// Only checks that the reference still resolves; if not, the device was deleted and
			// fails via setFailedNoRetries.
			ObjectStore.getObject(deviceRef);
			try {
				if (pingDeviceRef(arg).booleanValue()) {
					setSuccessful(arg);
					result.addChild("state", services.Service.RC_SUCCESS_ELEM);
					log.write(LoggingId,Severity.INFORMATION, Success+deviceRef);
				}
				else {
					setFailed(arg);
					result.addChild("state", services.Service.RC_ERROR_ELEM);
					log.write(LoggingId,Severity.INFORMATION, Failure+deviceRef);
				}
			}
			catch (ObjectStoreException ex) {
				// Object store errors during the ping use setFailed, while any other exception
				// uses setFailedNoRetries.
				setFailed(arg);
				result.addChild("state", services.Service.RC_ERROR_ELEM);
				log.write(LoggingId,Severity.ERROR, ObjectStoreError, ex);
			}	
			catch (Exception ex) {
				setFailedNoRetries(arg);
				result.addChild("state", services.Service.RC_ERROR_ELEM);
				log.write(LoggingId,Severity.ERROR, GeneralError, ex);
			}
		}
		catch (ObjectStoreException ex) {
			setFailedNoRetries(arg);
			result.addChild("state", services.Service.RC_ERROR_ELEM);
			log.write(LoggingId,Severity.WARNING,"The specified device, " +
					deviceRef + ", is no longer in the ObjectStore.");
		}
		
		return result;
	}
	
	private Element pingDeviceRef(Element arg) {
		String deviceRef = arg.stringValue();
		Element device = ObjectStore.getObject(deviceRef);
		
		try {
			if (deviceStillExistsInList(deviceRef)) {
				// Sent to the refinery object when the device names one, otherwise to the device
				// itself.
				Element result = ObjectStore.callMethod(getRefineryId(deviceRef),"_statusPing", new ListElem());
				if("Printer".equals(device.getChild("category").stringValue()) && result.booleanValue() == true && "StatusPing".equals(_pingType)) {
					removeServerFromList(device);
				}
				return result;
			}
			else {
				// Already removed from the set counts as success, e.g. a print server whose
				// printer answered earlier.
				return BooleanElem.TRUE;
			}
		}
		//Device removed from ObjectStore
		catch(core.NoSuchElementException e) {
			return BooleanElem.FALSE;
		}
	}
	
	private boolean deviceStillExistsInList(String deviceRef) {
		boolean result = false;
		if (_devicesToActuallyPing.hasChild(deviceRef)) {
			result = true;
		}
		return result;
	}
		
	private void removeServerFromList(Element printer) {
		// Any exception, such as a printer without a print server, is swallowed so a successful
		// ping stays successful.
		try {
			String printServerRef = getPrimaryDevice(printer);
			_devicesToActuallyPing.removeChild(printServerRef);
		} catch (Exception ex) {
		} //if no print server throws an error, this is merely defensive.
		
		return;
	}
	private String getPrimaryDevice(Element printer) {
		return  ObjectStore.getName(
			printer.getChild("_printServerWeAreTalkingThrough")
		);
	}
	private String getRefineryId(String deviceId) {
		// With _statusPingRefineryId r1 the target becomes deviceRefinery.devices.r1; without it
		// the device reference is used unchanged.
		String refineryId = deviceId;
		Element device = ObjectStore.getObject(refineryId);
		try {
			refineryId = "deviceRefinery.devices." + 
				device.getChild("_statusPingRefineryId").
				stringValue();
		} catch (ObjectStoreException ex) {
			log.write(LoggingId,Severity.INFORMATION, "No refinery id for device: "+deviceId);
		}
		return refineryId;	
	}
	
	public StatusPingTaskMethod(Element params) { 
		_pingType = params.getChild("pingType").stringValue();
		_devicesToActuallyPing = new MapElem();
		ElementIterator deviceListItr = 
			((ListElem)params.getChild("deviceList")).
			iterator();
		while(deviceListItr.hasNext()) {
			String deviceId = deviceListItr.next().stringValue();
			// Values are placeholders; only key presence is checked.
			_devicesToActuallyPing.addChild(deviceId,NullElem.getInstance());
		}
	}
}
