/*
 * Runs one flash request as a service task. The constructor turns the child names of the request
 * parameters into a device id list. runServiceTask first registers a progress observer and an
 * observed object, both keyed by the task id, and posts a queued status for every device. It then
 * applies a FlashTaskMethod to those devices through ApplyMethod, with a configured concurrency
 * limit. A finally block removes both registrations and tells the context whether the task stopped
 * or completed. stopServiceTask sets the flag that decides that report and asks ApplyMethod to
 * stop the task.
 */
package services.flash;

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

public class FlashTask extends ServiceTask
{

  //=======================================================================
  // $Section constants
  //=======================================================================

  private static final String MaxConcurrentTasks = "services.flash.maxConcurrentPrinters";
  /**
   * Store container where each running task's progress observer lives, at _observers.<task id>.
   */
  private static final String ObserverContainer = "_observers";
  private static final String LoggingId = "services.flash";
  private static final String MsgStartPending = "FlashTask start pending";
  private static final String MsgExecuting = "FlashTask executing";
  private static final String MsgStopPending = "FlashTask ending execution";
  private static final String MsgStopped = "FlashTask ended execution";
  /**
   * Set by stopServiceTask and read in runServiceTask's finally block to choose between
   * _taskStopped and _taskComplete.
   */
  private boolean _stopped = false;
  private int _maxTasks;
  private ApplyMethod _applyMethod;
  private Element _flashParameters;
  /**
   * Device ids built from the child names of the request parameters; the same list drives
   * ApplyMethod and receives the initial status events.
   */
  private Element _deviceIdList;
  /**
   * Path of the per-context container <context name>._observedIds, which holds one observed object
   * per running task.
   */
  private String _observedContainer;


  //=======================================================================
  // $Section initialization function
  //=======================================================================

  private static final Element _INITIAL_STATE      = new StringElem("Flash request queued");
  /**
   * Shared by every initial event: a queued status at 10 percent complete.
   */
  private static final Element _INITIAL_PERCENTAGE = new NumberElem(new Integer(10));
  private static final Element _INITIAL_EVENT      = new MapElem();

  static {
    _INITIAL_EVENT.addChild("flashStatusString", _INITIAL_STATE);
    _INITIAL_EVENT.addChild("percentComplete", _INITIAL_PERCENTAGE);
  }

  //=======================================================================
  // $Section task function
  //=======================================================================

  public void runServiceTask()
  {
        log.write(LoggingId, Severity.INFORMATION, MsgExecuting);
        // Example: a context named flashSvc and task id 42 give observedPath
        // flashSvc._observedIds.42 and observerPath _observers.42.
        String observedPath = new StringBuffer().append(_observedContainer).append(".").append(getId()).toString();
        String observerPath = new StringBuffer(ObserverContainer).append(".").append(getId()).toString();

        // The observer and the observed object must both exist before addObserver joins them under
        // the progress topic, and all of this is in place before ApplyMethod is given the observed
        // path.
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
                FlashTaskMethod method = new FlashTaskMethod(_flashParameters);
                _applyMethod = new ApplyMethod(methodList,
                                    method,
                                    _deviceIdList,
                                    continueIfTaskFails,
                                    new StringElem(observedPath));

                // Apply the limit on concurrent print tasks
                _applyMethod.setConcurrentTaskLimit(_maxTasks);

                // Posted before execution starts, so every device carries the queued status before
                // any per-device work begins.
                generateInitialEvent(_deviceIdList);

                // Stores what the ApplyMethod run returns as the task results, which the caller
                // later reads through getResults.
                _taskResults = _applyMethod.startSynchronousExecution();
        } finally {
                // Runs even if setup or execution throws. It unlinks the observer first, then
                // deletes the observed object and the observer, freeing the entries keyed by this
                // task id.
                ObjectStore.callMethod(observedPath,
                             "removeObserver",
                             new ListElem().add("progress").add(observerPath));
                // Cleanup the observed element
                ObjectStore.getObject(_observedContainer).removeChild(getId());
                // Cleanup the observer
                ObjectStore.getObject(ObserverContainer).removeChild(getId());

                // The context gets one of two calls, chosen by whether stopServiceTask set the
                // flag during the run.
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
        // The flag is set before stopTask, so the run's finally block reports a stop even if
        // stopTask throws and only a warning is logged.
        _stopped = true;
        try {
      ApplyMethod.stopTask(getId());
    } catch (ObjectStoreException x) {
        log.write(LoggingId, Severity.WARNING, new StringBuffer("Problem stopping Flash task: ").append(getId()).toString());
    }
  }

  /**
   * Collects the names, not the values, of the settings' children. nextName reads the current
   * child's name and next then advances, so a child whose name lookup throws is skipped but
   * iteration still moves on. Example: settings {dev1: ..., dev2: ...} give [dev1, dev2].
   */
  private Element getDeviceList(Element settings)
  {
        ListElem deviceList = new ListElem();

        ElementIterator i = settings.iterator();
        while (i.hasNext()) {
                try {
                        deviceList.add(i.nextName());
                } catch (NoSuchElementException x) {
                // ignore
                }
                i.next();
        }
        return deviceList;
  }

  /**
   * Calls the UpdateFlashStatus rule once per device id with arguments [device id,
   * _INITIAL_EVENT]. An ObjectStoreException for one device does not stop the events for the rest.
   */
  private void generateInitialEvent(Element settings)
  {

        ElementIterator i = settings.iterator();
        while (i.hasNext()) {
                try {
                ObjectStore.callRule("UpdateFlashStatus", (new ListElem()).add(i.next()).add(_INITIAL_EVENT));
                // Ignore problems posting events
                } catch (ObjectStoreException x) {}
        }
  }

  //=======================================================================
  // $Section - constructor - $NoSection
  //=======================================================================

    public FlashTask(Element ctx,
                       Element taskId,
                       Element parms)
    throws ObjectStoreException
    {
        super(ctx, taskId.stringValue());
        _flashParameters = parms;
        _deviceIdList = getDeviceList(parms);
        // Integer.parseInt throws NumberFormatException if the configured value is not a whole
        // number, which makes construction fail.
        _maxTasks = Integer.parseInt(Parameter.get(MaxConcurrentTasks, "10"));
        // Add a container to hold the observed tasks.
        _observedContainer = new StringBuffer()
                   .append(ObjectStore.getName(_context))
               .append("._observedIds")
               .toString();
        log.write(LoggingId, Severity.INFORMATION, MsgStartPending);
    }


}
