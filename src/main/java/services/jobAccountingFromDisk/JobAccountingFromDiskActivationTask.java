/*
 * Runs a JobAccountingFromDiskActivationTaskMethod over a set of devices as a service task. The
 * device ids are the child names of the map given to the constructor, and the whole map is also
 * passed to the method. ApplyMethod applies the method with a concurrency limit read at run time.
 * No progress observer or observed object is registered for this run. When the run ends, normally
 * or by exception, the context is told that the task stopped or completed, according to the
 * _stopped flag.
 */
package services.jobAccountingFromDisk;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;

import java.util.Enumeration;

import logging.Severity;
import logging.log;

import services.ServiceTask;

import util.ApplyMethod;
import util.Parameter;

public class JobAccountingFromDiskActivationTask extends ServiceTask
{

  //=======================================================================
  // $Section constants
  //=======================================================================

  private static final String MaxConcurrentTasks = "services.jobAccountingFromDisk.maxChangeState";
  private static final String LoggingId = "objectModel.services.jobAccountingFromDisk";
  private static final String MsgStartPending = "JobAccountingFromDiskActivationTask start pending";
  private static final String MsgExecuting = "JobAccountingFromDiskActivationTask executing";
  private static final String MsgStopPending = "JobAccountingFromDiskActivationTask ending execution";
  private static final String MsgStopped = "JobAccountingFromDiskActivationTask ended execution";
  /**
   * Set only by stopServiceTask; it decides which completion method the context receives.
   */
  private boolean _stopped = false;

  //=======================================================================
  // $Section variables
  //=======================================================================

  private MapElem _deviceIdMap;

  //=======================================================================
  // $Section task function
  //=======================================================================

  public void runServiceTask()
  {
        log.write(LoggingId, Severity.INFORMATION, MsgExecuting);

        try {

                // Setup the method
                // The method list also gets added as an argument so the subsequent parameters
                // are properly offset by one.

                Element methodList = new StringElem(getId());
                Element continueIfTaskFails = NullElem.getInstance();
                ListElem deviceIds = new ListElem();
                // Example: a map with children d1 and d2 gives deviceIds [d1, d2], in the map's
                // enumeration order.
                Enumeration e = _deviceIdMap.getChildNames();
                while (e.hasMoreElements()) {
                  deviceIds.add(e.nextElement());
                }

                JobAccountingFromDiskActivationTaskMethod method = new JobAccountingFromDiskActivationTaskMethod(_deviceIdMap);
                ApplyMethod applyMethod = new ApplyMethod(methodList,
                                                        method,
                                                        deviceIds,
                                                        continueIfTaskFails);
                // The limit is read on every run, so a changed parameter applies to the next run.
                // A non-numeric value throws NumberFormatException before execution, and the
                // finally block still reports to the context.
                applyMethod.setConcurrentTaskLimit(Integer.parseInt(Parameter.get(MaxConcurrentTasks, "5")));

                _taskResults = applyMethod.startSynchronousExecution();
    } finally {

                // Runs even when setup or execution throws, so the context hears that the run has
                // ended.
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
    // This does not interrupt the ApplyMethod run; the flag only affects the report made when the
    // run ends.
    _stopped = true;
  }

  //=======================================================================
  // $Section - constructor - $NoSection
  //=======================================================================

    public JobAccountingFromDiskActivationTask(Element ctx,
                                         MapElem devIdMap,
                                         Element taskId)
    throws ObjectStoreException
    {
        super(ctx, taskId.stringValue());
        _deviceIdMap = devIdMap;
        log.write(LoggingId, Severity.INFORMATION, MsgStartPending);
    }


}
