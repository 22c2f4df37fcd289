/*
 * Dispatches flash service commands by the name held in the first constructor parameter, compared
 * without regard to case. Only run does real work. It takes the service parameters from the first
 * argument and builds a FlashTask from their taskId and data. It hands the task to the context's
 * _runTask and turns the task's results into service feedback. start and startup return true;
 * stop, shutdown, reset, persist and any unknown name return the null element.
 */
package services.flash;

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

  //=======================================================================
  // $Section constants
  //=======================================================================
  private static final String LoggingId = "services.flash";
  private static final String MsgMethod = "Flash: invoking- ";
  private static final String MsgRunMethod = "Flash: invoking- run";
  private static final String MsgFlashTask = "preparing flash task";

  //=======================================================================
  // $Section variables
  //=======================================================================

  private ListElem _parameters;



  //=======================================================================
  // $Section eval method
  //=======================================================================

  public Element eval(Element ctx, ListElem args) throws ObjectStoreException{
    Element r = null;

          // The command name is fixed at construction; lowercasing lets Start, START and start
          // select the same branch.
          String method = _parameters.getChild(0).stringValue().toLowerCase();
        log.write(LoggingId, Severity.INFORMATION, new StringBuffer(MsgMethod).append(method).toString());

    if (method.equals("startup")) {
      r = start(ctx, args);
    } else if (method.equals("start")) {
      r = start(ctx, args);
    } else if (method.equals("stop")) {
      r = stop(ctx, args);
    } else if (method.equals("shutdown")) {
      r = stop(ctx, args);
    } else if (method.equals("reset")) {
      r = reset(ctx, args);
    } else if (method.equals("persist")) {
      r = persist(ctx, args);
    } else if (method.equals("run")) {
      r = run(ctx, args);
        } else {
      r = NullElem.getInstance();
    }
    return r;
  }

  //=======================================================================
  // $Section service implementation methods
  //=======================================================================
  private Element start(Element ctx, ListElem methodList)
  {
  // Reports success without doing any setup.
  return BooleanElem.TRUE;
  }

  private Element stop(Element ctx, ListElem methodList)
  {
    return NullElem.getInstance();
  }

  private Element reset(Element ctx, ListElem methodList) {
    return NullElem.getInstance();
  }

  private Element persist(Element ctx, ListElem methodList)
  {
    return NullElem.getInstance();
  }

  private Element run(Element ctx, ListElem methodList)
  {
        log.write(LoggingId, Severity.INFORMATION, MsgRunMethod);
    try {
      // Removes the first argument from the caller's list, so that list is changed in place.
      Element serviceParms = methodList.removeChild(0);
      Element taskId = null;
      // A missing taskId falls back to the context's GetUniqueId, so the task gets an id either
      // way.
      try {
              taskId = serviceParms.getChild("taskId");
      } catch (NoSuchElementException x) {
        // Generate a unique Id if one isn't provided.
              taskId = ObjectStore.callMethod(ctx, "GetUniqueId", new ListElem());
      }
      // The data element is passed whole to FlashTask, whose child names become the device ids.
      Element parms = serviceParms.getChild("data");
      // Create a task
      ServiceTask task = new FlashTask(ctx,
                         taskId,
                         parms);

      // Run the task
      ListElem args = new ListElem().add(new ObjectElem(task));
            log.write(LoggingId, Severity.INFORMATION, MsgFlashTask);
      // On a false reply the failure code is cloned, so the shared constant is never handed to a
      // caller that might change it.
      if (!ObjectStore.callMethod(ctx, "_runTask", args).booleanValue()) {
        return (Element)services.Service.RC_APPLICATION_FAILURE.clone();
      }
      // Convert to proper return data
      Element results = services.Service.generateServiceFeedback(task.getResults());
      // return results
      return results;
    } catch (ObjectStoreException x) {
            // Any ObjectStoreException, whether from argument lookup, task construction or
            // _runTask, is logged and mapped to the same failure code.
            log.write(LoggingId, Severity.ERROR, "Problem running flash task.", x);
      return (Element)services.Service.RC_APPLICATION_FAILURE.clone();
    }
  }


  // Forwards the request to the FlashRequest rule
  private Element flashDevices(Element ctx, ListElem methodList)
  {
        return ObjectStore.callRule("FlashRequest", methodList);
  }

  //=======================================================================
  // $Section - constructor - $NoSection
  //=======================================================================

  public Service(ListElem parms) {
    // eval reads only the first element of this list, as the command name.
    _parameters = parms;
  }



}
