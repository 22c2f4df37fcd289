/*
 * Runs job-accounting-from-disk collection as a service task over printers chosen when the task is
 * built. The constructor reads the writer settings and a printer selection from the config. It
 * fixes the device list from one of three selection types: all devices, a list of folders, or an
 * explicit id list. The first two keep only devices in the Printer category that pass
 * verifyCapability. runServiceTask registers a progress observer and an observed object under the
 * task id and applies a JobAccountingFromDiskTaskMethod to the devices through ApplyMethod. Its
 * finally block removes both registrations and reports stopped or complete to the context.
 */
package services.jobAccountingFromDisk;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;

import java.util.Hashtable;

import logging.Severity;
import logging.log;

import services.ServiceProgressPassThrough;
import services.ServiceTask;

import util.ApplyMethod;
import util.Parameter;

public class JobAccountingFromDiskTask extends ServiceTask
{

  //=======================================================================
  // $Section constants
  //=======================================================================
  private static final String DatabaseWriter = "_JobAccountingFromDiskWriteDataToDb";
  /**
   * Parameter key for the concurrency limit, read once in the constructor with default 1, so
   * devices are processed one at a time unless a higher value is configured.
   */
  private static final String MaxConcurrentTasks = "services.jobAccountingFromDisk.maxConcurrentPrinters";
  private static final String ObserverContainer = "_observers";
  private static final String LoggingId = "objectModel.services.jobAccountingFromDisk";
  private static final String MsgStartPending = "JobAccountingFromDiskTask start pending";
  private static final String MsgExecuting = "JobAccountingFromDiskTask executing";
  private static final String MsgStopPending = "JobAccountingFromDiskTask ending execution";
  private static final String MsgStopped = "JobAccountingFromDiskTask ended execution";
  private boolean _stopped = false;

  //=======================================================================
  // $Section variables
  //=======================================================================

  private int _maxTasks;
  private ApplyMethod _applyMethod;
  /**
   * Built as <context name>._observedIds; each run adds, and later removes, its own child named by
   * the task id.
   */
  private String _observedContainer;
  private String _writerName;
  private Element _writerParm;
  /**
   * Fixed in the constructor: paths from getAllDevices or getFolderDevices, or the given typeData
   * as it stands.
   */
  private Element _deviceIdList;

  //=======================================================================
  // $Section task function
  //=======================================================================

  public void runServiceTask()
  {
        log.write(LoggingId, Severity.INFORMATION, MsgExecuting);
        // Example: a context named jobAcct and task id 7 give observedPath jobAcct._observedIds.7
        // and observerPath _observers.7.
        String observedPath = new StringBuffer().append(_observedContainer).append(".").append(getId()).toString();
        String observerPath = new StringBuffer(ObserverContainer).append(".").append(getId()).toString();

        // Both registrations must exist before addObserver joins them under progress, and that
        // link is made before ApplyMethod receives the observed path.
        try {
          // Add the service progress event observer
          ObjectStore.setAttribute(ObserverContainer,
                                 getId(),
                                 new ServiceProgressPassThrough(_context));

          // Add the observed task.  This container must be removed
          // as part of cleanup.
          ObjectStore.setAttribute(_observedContainer,
                                 getId(),
                                 ObjectStore.instantiate("Object", null));
          // Add the observer to the observed task
          ObjectStore.callMethod(observedPath,
                             "addObserver",
                             new ListElem().add("progress").add(observerPath));

          // Setup the method
          // The method list also gets added as an argument so the subsequent parameters
          // are properly offset by one.
          Element methodList = new StringElem(getId());
          Element continueIfTaskFails = NullElem.getInstance();

          // The method receives the writer name after alias mapping, the writer parameters, and
          // the same method list element that ApplyMethod gets.
          JobAccountingFromDiskTaskMethod method = new JobAccountingFromDiskTaskMethod(_writerName, _writerParm, methodList);

          _applyMethod = new ApplyMethod(methodList,
                                           method,
                                         _deviceIdList,
                                         continueIfTaskFails,
                                         new StringElem(observedPath));

          // Apply the limit on concurrent tasks
          _applyMethod.setConcurrentTaskLimit(_maxTasks);

          _taskResults = _applyMethod.startSynchronousExecution();
    } finally {
          // Runs even if setup or execution throws. It unlinks first, then deletes the observed
          // object and the observer for this task id, then reports to the context.
          ObjectStore.callMethod(observedPath,
                             "removeObserver",
                             new ListElem().add("progress").add(observerPath));
                // Cleanup the observed element
                ObjectStore.getObject(_observedContainer).removeChild(getId());
                // Cleanup the observer
                ObjectStore.getObject(ObserverContainer).removeChild(getId());

                if (_stopped) {
                        ObjectStore.callMethod(_context, "_taskStopped", new ListElem().add(getId()));
                } else {
                        ObjectStore.callMethod(_context, "_taskComplete", new ListElem().add(getId()));
                }
        }

        log.write(LoggingId, Severity.INFORMATION, MsgStopped);
  }

  public void stopServiceTask()
  {
    log.write(LoggingId, Severity.INFORMATION, MsgStopPending);
    // Set before stopTask, so runServiceTask's finally block reports _taskStopped even if stopTask
    // throws and only a warning is logged.
    _stopped = true;
    try {
      ApplyMethod.stopTask(getId());
    } catch (ObjectStoreException x) {
        log.write(LoggingId, Severity.WARNING, new StringBuffer("Problem stopping JobAccountingFromDisk task: ").append(getId()).toString());
    }
  }

  /**
   * Walks every entry of globals.deviceFactory.devices. nextName is read before next advances the
   * iterator, so each id matches the device being examined. Example: an entry p1 in the Printer
   * category that passes verifyCapability adds deviceFactory.devices.p1.
   */
  private Element getAllDevices()
  {
    ListElem deviceIds = new ListElem();
    Element devices = ObjectStore.getElement("globals.deviceFactory.devices");
    ElementIterator iterator = devices.iterator();
    while (iterator.hasNext()) {
      String id = new StringBuffer("deviceFactory.devices.")
                    .append(iterator.nextName())
                    .toString();
      Element device = iterator.next();
      Element category = device.getChild("category");
      if (category.stringValue().equals("Printer")) {
        if (verifyCapability(device)) {
          deviceIds.add(id);
        }
      }
    }
    return deviceIds;
  }

  /**
   * Each folder's string value is the path on which getDevices is called. The Hashtable keeps only
   * the first appearance of a device, so folders A [d1, d2] and B [d2, d3] give [d1, d2, d3]. A
   * device whose lookup throws is logged and skipped, and the scan continues.
   */
  private Element getFolderDevices(Element folderList)
  {
    Hashtable deviceHash = new Hashtable();
    ListElem deviceIds = new ListElem();
    ElementIterator folderIterator = folderList.iterator();
    while (folderIterator.hasNext()) {
      Element folder = folderIterator.next();
      Element deviceNames = ObjectStore.callMethod(folder.stringValue(), "getDevices", new ListElem());
      ElementIterator deviceIterator = deviceNames.iterator();
      while (deviceIterator.hasNext()) {
        String deviceName = deviceIterator.next().stringValue();
        // Might not be any configuration for this deviceObject if it
        // is part of another category.
        try {
          Element device = ObjectStore.getObject(deviceName);
          if (device.getChild("category").stringValue().equals("Printer")) {
            if (verifyCapability(device)) {
              if (!deviceHash.containsKey(deviceName)) {
                deviceHash.put(deviceName, NullElem.getInstance());
                deviceIds.add(deviceName);
              }
            }
          }
        } catch (ObjectStoreException x) {
                log.write(LoggingId, Severity.ERROR, new StringBuffer("Problem starting job accounting from disk for device: ").append(deviceName).toString());;
        }
      }
    }
    return deviceIds;
  }

  /**
   * Returns true only if capabilities.storageManagement.Disk.jobAccounting and
   * configuration.options.name.Disk can all be reached. Their values are not inspected, and any
   * ObjectStoreException along the way gives false.
   */
  public static boolean verifyCapability(Element device)
  {
    try {
      Element capabilities = device.getChild("capabilities");
      Element storageManagement = capabilities.getChild("storageManagement");
      Element options = storageManagement.getChild("Disk");
      options.getChild("jobAccounting");
      Element configuration = device.getChild("configuration");
      Element configurationOptions = configuration.getChild("options");
      Element name = configurationOptions.getChild("name");
      name.getChild("Disk");
      return true;
    } catch (ObjectStoreException x) {
      return false;
    }
  }

  //=======================================================================
  // $Section - constructor - $NoSection
  //=======================================================================

  public JobAccountingFromDiskTask(Element ctx,
                                 Element taskId,
                               Element config)
    throws ObjectStoreException
    {
        super(ctx, taskId.stringValue());
    Element writerData = config.getChild("writerData");
    Element printerSelection = config.getChild("printerSelection");
    String type = printerSelection.getChild("typeName").stringValue();
    Element typeData = (Element)printerSelection.getChild("typeData").clone();
    _writerName = writerData.getChild("writerName").stringValue();
    _writerParm = (Element)writerData.getChild("writerParams").clone();
        // A non-numeric configured value makes parseInt throw NumberFormatException, which fails
        // construction.
        _maxTasks = Integer.parseInt(Parameter.get(MaxConcurrentTasks, "1"));
        // Add a container to hold the observed tasks.
        _observedContainer = new StringBuffer()
                   .append(ObjectStore.getName(_context))
               .append("._observedIds")
               .toString();

        // Map the database writer alias to the actual writer
        if (_writerName.equals("_DatabaseWriter")) {
          // The config may name the alias _DatabaseWriter; the task method is given this store
          // name instead.
          _writerName = DatabaseWriter;
        }


    // The selection type is matched exactly, with case. For deviceIdList the ids are used as
    // given, without the Printer or capability checks, and any other type throws, so no task is
    // built without a device list.
    if (type.equals("all")) {
      _deviceIdList = getAllDevices();
    } else if (type.equals("folderList")) {
      _deviceIdList = getFolderDevices(typeData);
    } else if (type.equals("deviceIdList")) {
      _deviceIdList = typeData;
    } else {
      throw new ObjectStoreException();
    }


        log.write(LoggingId, Severity.INFORMATION, MsgStartPending);
    }
}
