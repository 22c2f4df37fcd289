package services.devicePolicy;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NonterminalElem;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

/**
 * GeneratePolicy method of the Device Policy service: args {printerSelection (the first device of
 * its typeData), policyType, policyDescription, policyName}. Returns a policy holding the
 * device's current values of every setting a policy of that type can hold; a setting with rows
 * gets them in the policy's row form {value: row}. A policyName (not null) saves the policy.
 */
public class GeneratePolicy extends OperationElem {
   public Element eval(Element service, ListElem in) throws ObjectStoreException {
      Element args = in.removeChild(0);
      // Only the first device in typeData is read; the other selected devices are ignored.
      String device = args.getChild("printerSelection").getChild("typeData").getChild(0).stringValue();
      ListElem names = new ListElem();
      Element types = ObjectStore.callMethod("settingManager", "_GetPolicySettingInfoByType",
         new ListElem().add(args.getChild("policyType")));
      for (ElementIterator groups = types.iterator(); groups.hasNext();) {
         String group = groups.nextName();
         // The iterator is advanced in the update clause because the name is taken with nextName.
         // Each name has the form "group.setting".
         for (ElementIterator i = groups.next().iterator(); i.hasNext(); i.next())
            names.add(group + "." + i.nextName());
      }
      Element current = ObjectStore.callMethod(device, "getSetting", new ListElem().add(names));
      MapElem settings = new MapElem();
      for (ElementIterator i = current.iterator(); i.hasNext();) {
         String name = i.nextName();
         Element setting = i.next();
         // Settings that the device returns without a value are left out of the policy.
         if (!setting.hasChild("value"))
            continue;
         Element value = setting.getChild("value");
         // Rows are wrapped as {value: row}, the form in which Application and the conformance
         // check read a policy.
         if (value instanceof NonterminalElem) {
            ListElem rows = new ListElem();
            for (ElementIterator r = value.iterator(); r.hasNext();)
               rows.add(new MapElem().add("value", r.next()));
            value = rows;
         }
         settings.addChild(name, value);
      }
      MapElem policy = new MapElem();
      policy.addChild("policyType", args.getChild("policyType"));
      policy.addChild("policyDescription", args.getChild("policyDescription"));
      policy.addChild("settings", settings);
      Element name = args.getChild("policyName");
      // With a null policyName the policy is returned unsaved and has no policyId.
      if (!(name instanceof NullElem))
         policy.addChild("policyId", ObjectStore.callMethod(service, "Configure",
            new ListElem().add("Set").add(new MapElem().add("name", name).add("data", policy))));
      return policy;
   }
}
