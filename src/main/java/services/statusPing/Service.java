/*
 * Exposes the status-ping service as an operation whose action is fixed by the first constructor
 * parameter. Only run does work: it builds a StatusPingTask and hands it to the context object,
 * through its task scheduler for a full sweep or immediately for a single device, then turns the
 * task's results into service feedback.
 */
package services.statusPing;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import logging.Severity;
import logging.log;

import services.ServiceTask;

public class Service extends OperationElem {
	private static final String LoggingId 	= "device.ping";
	private static final String MsgMethod			= "StatusPing: invoking- ";
	private static final String MsgRunMethod		= "StatusPing: invoking- run";
	private static final String MsgStatusPingTask	= "preparing StatusPing task";
	
	private ListElem _parameters;
	
	public Element eval(Element context, ListElem args) throws ObjectStoreException {
		// Lowercasing makes the match case-insensitive; a name not listed below, e.g. "pause",
		// falls through to a NullElem result.
		String method = _parameters.getChild(0).stringValue().toLowerCase();	
		log.write(LoggingId,Severity.INFORMATION,MsgMethod + method);

		if (method.equals("startup"))			{	return start(context, args);	}
		else if (method.equals("start"))		{	return start(context, args);	}
		else if (method.equals("stop"))			{	return stop(context, args);		}	
		else if (method.equals("shutdown"))		{	return stop(context, args);		}	
		else if (method.equals("reset"))		{	return reset(context, args);	}
		else if (method.equals("persist"))		{	return persist(context, args);	}
	  	else if (method.equals("run"))			{	return run(context, args);		}
		else									return NullElem.getInstance();
	}
	
	/**
	 * No running state is kept here, so start reports TRUE and stop, reset and persist just return
	 * NullElem.
	 */
	private Element start(Element context, ListElem args) {
		return BooleanElem.TRUE;
	}
	
	private Element stop(Element context, ListElem args) {
		return NullElem.getInstance();
	}
	
	private Element reset(Element context, ListElem args) {
		return NullElem.getInstance();
	}
	
	private Element persist(Element context, ListElem args) {
		return NullElem.getInstance();
	}
	
	private Element run(Element context, ListElem args) {
		log.write(LoggingId,Severity.INFORMATION, MsgRunMethod);

		try {			
			// Removing, not reading, takes the parameter map out of args, leaving the caller's
			// list one element shorter; a map without taskId gets an id from the context's
			// GetUniqueId.
			Element params = args.removeChild(0);			
			Element id = null;
			
			try {
				id = params.getChild("taskId");
			} catch ( NoSuchElementException ex ) {
				id = ObjectStore.callMethod(context,"GetUniqueId", new ListElem());
			}
			
			Element pingParam = params.getChild("firstParam");
			ServiceTask service = new StatusPingTask(context, id, pingParam);			
			ListElem methodParams = new ListElem().add(new ObjectElem(service));
			log.write(LoggingId,Severity.INFORMATION, MsgStatusPingTask);
			// Exactly "StatusPing" means every device and goes through _runTask; any other value
			// is one device reference and runs at once. A false answer from either yields a clone
			// of the shared failure code.
			if("StatusPing".equals(pingParam.stringValue())) {
				if(!ObjectStore.callMethod(context,"_runTask",methodParams).booleanValue()) {
					return (Element)services.Service.RC_APPLICATION_FAILURE.clone();
				}
			} else if(!ObjectStore.callMethod(context,"_runTaskImmediatelyOutsideService",methodParams).booleanValue()) {
				return (Element)services.Service.RC_APPLICATION_FAILURE.clone();
			}
			return services.Service.generateServiceFeedback(service.getResults());
		} catch (ObjectStoreException ex) {
			log.write(LoggingId,Severity.ERROR, "Problem running statusPing task.", ex);
		}
		
		return (Element)services.Service.RC_APPLICATION_FAILURE.clone();
	}
	
	public Service(ListElem params) {
		_parameters = params;
	}
}
