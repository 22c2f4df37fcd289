package services.devicePolicy;

import core.BooleanElem;
import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NonterminalElem;
import core.ObjectElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.util.Enumeration;

import logging.Severity;
import logging.log;

import services.ServiceTask;

/**
 * Application class for the Device Policy service
 */
public class Application extends OperationElem {
   private static final String LoggingId = "services.devicePolicy";
   private static final String DevicePolicyApplication = "applying device policy";
   
   /**
    * Consumes the first element of in, so in no longer holds the call arguments after this line.
    */
   public Element eval(Element service, ListElem in) throws ObjectStoreException {
      // values from caller
      Element args = in.removeChild(0);
      Element taskId = args.getChild("taskId");
      Element target = args.getChild("printerSelection");
      Element policyId = args.getChild("policyId");
 
      // reference to the stored policy
      Element policy = services.Service.getServiceData(service).getChild(
         policyId.stringValue());

      // reference for storing devices sampled
      String observedIdsName = ObjectStore.getName(service) 
                                 + "._observedIds";
 
      // Per-task key for the sampled devices. For a service stored as "svc" and taskId "t1" this
      // is "svc._observedIds.t1".
      Element observedIds = 
         new StringElem(observedIdsName + "." + taskId.stringValue());

      // Flattens the stored settings map into a list of {setting, value} records.
      Element settings = getPolicySettings(policy);
      
      Element data = new MapElem();
      // The settingType comes from the stored policy, while typeName and typeData come from the
      // caller's printer selection.
      data.addChild("_forceGlobal", BooleanElem.TRUE);
      data.addChild("settingType", policy.getChild("policyType"));
      data.addChild("typeName", target.getChild("typeName"));
      data.addChild("typeData", target.getChild("typeData"));    

      Element userData = Configure.getUserData(policy);
      // args needed by task
      ListElem taskArgs = new ListElem().add(taskId).add(data).add(settings)
                            .add(userData).add(observedIds);
                              
      // The task receives its arguments positionally: taskId, data, settings, userData,
      // observedIds. Reordering the list changes what the task reads at each index.
      ServiceTask task = new PolicyTask(service, taskId, userData, taskArgs);
      
      ListElem basicArgs = new ListElem().add(new ObjectElem(task));
      
      if (log.isLoggingEnabled(Severity.INFORMATION, LoggingId))
         log.write(LoggingId, Severity.INFORMATION, 
            policy.print(DevicePolicyApplication));
      
      // Feedback is built only when _runTask reports true. Any other result returns the failure
      // code.
      if (ObjectStore.callMethod(service, "_runTask", basicArgs).
                             booleanValue()) {
         // feedback to caller
         return services.Service.generateServiceFeedback(task.getResults());
      } else {
         // Cloned so the caller gets its own copy rather than the shared constant.
         return (Element) services.Service.RC_APPLICATION_FAILURE.clone();
      }          
   }
   
   /**
    * One record per entry in the policy's settings map (per row for a setting with rows), in the
    * map's enumeration order. An empty settings map yields an empty list.
    */
   private Element getPolicySettings(Element policy) {
      ListElem settings = new ListElem();
      Element persistent = policy.getChild("settings");
      Enumeration e = persistent.getChildNames();
      String policyType = policy.getChild("policyType").stringValue();
      while (e.hasMoreElements()) {
         MapElem setting = new MapElem();
         String name = (String) e.nextElement();
         // a setting with rows ({value: fields} each) is written as the device takes it: each
         // row's fields modify the setting
         if (persistent.getChild(name) instanceof NonterminalElem) {
            for (ElementIterator rows = persistent.getChild(name).iterator(); rows.hasNext();)
               settings.add(new MapElem().add("setting", name).add("operation", "modify").add("value", rows.next().getChild("value")));
            continue;
         }
         setting.addChild("setting", new StringElem(name));
         setting.addChild("value", persistent.getChild(name));
         
         settings.add(setting);
      }
      return settings;      
   }
}
