package services.devicePolicy;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NumberElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;

import java.util.Enumeration;
import java.util.Vector;

import logging.Severity;
import logging.log;

import services.ServiceProgressPassThrough;
import services.ServiceTask;

import util.ApplyMethod;
import util.Parameter;

// -------------------------------------------------------------------------
/**
* This class is a service task to extract and compare devicePolicy settings.
* Note that the service context is prepended to the ID values when the
* task is started, so each task has a unique ID within the service.  It is
* possible to have several tasks which have the same ID, but which are
* running in different services.  It is therefore necessary to prepend the
* service context to the ID when creating object store objects which are
* task-specific.
*
*/
public class PolicyConformanceTask extends ServiceTask
    {
    //~ Static/instance variables .............................................

    // ..........................................................................
    // CONSTANTS
    // ..........................................................................

    /**
     * Parameter key for the maximum number of printers that a policy
     * conformance task can operate on concurrently.
     *
     * Type: int
     */
    private static final String  MaxConcurrentTasks = "services.policyConformance.maxConcurrentPrinters";

    /**
    * Name of container for holding all the container observer lists
    */
    private static final String  ObserverContainer = "_observers";

    /**
    * This constant specifies the Logging Id string assigned to each of the
    * Log messages written by this task.
    */
    private static final String  LoggingId = "devicePolicy.check";

    /**
    * This constant defines the logging message when the task is being created.
    */
    private static final String  MsgStartPending = "PolicyConformanceTask start pending";

    /**
    * This constant defines the logging message when the task starts executing.
    */
    private static final String  MsgExecuting = "PolicyConformanceTask executing";

    /**
    * This constant defines the message to be logged when execution is being
    * stopped.
    */
    private static final String  MsgStopPending = "PolicyConformanceTask ending execution";

    /**
    * This constant defines the message to be logged when task execution
    * has been stopped.
    */
    private static final String  MsgStopped = "PolicyConformanceTask ended execution";

    /**
     * Unique element to initially hold Policy Conformance data
     */
    private static final Element _INITIAL_STATE = new StringElem("PolicyConformance request queued");
    /**
     * The initial event reports 10 percent complete and a queued status string, shared by every
     * task since the elements are static.
     */
    private static final Element _INITIAL_PERCENTAGE = new NumberElem(new Integer(10));
    private static final Element _INITIAL_EVENT = new MapElem();
    static
        {
        // The static block fills the shared event map once, when the class is loaded.
        _INITIAL_EVENT.addChild("policyConformanceStatusString", _INITIAL_STATE);
        _INITIAL_EVENT.addChild("percentComplete", _INITIAL_PERCENTAGE);
        }

    // ..........................................................................
    // INSTANCE VARIABLES
    // ..........................................................................

    /**
    * Indicates whether or not the execution of the task has been stopped.
    */
    private boolean				 _stopped = false;
    /**
     * Maximum number of concurrent printers.
     */
    private int 				 _maxTasks;

    /**
     * The method to apply to each device.
     */
    private ApplyMethod 		 _applyMethod;

    /**
    * The policy parameters and the devices to check against them
    */
    private Element                _policyConformanceParameters;
    private Element                _deviceIdList;

    /**
     * The name of the ObjectStore container that holds the observed
     * objects of this service's tasks.
     */
    private String               _observedContainer;

    // ----------------------------------------------------------
    /**
     * <p>This method is executed when the ServicesTask enters
     * the active state (Running is true).</p><p>
     *
     * The method must terminate promptly if the private variable
     * _Stopped becomes true.</p>
     */
    public void 	runServiceTask()
        {
        log.write(LoggingId, Severity.INFORMATION, MsgExecuting);
        // add observer list which is needed for the progress passup.  ApplyMethod
        // depends on there being a container with an add method in it.
        String observedPath = _observedContainer + "." + getId();
        // The observer and observed objects are keyed by the task id, so two tasks of this service
        // never share an entry; the service context in the observed container name keeps tasks of
        // different services apart.
        String observerPath = ObserverContainer + "." + getId();

        // The finally block removes both entries and reports stopped or complete to the context
        // even when the apply method throws.
        try
        {
            // Set up progress notifications using a name based on this executing task's id.
            // We need to add one dummy object to the observers, since the ApplyMethod
            // will end up in this task, which will try to procedd through the ProgressPassThrough
            // to the parent tasks, which is bad news.  We don't want that to happen, just to
            // stop when we hit the first real task (by convention).
            ObjectStore.setAttribute(ObserverContainer, getId(), new ServiceProgressPassThrough(_context));
            // The observed entry is an empty ObjectStore object that only carries the observer
            // list; the apply method sends its progress to this path.
            ObjectStore.setAttribute(_observedContainer, getId(), ObjectStore.instantiate("Object", null));
            // The observer must be registered before the apply method starts, or the first
            // progress events would have no listener.
            ObjectStore.callMethod(observedPath, "addObserver", new ListElem().add("progress").add(observerPath));

            // set up id and factory and method for apply method
            StringElem idElem = new StringElem(getId());

            // create a map of the policy information as well
            Element policyInfo = new MapElem();
            // Only these four policy fields are passed as the info map of each device result; the
            // settings themselves travel inside the task method.
            policyInfo.addChild("policyId", _policyConformanceParameters.getChild("policyId"));
            policyInfo.addChild("policyType", _policyConformanceParameters.getChild("policyType"));
            policyInfo.addChild("policyName", _policyConformanceParameters.getChild("policyName"));
            policyInfo.addChild("policyDescription", _policyConformanceParameters.getChild("policyDescription"));

            // Apply the conformance check to each device
            PolicyConformanceTaskMethod policyConformanceTaskMethod = new PolicyConformanceTaskMethod(_policyConformanceParameters);            
            // The apply method runs the conformance method once per device id and reports progress
            // to the observed path built above.
            _applyMethod = new ApplyMethod(idElem, policyConformanceTaskMethod, _deviceIdList, policyInfo, new StringElem(observedPath));

            // At most _maxTasks devices are checked at the same time; the limit comes from the
            // parameter read in the constructor.
            _applyMethod.setConcurrentTaskLimit(_maxTasks);
            // This call blocks until every device has been evaluated or the task is stopped, so
            // the cleanup in finally runs only after the per-device work ends.
            _taskResults = _applyMethod.startSynchronousExecution();

         }
        finally
            {
            // Remove the objects created to observe progress
            ObjectStore.callMethod(observedPath, "removeObserver", new ListElem().add("progress").add(observerPath));
            // Removing the child after removing the observer leaves no observer pointing at a
            // missing object.
            ObjectStore.getObject(_observedContainer).removeChild(getId());
            ObjectStore.getObject(ObserverContainer).removeChild(getId());

            // _stopped is set by stopServiceTask, so a stop during execution is reported as
            // stopped rather than complete.
            if (_stopped)
                {
                ObjectStore.callMethod(_context, "_taskStopped", new ListElem().add(getId()));
                }
            else
                {
                ObjectStore.callMethod(_context, "_taskComplete", new ListElem().add(getId()));
                }
            }

        log.write(LoggingId, Severity.INFORMATION, MsgStopped);
        }

    // ----------------------------------------------------------
    /**
     * This method causes the run method of the ServicesTask to stop
     * execution.  This method should return in a timely fashion.
     */
    public void 	stopServiceTask()
        {
        log.write(LoggingId, Severity.INFORMATION, MsgStopPending);
        // The flag is set before the apply method is stopped so that runServiceTask's finally
        // block reports the task as stopped.
        _stopped = true;

        //stop the Asynchronous task
        try
        {
             // The apply method is stopped by this task's id, the same id passed to it in
             // runServiceTask.
             ApplyMethod.stopTask(getId());
        }
        catch (ObjectStoreException ose)
        {
            // A failure to stop is only logged; _stopped stays true, so the run still ends as
            // stopped.
            log.write(LoggingId, Severity.WARNING, "Problem stopping PolicyConformance task: " + getId());
        }
    }


    // ----------------------------------------------------------
    /**
    * This method builds the parameters required for the policyConformance comparison
    *
    *
    * @param context The ObjectStore context.
    * @param request A map element containing the policyId.
    * @return an element containing; policy to compare
    *
    * @exception ObjectStoreException Thrown if an ObjectStore error occurs
    *            during processing of this request.
    */
   public Element getPolicyParams(Element context,  Element request)
   throws ObjectStoreException
   {
       Element policyParms = new MapElem();
       // A request without policyId throws NoSuchElementException, which is not caught here and
       // aborts the constructor.
       String policyId = request.getChild("policyId").stringValue();;

       Element policyMap = services.Service.getServiceData(context);
       // The policy is looked up by id in the service data; an unknown id throws here.
       Element policy = policyMap.getChild(policyId);

       Element settings = policy.getChild("settings"); 
       // The setting names are listed here so that each device is asked only for the settings this
       // policy holds.
       ListElem settingList = buildSettingNameList(settings);

       policyParms.addChild("policyId", new StringElem(policyId));
       policyParms.addChild("policyType", policy.getChild("policyType"));
       policyParms.addChild("policyName", policy.getChild("policyName"));
       policyParms.addChild("policyDescription", policy.getChild("policyDescription"));
       policyParms.addChild("policySettings", settings);
       policyParms.addChild("settingNames", settingList);               
       
       
       try
       {
           // A policy without a time stamp gets 0, so no cached comparison on a device is treated
           // as older than the policy.
           policyParms.addChild("timeStamp", policy.getChild("timeStamp"));
       }
       catch (NoSuchElementException nseeee)
       {
           policyParms.addChild("timeStamp", new NumberElem(new Long(0L)));
       }
       
       try
       {
           // The cache is used unless the request asks to ignore it; a missing flag means false.
           policyParms.addChild("ignoreCacheData",
               request.getChild("ignoreCacheData"));
       }
       catch (NoSuchElementException nse)
       {
           policyParms.addChild("ignoreCacheData", BooleanElem.FALSE);
       }       
       
       return policyParms;
   }
   
   /**
    * Build the list of device objectIds from the printer selection of the
    * request and the device category of the policy.
    *
    * @param policyParms the request containing the printerSelection
    *               (typeName and typeData)
    * @param devCategory the device category the devices must match
    * @return the list of device objectIds
    */
   private Element getDeviceList(Element policyParms, 
       Element devCategory)
   {
       // build an Element for input to getDeviceIds
       Element selection = policyParms.getChild("printerSelection");
       Element inParm = new MapElem();
       // The policy type is used as the device category, so only devices of that category are
       // selected for "all".
       inParm.addChild("settingType", devCategory);
       inParm.addChild("typeName", selection.getChild("typeName"));
       inParm.addChild("typeData", selection.getChild("typeData"));
       return getDeviceIds(inParm);
    }

    /**
    * Resolve a device selection into a list of device objectIds.
    *
    * Supported selection types are "all" (every device of the given
    * category), "deviceIdList" and "folderList".
    *
    * @param selection an Element containing
    *               settingType: the device category
    *               typeName:    {"all", "deviceIdList", "folderList"}
    *               typeData:    {deviceIdList | folderList}
    * @return the list of device objectIds
    */
    private Element getDeviceIds(Element selection)
    {
       // structure for results
       ListElem idList = new ListElem();

       // An unknown typeName matches none of the branches below and yields an empty list.
       String type = selection.getChild("settingType").stringValue();
       String selectionType = selection.getChild("typeName").stringValue();
       Element selectionData = selection.getChild("typeData");

       // Every device under deviceFactory.devices whose category equals the setting type is
       // selected.
       if (selectionType.equals("all"))
       {
            // search all devices of the device factory
            Element rootObj = ObjectStore.getAttribute("deviceFactory", "devices");
            Enumeration children = rootObj.getChildNames();
            String deviceRoot = "deviceFactory.devices.";
            String deviceName;
            while (children.hasMoreElements())
            {
               // Device ids are built as full ObjectStore paths, "deviceFactory.devices." followed
               // by the child name.
               deviceName = deviceRoot + (String)children.nextElement();
               // return the element which matches the type given
                if (ObjectStore.getObject(deviceName).getChild("category")
                    .stringValue().equals(type))
                {
                    idList.add(deviceName);
                }
            }
       }
       else if (selectionType.equals("deviceIdList"))
       {
           // the ids are taken as given
            Enumeration children = selectionData.getChildren();
            while (children.hasMoreElements())
            {
                idList.add(((Element) children.nextElement()).stringValue());
            }
       }
        else if (selectionType.equals("folderList"))
        {
            // avoid duplicate ids
            Vector existingElements = new Vector();
            Element genericList;
            Element device;
            Enumeration children = selectionData.getChildren();
            while (children.hasMoreElements())
            {
               // get all devices in a folder
                genericList = ObjectStore.callMethod(((Element) children.nextElement()).stringValue(),
                                               "getDevices",
                                               new ListElem());

                Enumeration listChildren = genericList.getChildren();
                while (listChildren.hasMoreElements())
                {
                    // do not add a device which has already been added
                    device = (Element)listChildren.nextElement();
                    if (!existingElements.contains(device.stringValue()))
                    {
                        // add the id to the total list
                        existingElements.addElement(device.stringValue());
                        idList.add(device.stringValue());
                    }
                }
            }
        }
        return idList;
    }

    // ----------------------------------------------------------
    /**
    * This method builds a list of the setting names of the policy.
    *
    * @param settings the policy settings
    * @return ListElem containing the names of the settings
    */
    private ListElem buildSettingNameList(Element settings)
    {
        ListElem settingNameList = new ListElem();
        ElementIterator iterator = settings.iterator();
        String settingName;
        while (iterator.hasNext())
        {
            // The name is read before next() advances the iterator; the values are not needed.
            settingName = iterator.nextName();
            settingNameList.add(settingName);
            iterator.next();
        }
        return settingNameList;
    }


    /**
    * The Task Constructor sets up the policy parameters, the list of
    * devices to check and the observer container of this task.
    *
    * @param context  The ObjectStore context of the parent Service.
    * @param taskIdElem  The Id specified by the parent Service; as
    *               this Id is unique within the parent service, it
    *               can be used to create containers to associate
    *               information with this task.
    * @param policyConformanceParms the request with the policyId and the
    *               printer selection.
    * @exception  ObjectStoreException  Thrown if an ObjectStore error occurs
    *                during this method.
    */
    public PolicyConformanceTask(Element context, Element taskIdElem,
            Element policyConformanceParms)
            throws ObjectStoreException
    {
        super(context, taskIdElem.stringValue());
        // The policy parameters must be built first, since the device selection below uses their
        // policyType.
        _policyConformanceParameters = getPolicyParams(context, policyConformanceParms);

        // Create the device list from the device type and categories
        _deviceIdList = getDeviceList(policyConformanceParms, _policyConformanceParameters.getChild("policyType")); 
        

        
        // Get max concurrent printers
        _maxTasks = Integer.parseInt(Parameter.get(MaxConcurrentTasks,"10"));
        // Name of the container holding the observed objects
        _observedContainer = ObjectStore.getName(_context) +  "._observedIds";
        log.write(LoggingId, Severity.INFORMATION, MsgStartPending);
    }
    }
