package services.devicePolicy;

import core.Element;
import core.ListElem;
import core.ObjectStore;
import core.ObjectStoreException;

import logging.Severity;
import logging.log;

import services.ServiceProgressPassThrough;
import services.ServiceTask;

// -------------------------------------------------------------------------
/**
 * Class representing an individual device settings task to be executed by the
 * Device Policy Service.
 *
 *
 */
public class PolicyTask extends ServiceTask
    {
    //~ Static/instance variables .............................................

    // ..........................................................................
    // CONSTANTS
    // ..........................................................................

    /**
    * Name of container for holding all the container observer lists
    */
    private static final String  ObserverContainer = "_observers";

    /**
    * This constant specifies the Logging Id string assigned to each of the
    * Log messages written by this task.
    */
    private static final String  LoggingId = "services.devicePolicy";

    /**
    * This constant defines the logging message when the task is being created.
    */
    private static final String  MsgStartPending = "PolicyTaskTask start pending";

    /**
    * This constant defines the logging message when the task starts executing.
    */
    private static final String  MsgExecuting = "PolicyTaskTask executing";

    /**
    * This constant defines the message to be logged when execution is being
    * stopped.
    */
    private static final String  MsgStopPending = "PolicyTaskTask ending execution";

    /**
    * This constant defines the message to be logged when task execution
    * has been stopped.
    */
    private static final String  MsgStopped = "PolicyTaskTask ended execution";

    /**
    * This constant defines the logging message when a task progress notification
    * is issued.
    */
    private static final String  MsgProgress = "PolicyTaskTask progress notification";


    // ..........................................................................
    // INSTANCE VARIABLES
    // ..........................................................................

    /**
    * Indicates whether or not the execution of the task has been stopped.
    */
    private boolean				 _stopped = false;

    /**
    * List of parameters setup the device
    */
    private ListElem			 _policyParms;

    /**
     * The userData map passed in from the handler
     */
    private Element _userData;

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
        // add observer list which is needed for the progress passup.
        String observedPath = _observedContainer + "." + getId();
        // The observer and observed entries use this task's id, which is unique within the
        // service.
        String observerPath = ObserverContainer + "." + getId();

        // The finally block always removes both entries and reports the task as stopped or
        // complete to the context.
        try
            {
            // Set up progress notifications using a name based on this
            // executing task's id.  We need to add one dummy object to
            // the observers, since the ApplyMethod will end up in this
            // task, which will try to procedd through the
            // ProgressPassThrough to the parent tasks, which is bad
            // news.  We don't want that to happen, just to stop when we
            // hit the first real task (by convention).
            ObjectStore.setAttribute(ObserverContainer, getId(), new ServiceProgressPassThrough(_context));
            // The observed entry is an empty object that only carries the observer list for
            // progress events.
            ObjectStore.setAttribute(_observedContainer, getId(),
                ObjectStore.instantiate("Object", null));
            // The observer is registered before SetSetting is called so that its progress events
            // reach the service.
            ObjectStore.callMethod(observedPath, "addObserver",
                new ListElem().add("progress").add(observerPath));

            /*
                Apply the policy settings through the settingManager
            */
            _taskResults = ObjectStore.callMethod("settingManager",
                "SetSetting", this._policyParms);

            }
        catch (ObjectStoreException ose)
        {
            // Any ObjectStore error becomes a copy of the application failure code, so the shared
            // constant is not modified.
            _taskResults = (Element) services.Service.RC_APPLICATION_FAILURE.clone();
        }
        finally
            {
            // Remove the objects created to observe progress
            ObjectStore.callMethod(observedPath, "removeObserver",
                new ListElem().add("progress").add(observerPath));
            ObjectStore.getObject(_observedContainer).removeChild(getId());
            ObjectStore.getObject(ObserverContainer).removeChild(getId());

            // _stopped is set by stopServiceTask, which decides whether stopped or complete is
            // reported.
            if (_stopped)
                {
                ObjectStore.callMethod(_context, "_taskStopped",
                    new ListElem().add(getId()));
                }
            else
                {
                ObjectStore.callMethod(_context, "_taskComplete",
                    new ListElem().add(getId()));
                }
            }

        log.write(LoggingId, Severity.INFORMATION, MsgStopped);
        }

    // ----------------------------------------------------------
    /**
     * This method causes the run method of the ServicesTask to stop
     * execution.  This method should return in a timely fashion.
     */
    public void stopServiceTask()
        {
        log.write(LoggingId, Severity.INFORMATION, MsgStopPending);
        // The flag is set before the stop request so the run reports the task as stopped.
        _stopped = true;
        // The settingManager is asked to stop the SetSetting running under this task's id.
        ObjectStore.callMethod("settingManager", "_stopSetSetting", (new ListElem()).add(this.getId()));
        }

    // ----------------------------------------------------------
    /**
     * Gets the userData map for this task.
     */
    public Element getUserData()
        {
        return _userData;
        }

    // ----------------------------------------------------------
    /**
    * The Task Constructor stores the user data and the policy parameters
    * and sets up the name of the observer container of this task.
    *
    * @param context  The ObjectStore context of the parent Service.
    * @param taskIdElem  The Id specified by the parent Service; as
    *               this Id is unique within the parent service, it
    *               can be used to create containers to associate
    *               information with this task.
    * @param userData  The userData map passed in from the handler.
    * @param parms  The parameters passed to the settingManager.
    */
    public PolicyTask(Element context, Element taskIdElem, Element userData, ListElem parms)
    {
        super(context, taskIdElem.stringValue());
        _userData = userData;
        _policyParms = parms;

        // Name of the container holding the observed objects
        _observedContainer = ObjectStore.getName(_context) +  "._observedIds";
        log.write(LoggingId, Severity.INFORMATION, MsgStartPending);
        }
    }
