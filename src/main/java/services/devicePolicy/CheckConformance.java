package services.devicePolicy;

import core.Element;
import core.ListElem;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import services.ServiceTask;

/**
 * CheckConformance method of the Device Policy service: args {taskId, policyId,
 * printerSelection[, ignoreCacheData]}. Runs a PolicyConformanceTask; the comparison report of
 * each device goes out as a "progress" event of the service.
 */
public class CheckConformance extends OperationElem {
   public Element eval(Element service, ListElem in) throws ObjectStoreException {
      // The first argument is consumed, and the whole args map goes to the task, which reads its
      // own keys from it.
      Element args = in.removeChild(0);
      ServiceTask task = new PolicyConformanceTask(service, args.getChild("taskId"), args);
      if (ObjectStore.callMethod(service, "_runTask", new ListElem().add(new ObjectElem(task))).booleanValue())
         return services.Service.generateServiceFeedback(task.getResults());
      // The constant is cloned so the caller does not share it.
      return (Element) services.Service.RC_APPLICATION_FAILURE.clone();
   }
}
