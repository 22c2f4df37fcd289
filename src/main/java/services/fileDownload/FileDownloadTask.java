package services.fileDownload;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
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
import util.Variable;

/**
 * The Class FileDownloadTask provides an independent task context for processing a request to GFD a number of devices.
 */
public class FileDownloadTask extends ServiceTask {
	/** The Constant MaxConcurrentTasks. */
	private static final String MaxConcurrentTasks = "services.fileDownload.maxConcurrentPrinters";
	/** The Constant ObserverContainer. */
	private static final String ObserverContainer = "_observers";

	/** The Constant LoggingId. */
	private static final String LoggingId = "services.flash";

	/** The Constant MsgStartPending. */
	private static final String MsgStartPending = "FileDownloadTask start pending";

	/** The Constant MsgExecuting. */
	private static final String MsgExecuting = "FileDownloadTask executing";

	/** The Constant MsgStopPending. */
	private static final String MsgStopPending = "FileDownloadTask ending execution";

	/** The Constant MsgStopped. */
	private static final String MsgStopped = "FileDownloadTask ended execution";

	/** The Constant INITIAL_STATE. */
	private static final Element _INITIAL_STATE = new StringElem("FileDownload request queued");

	/** The Constant INITIAL_PERCENTAGE. */
	private static final Element _INITIAL_PERCENTAGE = new NumberElem(new Integer(10));

	/** The Constant INITIAL_EVENT. */
	private static final Element _INITIAL_EVENT = new MapElem();

	static {
		// The initial event is shared by every task and every device, so it must never be changed
		// after this block; it always reports the queued state at 10 percent.
		_INITIAL_EVENT.addChild("flashStatusString", _INITIAL_STATE);
		_INITIAL_EVENT.addChild("percentComplete", _INITIAL_PERCENTAGE);
	}

	/** The _stopped. */
	private boolean _stopped = false;

	/** The _max tasks. */
	private int _maxTasks;

	/** The _apply method. */
	private ApplyMethod _applyMethod;

	/** The _file download parameters. */
	private Element _fileDownloadParameters;

	/** The _device id list. */
	private Element _deviceIdList;

	/** The _observed container. */
	private String _observedContainer;

	/*
	 * (non-Javadoc)
	 * 
	 * @see services.ServiceTask#runServiceTask()
	 */
	public void runServiceTask() {
		log.write(LoggingId, Severity.INFORMATION, MsgExecuting);
		// stash progress information for this particular task:
		String observedPath = new StringBuffer().append(_observedContainer).append(".").append(getId()).toString();
		// The observer is registered by its store path, so this key must match the attribute set
		// under the observer container below.
		String observerKey = new StringBuffer(ObserverContainer).append(".").append(getId()).toString();
		// Everything set up inside this try is undone in the finally, so a failing start still
		// removes this task's observer and progress entries and reports back to the context.
		try {
			// Set up the temporary observers/ progress store to gather
			// progress information for the flashing task.
			ObjectStore.setAttribute(ObserverContainer, getId(), new ServiceProgressPassThrough(_context));
			// The progress object must exist before the observer is attached to it on the next
			// line.
			ObjectStore.setAttribute(_observedContainer, getId(), ObjectStore.instantiate("Object", null));
			ObjectStore.callMethod(observedPath, "addObserver", new ListElem().add("progress").add(observerKey));
			// Initialize the ApplyMethod method for the flashing task,
			// and start it..
			StringElem taskIdElem = new StringElem(getId());
			Element deviceIdList = _deviceIdList;
			Element context = NullElem.getInstance();
			FileDownloadTaskMethod method = new FileDownloadTaskMethod(_fileDownloadParameters);
			Element observedContainer = new StringElem(observedPath);
			// Progress from each device is written under the observed path, where the pass-through
			// observer forwards it to the service context.
			_applyMethod = new ApplyMethod(taskIdElem, method, deviceIdList, context, observedContainer);
			// At most this many devices are worked on at once; the value comes from the
			// constructor's parameter lookup.
			_applyMethod.setConcurrentTaskLimit(_maxTasks);
			// Every device is shown as queued before execution starts, so devices still waiting
			// for a free slot do not appear idle.
			generateInitialEvent(_deviceIdList);
			// This blocks until every device has finished or the task is stopped.
			_taskResults = _applyMethod.startSynchronousExecution();
		} finally {
			// tear down the temporary observers/ progress store used
			// to gather the flashing progress information.
			ObjectStore.callMethod(observedPath, "removeObserver", new ListElem().add("progress").add(observerKey));
			ObjectStore.getObject(_observedContainer).removeChild(getId());
			ObjectStore.getObject(ObserverContainer).removeChild(getId());
			// A stop request sets this flag, so the context hears about a stopped task rather than
			// a completed one even though execution returned normally.
			if (_stopped) {
				ObjectStore.callMethod(_context, "_taskStopped", new ListElem().add(getId()));
			} else {
				ObjectStore.callMethod(_context, "_taskComplete", new ListElem().add(getId()));
			}
		}
		log.write(LoggingId, Severity.INFORMATION, MsgStopped);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see services.ServiceTask#stopServiceTask()
	 */
	public void stopServiceTask() {
		log.write(LoggingId, Severity.INFORMATION, MsgStopPending);
		// The flag is set before the stop request so that the finally block in the running task
		// reports a stop even if the request below fails.
		_stopped = true;
		try {
			ApplyMethod.stopTask(getId());
		} catch (ObjectStoreException e) {
			log.write(LoggingId, Severity.WARNING, new StringBuffer("Problem stopping FileDownload task: ")
					.append(getId()).toString());
		}
	}

	/**
	 * Gets the device list.
	 * 
	 * @param requestedDevices
	 *            the requested devices
	 * 
	 * @return the device list
	 */
	private Element getDeviceList(Element requestedDevices) {
		ListElem deviceList = new ListElem();
		// Only the names of the parameter map are kept: each name is the store path of a device
		// that receives files, and the file lists are skipped.
		for (ElementIterator iterator = requestedDevices.iterator(); iterator.hasNext();) {
			deviceList.add(iterator.nextName());
			iterator.next();
		}
		return deviceList;
	}

	/**
	 * Generate file download params.
	 * 
	 * @param fileDownloadRequest
	 *            the file download request
	 * 
	 * @return the element
	 */
	private Element generateFileDownloadParams(Element fileDownloadRequest) {
		String typeName = fileDownloadRequest.getChild("typeName").stringValue();
		Element typeData = fileDownloadRequest.getChild("typeData");
		Element fileDownloadParams = null;
		// The request type picks how devices are found; any other type name throws, so the
		// constructor fails and no task is created.
		if ("deviceIdList".equals(typeName)) {
			fileDownloadParams = getSelectedDevices(typeData.getChild("devices"), typeData.getChild("files"));
		} else if ("folderList".equals(typeName)) {
			fileDownloadParams = getFolderDevices(typeData.getChild("folders"), typeData.getChild("files"));
		} else if ("all".equals(typeName)) {
			fileDownloadParams = getAllDevices(typeData.getChild("files"));
		} else {
			throw new ObjectStoreException();
		}
		return fileDownloadParams;
	}

	/**
	 * Gets the selected devices.
	 * 
	 * @param devices
	 *            the devices
	 * @param files
	 *            the files
	 * 
	 * @return the selected devices
	 */
	private Element getSelectedDevices(Element devices, Element files) {
		MapElem fileDownloadParams = new MapElem();
		// A device that cannot be prepared is logged and left out, so the other devices in the
		// request still receive their files.
		for (ElementIterator iterator = devices.iterator(); iterator.hasNext();) {
			String param = iterator.next().stringValue();
			try {
				// differentiate between types of devices
				manipulateTargetDirectories(param, fileDownloadParams, files);
			} catch (ObjectStoreException ex) {
				log.write(LoggingId, Severity.ERROR, new StringBuffer(
						"Problem in FileDownloadTask.getSelectedDevices for device: ").append(param).toString());
			}
		}
		return fileDownloadParams;
	}

	/**
	 * Gets the all devices.
	 * 
	 * @param files
	 *            the files
	 * 
	 * @return the all devices
	 */
	private Element getAllDevices(Element files) {
		MapElem fileDownloadParams = new MapElem();
		String param = null;
		for (ElementIterator iterator = ObjectStore.getElement("globals.deviceFactory.devices").iterator(); iterator
				.hasNext();) {
			// Entries under the device factory are named relative to it, so the path is rebuilt to
			// match the form used by the other selection types.
			param = new StringBuffer("deviceFactory.devices.").append(iterator.nextName()).toString();
			iterator.next();
			try {
				// differentiate between types of devices
				manipulateTargetDirectories(param, fileDownloadParams, files);
			} catch (ObjectStoreException ex) {
				log.write(LoggingId, Severity.ERROR, new StringBuffer(
						"Problem in FileDownloadTask.getAllDevices for device: ").append(param).toString());
			}
		}
		return fileDownloadParams;
	}

	/**
	 * Gets the folder devices.
	 * 
	 * @param folders
	 *            the folders
	 * @param files
	 *            the files
	 * 
	 * @return the folder devices
	 */
	private Element getFolderDevices(Element folders, Element files) {
		MapElem fileDownloadParams = new MapElem();
		String param;
		for (ElementIterator iterator = folders.iterator(); iterator.hasNext();) {
			// Each folder supplies its own device list; a device found in several folders is
			// prepared again, and the list check further down keeps its files from being added
			// twice.
			ElementIterator iter = ObjectStore.callMethod(iterator.next().stringValue(), "getDevices",
					new ListElem()).iterator();
			while (iter.hasNext()) {
				param = iter.next().stringValue();
				try {
					// differentiate between types of devices
					manipulateTargetDirectories(param, fileDownloadParams, files);
				} catch (ObjectStoreException ex) {
					log.write(LoggingId, Severity.ERROR, new StringBuffer(
							"Problem in FileDownloadTask.getFolderDevices for device: ").append(param).toString());
				}
			}
		}
		return fileDownloadParams;
	}

	/**
	 * Gets the primary device.
	 * 
	 * @param param
	 *            the param
	 * 
	 * @return the primary device
	 */
	private String getPrimaryDevice(Element param) {
		// The primary device is where the files need to be written.
		return ObjectStore.getName(param.getChild("_printServerWeAreTalkingThrough"));
	}

	/**
	 * Generate a fake initial flash progress event, so that every requested
	 * device shows the queued state as soon as the job is started.
	 * 
	 * @param deviceIdList
	 *            the device id list
	 */
	private void generateInitialEvent(Element deviceIdList) {
		for (ElementIterator iterator = deviceIdList.iterator(); iterator.hasNext();) {
			try {
				// The status update only predicts progress, so a device it cannot reach is skipped
				// instead of stopping the task.
				ObjectStore.callRule("UpdateGFDStatus",
						new ListElem().add(iterator.next()).add(_INITIAL_EVENT));
			} catch (ObjectStoreException ex) {
				// ignore this failure (since this is a predictive operation)
			}
		}
	}

	/**
	 * Gets the directory.
	 * 
	 * @param param
	 *            the param
	 * @param key
	 *            the key that maps to a directory on the pfs
	 * 
	 * @return the directory
	 */
	private String getDirectory(Element param, String key) {
		Element connection = param.getChild("_connectionToRemoteDestination");
		return connection.getChild(key).stringValue();
	}

	/**
	 * Handle the Case of a Print Server
	 * 
	 * @param param
	 *            the parameters -- the device we are interested in
	 * 
	 * @return the directory location of the default connection
	 */
	private String manipulatePrintServerDevice(Element param) {
		// The print server names its own default connection, and that name is the key of the
		// directory within its connection map.
		return getDirectory(param, param.getChild("_defaultGFDConnection").stringValue());
	}

	/**
	 * Handle the case of a printer
	 * 
	 * @param param
	 *            the parameters -- the device we are interested in
	 * 
	 * @return a map with the ObjectStore path to the primary device (print
	 *         server) and the remote directory
	 */
	private Element manipulatePrinterDevice(Element param) {
		Element printerParams = new MapElem();
		// First, we need to get the primary device
		String primaryDeviceString = getPrimaryDevice(param);
		// Currently we need the name only
		String deviceName = primaryDeviceString.substring(primaryDeviceString.lastIndexOf('.') + 1);
		// Next, we need to get the connection string from the printer
		Element connectedDevice = param.getChild("connectedDevices").getChild(deviceName);
		String connectionMaskString = connectedDevice.getChild("connectedToPrintServerVia").stringValue();
		// Now that we have the connection, look up its directory on the
		// primary device.
		String baseDir = getDirectory(param.getChild("_printServerWeAreTalkingThrough"), connectionMaskString);
		// Store Primary device
		printerParams.addChild("primaryDevice", new StringElem(primaryDeviceString));
		// Lastly, we store the remote directory.
		printerParams.addChild("remoteDirectory", new StringElem(baseDir));
		return printerParams;
	}

	/**
	 * Handle the directory preparation tasks for a device.
	 * 
	 * @param deviceLocation
	 *            Where this device is located in the objectStore
	 * @param paramsList
	 *            An elementList to which we put parameter information from this
	 *            device
	 * @param files
	 *            Files destined for this device
	 */
	private void manipulateTargetDirectories(String deviceLocation, Element paramsList, Element files) {
		// Each device gets its own copy of the file list, so locations set for one device never
		// leak into another's entries.
		Element targetListCopy = (Element) files.clone();
		String remoteDirectory = null;
		// If this device is a printer, we need to find the device it
		// directly connects to, and the directory of that connection.
		Element param = ObjectStore.getObject(deviceLocation);
		// Get the category so we know what it is.
		String cat = param.getChild("category").stringValue();
		// Handle the case where this device is a printer connected through a
		// print server.
		if ("Printer".equals(cat)) {
			Element printerInfo = manipulatePrinterDevice(param);
			// Files for a printer are queued under its print server, since that is the device the
			// files are actually written to.
			deviceLocation = printerInfo.getChild("primaryDevice").stringValue();
			remoteDirectory = printerInfo.getChild("remoteDirectory").stringValue();
			// Handle the case of a Print Server
		} else if ("PrintServer".equals(cat)) {
			remoteDirectory = manipulatePrintServerDevice(param);
		}
		// Prepare any file target directories required
		ElementIterator iter = targetListCopy.iterator();
		while (iter.hasNext()) {
			MapElem fileDownloadFile = (MapElem) iter.next();
			String filename = fileDownloadFile.getChild("name").stringValue();
			// Check to see if we are dealing with a UCF file.
			if ("UCF".equals(filename.substring(filename.lastIndexOf('.') + 1).toUpperCase())) {
				fileDownloadFile.addChild("location", new StringElem("/dev/config"));
			} else {
				// Append the location to this component of the targetList.
				// If the device is a printer, this is it's legal directory
				// on the remote filesystem.
				// If the device is a PrintServer, this is the default path
				// we wish to write to.
				if ("Printer".equals(cat)) {
					fileDownloadFile.addChild("location", new StringElem(remoteDirectory));
				} else if ("PrintServer".equals(cat)) {
					// Use the default directory only if it is not already set
					if (!fileDownloadFile.hasChild("location")) {
						fileDownloadFile.addChild("location", new StringElem(remoteDirectory));
					}
				}
			}

			// Add the file to our paramsList
			try {
				// Several printers can share one print server, so their files merge into one list
				// under that server; the list helper keeps each entry at most once.
				Variable.addUniquelyToList((ListElem) paramsList.getChild(deviceLocation), fileDownloadFile);
			} catch (NoSuchElementException ex) {
				// The child doesn't exist, so create it
				paramsList.addChild(deviceLocation, new ListElem().add(fileDownloadFile));
			}
		}
	}

	/**
	 * Instantiates a new file download task.
	 * 
	 * @param context
	 *            the context of the service this task is attached to
	 * @param taskId
	 *            the id of this task
	 * @param fileDownloadRequest
	 *            the printer selection of the file download request
	 * 
	 * @throws ObjectStoreException
	 *             the object store exception
	 */
	public FileDownloadTask(Element context, Element taskId, Element fileDownloadRequest) throws ObjectStoreException {
		super(context, taskId.stringValue());
		// The parameters must be built first, because the device list is made from their names.
		_fileDownloadParameters = generateFileDownloadParams(fileDownloadRequest);
		// Get a list of all of the device names
		_deviceIdList = getDeviceList(_fileDownloadParameters);
		// set the max number of devices to be processed at any one time
		String maxPrinters = Parameter.get(MaxConcurrentTasks, "10");
		// A setting that is not an integer makes this throw and the task is not created.
		_maxTasks = Integer.parseInt(maxPrinters);
		_observedContainer = new StringBuffer().append(ObjectStore.getName(_context)).append("._observedIds")
				.toString();
		log.write(LoggingId, Severity.INFORMATION, MsgStartPending);
	}
}
