package services.fileDownload;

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

/**
 * The Class Service.
 */
public class Service extends OperationElem {
	/** The Constant LoggingId. */
	private static final String LoggingId = "services.flash";

	/** The Constant MsgMethod. */
	private static final String MsgMethod = "FileDownload: invoking- ";

	/** The Constant MsgRunMethod. */
	private static final String MsgRunMethod = "FileDownload: invoking- run";

	/** The Constant MsgFileDownloadTask. */
	private static final String MsgFileDownloadTask = "preparing FileDownload task";

	/** The _parameters. */
	private ListElem _parameters;

	/*
	 * (non-Javadoc)
	 * 
	 * @see core.OperationElem#eval(core.Element, core.ListElem)
	 */
	public Element eval(Element immediateParent, ListElem args) throws ObjectStoreException {
		Element result = NullElem.getInstance();
		// The operation name is the first stored parameter and is matched without regard to case;
		// an unknown name returns null.
		String methodName = _parameters.getChild(0).stringValue().toLowerCase();
		log.write(LoggingId, Severity.INFORMATION, new StringBuffer(MsgMethod).append(methodName).toString());
		// Startup and start share one handler, as do stop and shutdown.
		if (methodName.equals("startup")) {
			result = start(immediateParent, args);
		} else if (methodName.equals("start")) {
			result = start(immediateParent, args);
		} else if (methodName.equals("stop")) {
			result = stop(immediateParent, args);
		} else if (methodName.equals("shutdown")) {
			result = stop(immediateParent, args);
		} else if (methodName.equals("reset")) {
			result = reset(immediateParent, args);
		} else if (methodName.equals("persist")) {
			result = persist(immediateParent, args);
		} else if (methodName.equals("run")) {
			result = run(immediateParent, args);
		}
		return result;
	}

	/**
	 * Start.
	 * 
	 * @param startedBy
	 *            the started by
	 * @param args
	 *            the args
	 * 
	 * @return the element
	 */
	private Element start(Element startedBy, ListElem args) {
		return BooleanElem.TRUE;
	}

	/**
	 * Stop.
	 * 
	 * @param stoppedBy
	 *            the stopped by
	 * @param args
	 *            the args
	 * 
	 * @return the element
	 */
	private Element stop(Element stoppedBy, ListElem args) {
		return NullElem.getInstance();
	}

	/**
	 * Reset.
	 * 
	 * @param resetBy
	 *            the reset by
	 * @param args
	 *            the args
	 * 
	 * @return the element
	 */
	private Element reset(Element resetBy, ListElem args) {
		return NullElem.getInstance();
	}

	/**
	 * Persist.
	 * 
	 * @param persistedBy
	 *            the persisted by
	 * @param args
	 *            the args
	 * 
	 * @return the element
	 */
	private Element persist(Element persistedBy, ListElem args) {
		return NullElem.getInstance();
	}

	/**
	 * Run.
	 * 
	 * @param runBy
	 *            the run by
	 * @param args
	 *            the args
	 * 
	 * @return the element
	 */
	private Element run(Element runBy, ListElem args) {
		log.write(LoggingId, Severity.INFORMATION, MsgRunMethod);
		// Runtime structure for the task:
		Element result = null;
		try {
			// The first argument is the file download request.
			Element fileDownloadRequest = args.removeChild(0);
			// Use the given task id, or get a new unique one
			Element taskId = null;
			try {
				// A request without its own task id is given a new unique id from the running
				// context.
				taskId = fileDownloadRequest.getChild("taskId");
			} catch (NoSuchElementException ex) {
				taskId = ObjectStore.callMethod(runBy, "GetUniqueId", new ListElem());
			}
			Element printerSelection = fileDownloadRequest.getChild("printerSelection");
			ServiceTask task = new FileDownloadTask(runBy, taskId, printerSelection);
			ListElem tmpArgs = new ListElem().add(new ObjectElem(task));
			// Prepare and start the task.
			log.write(LoggingId, Severity.INFORMATION, MsgFileDownloadTask);
			// The task runs to its end inside this call; results are read only when the context
			// reports that the run succeeded.
			if (ObjectStore.callMethod(runBy, "_runTask", tmpArgs).booleanValue()) {
				// Generate results once the task is complete.
				result = services.Service.generateServiceFeedback(task.getResults());
			} else {
				// The failure constant is cloned so the shared value is never handed out to
				// callers, who might change it.
				result = (Element) services.Service.RC_APPLICATION_FAILURE.clone();
			}
		} catch (ObjectStoreException ex) {
			log.write(LoggingId, Severity.ERROR, "Problem running fileDownload task.", ex);
			result = (Element) services.Service.RC_APPLICATION_FAILURE.clone();
		}
		return result;
	}

	/**
	 * Flash devices.
	 * 
	 * @param flashedBy
	 *            the flashed by
	 * @param args
	 *            the args
	 * 
	 * @return the element
	 */
	private Element flashDevices(Element flashedBy, ListElem args) {
		return ObjectStore.callRule("FlashRequest", args);
	}

	public Service(ListElem parameters) {
		super();
		// Store off the "parameters" entry -- Only the first entry should be
		// used
		_parameters = parameters;
	}
}
