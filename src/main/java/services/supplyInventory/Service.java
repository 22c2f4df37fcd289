package services.supplyInventory;

import core.BooleanElem;
import core.Element;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import logging.Severity;
import logging.log;

import services.ServiceTask;

import util.PersistentQueue;

/**
 * This service is used to collect SupplyInventory from a set of devices and
 * write it out through the configured writer.
 *
 */
public class Service extends OperationElem {
	/** The logging facility id. */
	private static final String LoggingId = "objectModel.services.supplyInventory";

	// Messages for logging purposes.
	private static final String MsgMethod =
		"SupplyInventory: invoking- ";
	/**
	 * Also used as the prefix of the masked writer data printed by logWriterData.
	 */
	private static final String MsgRunMethod =
		"SupplyInventory: invoking run";
	private static final String MsgSupplyInventoryTask =
		"preparing supply inventory task";

	// Write-only password string undisplayed in log output.
    private static final StringElem PASSWORD = new StringElem("******");

	// the parameters for the service
	private ListElem _parameters;

	/**
	 * The eval method is used for this operation, and it
	 * offers a number of method verbs that can start and
	 * stop the service. The verb is taken from the first
	 * service parameter; unknown verbs return a null element.
	 */
	public Element eval(Element oid, ListElem args)
		throws ObjectStoreException {
		// Get the action associated with the invocation.
		String verb = _parameters.getChild(0).stringValue().toLowerCase();
		// The verb comes from the constructor parameters, not from args, so one instance always
		// performs the same verb; it is lowercased, so "Run" and "run" match alike.
		log.write(LoggingId, Severity.INFORMATION, MsgMethod + verb);
		Element ret = null;
		// Let's do some work.
		if (verb.equals("startup")) {
			// Startup the service.
			ret = startup(oid, args);
		}
		else if (verb.equals("start")) {
			// Start the service.
			ret = start(oid, args);
		}
		else if (verb.equals("stop")) {
			// Stop the service.
			ret = stop(oid, args);
		}
		else if (verb.equals("shutdown")) {
			// shutdown the service.
			ret = stop(oid, args);
		}
		else if (verb.equals("reset")) {
			// reset the queue.
			ret = reset(oid, args);
		}
		else if (verb.equals("persist")) {
			// persist the queue.
			ret = persist(oid, args);
		}
		else if (verb.equals("run")) {
			// Notify the service an event has occurred.
			ret = run(oid, args);
		}
		else {
			// Potentially, there are other verbs that could be supported.
			ret = NullElem.getInstance();
		}
		// Unknown verbs give the null element rather than an error.
		return ret;
	}

	// The implementations for the public verbs:
	private Element startup(Element oid, ListElem args) {
		return start(oid, args);
	}
	private Element start(Element oid, ListElem args) {
		// we are always ready to start
		return BooleanElem.TRUE;
	}
	/**
	 * Stop does nothing here; running tasks are stopped through stopServiceTask on each task.
	 */
	private Element stop(Element oid, ListElem args) {
		return NullElem.getInstance();
	}
	private Element shutdown(Element oid, ListElem args) {
		stop(oid, args);
		return NullElem.getInstance();
	}
	/**
	 * Reset deletes the persistent queue named "SupplyInventory", dropping any queued tasks.
	 */
	private Element reset(Element oid, ListElem args) {
		// Clear the task queue on reset.
		PersistentQueue.delete("SupplyInventory");
		return NullElem.getInstance();
	}
	private Element persist(Element oid, ListElem args) {
		// Nothing to persist.
		return NullElem.getInstance();
	}
	/**
	 * Runs one inventory synchronously and returns feedback built from the task results, or a
	 * clone of RC_APPLICATION_FAILURE.
	 */
	private Element run(Element oid, Element arg) {
		log.write(LoggingId, Severity.INFORMATION, MsgRunMethod);
		Element ret = null;
		try {
			// The first parameter holds the request data.
			Element data = arg.getChild(0);
			// Make sure the writer data is in the request structure,
			// using the configured one if it is missing.
			if (!data.hasChild("writerData")) {
				Element name = new MapElem();
				name.addChild("name",new StringElem("writerData"));
				// Missing writer data is filled in from the Configure "Get" of "writerData", so a
				// request may omit it once it has been configured.
				data.addChild("writerData",ObjectStore.callMethod(oid, "Configure", new ListElem().add("Get").add(name)));
			}
			// Extra stuff that will help to make this easier to follow the logs.
			if (log.isLoggingEnabled(Severity.INFORMATION, LoggingId)) {
				// Logging is only done when INFORMATION is enabled, which avoids cloning and
				// printing the writer data otherwise.
				logWriterData(data);
			}
			// Use the task id from the request if there is one,
			// otherwise get a unique id.
			Element write_oid = null;
			try {
				write_oid = data.getChild("taskId");
			}
			catch (NoSuchElementException nsee) {
				// Without a "taskId" in the request, a fresh unique id names the task and its
				// containers.
				write_oid = ObjectStore.callMethod(oid, "GetUniqueId", new ListElem());
			}
			// Now create a task that we can execute.
			ServiceTask st = new SupplyInventoryTask(oid, write_oid, data);
			ListElem targs = new ListElem().add(new ObjectElem(st));
			// Hand the new task to the service to run.
			log.write(LoggingId, Severity.INFORMATION, MsgSupplyInventoryTask);
			// A false from _runTask means the task was not run, so its results cannot be read.
			if (!ObjectStore.callMethod(oid, "_runTask", targs).booleanValue()) {
				// The task could not be run, so we need to
				// tell the client we cannot run the
				// service right now.
				ret = (Element)services.Service.RC_APPLICATION_FAILURE.clone();
			}
			else {
				// Build the feedback from the task results.
				ret = services.Service.generateServiceFeedback(
						st.getResults());
			}
		} catch (ObjectStoreException ose) {
			log.write(LoggingId, Severity.ERROR, "Problem running supply inventory task.", ose);
			ret = (Element)services.Service.RC_APPLICATION_FAILURE.clone();
		}
		return ret;
	}

	private void logWriterData(Element data) {
		try {
			// Make a copy of the structure so that the password can be anonymized without
			// affecting the original.
			Element out = (Element)data.getChild("writerData").clone();
			// Only the logged clone gets the masked password; the request data keeps the real one.
			out.getChild("writerParams").addChild("userPassword",PASSWORD);
			log.write(LoggingId, Severity.INFORMATION, MsgRunMethod + out.print("\nwriterData"));
		} catch (ObjectStoreException ignored) {
		}
	}

	/**
	 * The service constructor is used to provide a link between
	 * the instance describe in the ObjectStore and the code that
	 * implements its behavior. Since it is just a special form of
	 * an OperationElem, it is common practice for the
	 * values of properties described by its
	 * ObjectMapper to be injected as these parameters.
	 */
	public Service(ListElem parameters) {
		super();
		_parameters = parameters;
	}
}
