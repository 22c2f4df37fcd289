/*
 * Runs one status-ping sweep as a service task: the constructor fixes the device list, ping type
 * and concurrency limit, and runServiceTask feeds that list through ApplyMethod, one
 * StatusPingTaskMethod call per device. Progress reaches the context through an observer pair
 * registered under the task id, which a finally block removes. stopServiceTask sets _stopped,
 * which decides whether the context hears _taskStopped or _taskComplete.
 */
package services.statusPing;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.NumberElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;

import logging.Severity;
import logging.log;

import services.ServiceProgressPassThrough;
import services.ServiceTask;

import util.ApplyMethod;
import util.Parameter;

public class StatusPingTask extends ServiceTask {
	private static final String MaxConcurrentTasks		= "services.statusPing.maxConcurrentPrinters";
	private static final String ObserverContainer			= "_observers";
	private static final String LoggingId					= "device.ping";
	private static final String MsgStartPending			= "StatusPingTask start pending";
	private static final String MsgExecuting				= "StatusPingTask executing";
	private static final String MsgStopPending  			= "StatusPingTask ending execution";
	private static final String MsgStopped      			= "StatusPingTask ended execution";
	
	private static final Element _INITIAL_STATE =
		new StringElem("StatusPing request queued");
	
	private static final Element _INITIAL_PERCENTAGE = new NumberElem(new Integer(10));
	
	private static final Element _INITIAL_EVENT;
	
	static {
		_INITIAL_EVENT = new MapElem();
		_INITIAL_EVENT.addChild("pingStatusString",_INITIAL_STATE);
		_INITIAL_EVENT.addChild("percentComplete",_INITIAL_PERCENTAGE);
	}
	
	private boolean _stopped = false;
		
	private int _maxTasks;
	
	private ApplyMethod _applyMethod;
	
	/**
	 * Carries pingType and deviceList, the entries the StatusPingTaskMethod constructor reads; it
	 * exists before the constructor body runs, so getDeviceList can write to it.
	 */
	private Element _statusPingParameters = new MapElem();

	private Element _deviceIdList;
	
	private String _observedContainer;
		
	public void runServiceTask() {
		log.write(LoggingId, Severity.INFORMATION, MsgExecuting);
		String taskId = getId();
		// Both paths are keyed by the task id, e.g. id 42 in a context named svc gives
		// svc._observedIds.42 as the observed object and _observers.42 as its listener.
		String observedTask = _observedContainer+"."+taskId;
		String observerId = "_observers."+taskId;
		try {
			// Add a listener that passes the task's progress on to the context
			ObjectStore.setAttribute(ObserverContainer,getId(),
				new ServiceProgressPassThrough(_context));
			ObjectStore.setAttribute(_observedContainer,getId(), 
				ObjectStore.instantiate("Object",null));
			ObjectStore.callMethod(observedTask,"addObserver",new ListElem()
				.add("progress")
				.add(observerId));
			
			StringElem idElem = new StringElem(getId());
			Element event = NullElem.getInstance();
			StatusPingTaskMethod method = new StatusPingTaskMethod(
				_statusPingParameters);
			_applyMethod = new ApplyMethod(idElem, method,
					_deviceIdList, event, new StringElem(observedTask));
			_applyMethod.setConcurrentTaskLimit(_maxTasks);
			// Runs synchronously with at most _maxTasks devices in flight; ApplyMethod's results
			// become the task's results.
			_taskResults = _applyMethod.startSynchronousExecution();
		} finally {
			// Remove the progress listener
			ObjectStore.callMethod(observedTask,"removeObserver",new ListElem()
				.add("progress")
				.add(observerId));
			ObjectStore.getObject(_observedContainer).removeChild(getId());
			ObjectStore.getObject(ObserverContainer).removeChild(getId());
			
			// Even after an exception, the context is told exactly one of _taskStopped or
			// _taskComplete.
			if (_stopped == true) {
				ObjectStore.callMethod(_context, "_taskStopped", 
					new ListElem()
					.add(getId()));
			} else {
				ObjectStore.callMethod(_context, "_taskComplete", 
					new ListElem()
					.add(getId()));
			}
		}
		
		log.write(LoggingId, Severity.INFORMATION, MsgStopped);
	}
	
	public void stopServiceTask() {
		log.write(LoggingId, Severity.INFORMATION, MsgStopPending);
		_stopped = true;
		try {
			// A failure here is only logged; _stopped is already set, so the run still ends with
			// _taskStopped.
			ApplyMethod.stopTask(getId());
		} catch (ObjectStoreException ex) {
			log.write(LoggingId,Severity.WARNING,
				"Problem stopping StatusPing task: " +
				getId()
			);
		}
	}	
	
	private Element getDeviceList(Element pingParam) {
		String statusPingParam = pingParam.stringValue();
		ListElem deviceList = new ListElem();
		
		if ("StatusPing".equals(statusPingParam)) {
			deviceList = (ListElem)getAllDevices();
		} else {
			// It's not all, hopefully the parameter passed in was a specific 
			// device reference.
			deviceList.add(statusPingParam);
		}
		// A clone goes into the parameters, separate from the list returned for ApplyMethod.
		_statusPingParameters.addChild("deviceList",(Element)deviceList.clone());
		return deviceList;
	}

	// Print servers are placed at the end of the list
	private Element getAllDevices()
	{
		// Ordering servers last means printers are handed out first in a full sweep, so a printer
		// that answers can drop its server from the ping set before the server's turn.
		ListElem deviceList = new ListElem();
		ListElem printServers = new ListElem();
		Element allDevices = ObjectStore.getElement("globals.deviceFactory.devices");
		ElementIterator iter = allDevices.iterator();
		
		while(iter.hasNext())
		{
			// A device named p1 becomes the reference deviceFactory.devices.p1, which
			// StatusPingTaskMethod resolves later.
			String ref = "deviceFactory.devices." + iter.nextName();
			
			if("PrintServer".equals(ObjectStore.getObject(ref).getChild("category").stringValue()))
			{
				printServers.add(ref);
			}
			else
			{
				deviceList.add(ref);
			}
			
			iter.next();
		}
		
		iter = printServers.iterator();
			
		while(iter.hasNext())
		{
			deviceList.add(iter.next());
		}

		return deviceList;
	}
			
	public StatusPingTask(Element context, Element id, Element pingParam) 
	throws ObjectStoreException {
		super(context, id.stringValue());
		_statusPingParameters.addChild("pingType",pingParam);
		_deviceIdList = getDeviceList(pingParam);
		// Ten concurrent devices when the parameter is unset.
		_maxTasks = Integer.parseInt(
			Parameter.get(MaxConcurrentTasks,"10")
		);
		_observedContainer = ObjectStore.getName(_context) + 
			"._observedIds";
		log.write(LoggingId, Severity.INFORMATION, MsgStartPending);
	}
}
