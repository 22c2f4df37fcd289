package device.discovery;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NoSuchElementException;
import core.StringElem;
import core.Task;

import java.io.IOException;
import java.util.Map;

import logging.services.logServices;

import util.CallBack;
import util.NotifyingCounter;

/**
 * Provides quite simple definitions of the life cycle and operational device
 * discovery functioning of a device discovery.
 */
public abstract class Discovery implements Runnable {

  /**
   * Starts the work of the discovery. Returns NO output; refinement work is
   * delegated to other threads.
   */
  public final void start() {
    // The current task runs this discovery's run() and blocks until it returns; only after that
    // are refinement callbacks awaited.
    Task.getCurrentTask().invokeBlocking(this);
    // Returns only once every refinement reported through the facade has called back.
    waitForTasksToFinish();
  }

  /** Subclasses should use this Tracekey instead of defining their own. */
  protected final static String TRACE_KEY = "device.discovery";

  /**
   * Implemented by subclasses; run must only return when discovery is
   * complete. On completion, any/all refinement tasks spawned should
   * be completed.
   */
  public abstract void run();

  /**
   * The discovery must be stopped on command.
   */
  public abstract void stop();

  /**
   * Each call yields a new facade bound to this discovery; subclasses hand it out instead of
   * exposing _initRefinement.
   */
  protected final RefinementFacade getRefinementFacade() {
    return new RefinementFacade();
  }

  public final class RefinementFacade {
    public void initRefinement(Map parms) {
      Discovery.this._initRefinement(parms);
    }
  }

  /**
   * The counter is incremented before the throttle sees the device, so a callback that fires at
   * once (a duplicate address) cannot drive it below zero.
   */
  private void _initRefinement(Map discoveryParams) {
    report(discoveryParams);
    // increment outstanding tasks counter.
    _counter.increment();
    // The callback runs on whatever thread finishes the refinement, or on this thread if the
    // address is already known.
    throttle.reportPotentialDevice(discoveryParams, _discoveryTaskId, new CallBack() {
      public void callBack(Object ignore) {
        //finished with one outstanding refinement task..
        _counter.decrement();
      }

    });
  }

  // report the discovery configuration and state
  private void report(Map parms) {
    // Missing keys appear as "null" in the summary rather than failing.
    StringBuffer summary = new StringBuffer();
    summary.append("\n"+"DiscoveryId:  "+_discoveryTaskId);
    summary.append("\n"+"State:        DISCOVERED SUCCESSFULLY");
    summary.append("\n"+"Protocol:     "+parms.get("transportProtocol"));
    summary.append("\n"+"IP:           "+parms.get("ipAddress"));
    logServices.getlogServices("discovery").write("discovery", _discoveryTaskId, summary.toString());
  }

  private final DiscoveryThrottle throttle = DiscoveryThrottle.getInstance();

  // Blocks until all outstanding refinement tasks have called back.
  private void waitForTasksToFinish() {
    Task.getCurrentTask().invokeBlocking(new Runnable() {
      public void run() {
        synchronized(_counter) {
          try {
            // Relies on NotifyingCounter notifying its own monitor on decrement; an interrupt ends
            // the wait early and start() returns with tasks still outstanding.
            while (_counter.getCurrent() > 0L) {
              _counter.wait();
            }
          }
          catch (InterruptedException e) {
          }
        }
      }
    });
  }

  // Hold the taskId for each discovery.
  protected final String _discoveryTaskId;
  private final NotifyingCounter _counter = new NotifyingCounter(0L, 0L);

  /**
   * An empty list is returned as the same instance; otherwise a new list holds only nodes whose
   * "protocol" child equals the filter.
   */
  protected final ListElem filterOnProtocol(ListElem deviceNodes, StringElem protocolToFilter) {
    if (deviceNodes.getNumChildren() == 0)
      return deviceNodes;  //empty..
    ListElem result = new ListElem();
    for (ElementIterator it = deviceNodes.iterator(); it.hasNext();) {
      Element e = it.next();
      // Every node must have a "protocol" child, or this call fails.
      if (e.getChild("protocol").equals(protocolToFilter)) {
        result.add(e);
      }
    }
    return result;
  }

  /**
   * Initializes the discovery, gets the device discovery task id
   * @param discoveryAttributes attributes holding the discovery task id
   */
  public Discovery(Map discoveryAttributes) throws NoSuchElementException, IOException {
    // A missing "taskId" leaves the id null.
    _discoveryTaskId = (String)discoveryAttributes.get("taskId");
  }

}
