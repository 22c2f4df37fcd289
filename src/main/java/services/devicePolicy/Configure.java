/*
 * Manages device policies stored in the service's data map, where each policy is keyed by its
 * policy id. eval reads a command name from the first list element and an optional argument from
 * the next, then routes the call to a handler. Set, Copy, Rename, Remove and Import change the
 * stored map and then send observers a "change" record: a verb, a key, and the summary built by
 * getUserData. New ids come from a counter kept under "_policyId" in ServiceManager's persistent
 * data, which is advanced before each id is returned. Application also calls getUserData to build
 * the user data for its tasks.
 */
package services.devicePolicy;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.NumberElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import logging.Severity;
import logging.log;

import services.ServiceManager;

/*
 * Configure class for the Device Policy service
 */
public class Configure extends OperationElem {

    /**
     * Same logging id as Application, so both classes write to one log channel.
     */
    private static final String LoggingId = "services.devicePolicy";

    private static final String MsgMethod = "DevicePolicy: invoking- ";
    private static final String MsgGet =
            "DevicePolicy Configure: get()- ";
    private static final String MsgSet =
            "DevicePolicy Configure: set()- ";
    private static final String MsgCopy =
            "DevicePolicy Configure: copy()- ";    
    private static final String MsgRename =
            "DevicePolicy Configure: rename()- ";
    private static final String MsgRemove =
            "DevicePolicy Configure: remove()- ";
    private static final String MsgRemoveAll =
            "DevicePolicy Configure: removeAll()";
    private static final String MsgList =
            "DevicePolicy Configure: list()";
    private static final String MsgListDevicePolicyTypes =
        "DevicePolicy Configure: listDevicePolicyTypes()";  
    private static final String MsgGetSettingInfoByType =
        "DevicePolicy Configure: getSettingInfoByType()";    
    private static final String MsgExport =
            "DevicePolicy Configure: export()- ";
    private static final String MsgImport =
            "DevicePolicy Configure: import()- ";    
    
    /**
     * Verbs that open each change notification; set and Import both report Saved.
     */
    private static final String Saved = "Saved";   
    private static final String Copied = "Copied";
    private static final String Renamed = "Renamed";
    private static final String Removed = "Removed";
 
    public Element eval (Element service, ListElem in) throws
             ObjectStoreException {
         
        // The command name is removed from the list, so the optional argument, if any, is now at
        // index 0.
        String method = in.removeChild(0).stringValue();
        Element args = null;
        // args stays null when only a command name was sent; RemoveAll, List and
        // ListDevicePolicyTypes never read it.
        try {
            args = in.getChild(0);
        } catch (NoSuchElementException e) {
            // do nothing
        }
           
        if (method.equals("Get")) {
            return get(service, args);
        } else if (method.equals("Set")) {
            return set(service, args);
        } else if (method.equals("Copy")) {
            return copy(service, args);
        } else if (method.equals("Rename")) {
            return rename(service, args);
        } else if (method.equals("Remove")) {
            return remove(service, args);
        } else if (method.equals("RemoveAll")) {
            return removeAll(service);
        } else if (method.equals("List")) {
            return list(service);
        } else if (method.equals("ListDevicePolicyTypes")) {
            return listDevicePolicyTypes();           // list the device settings                               
        } else if (method.equals("GetSettingInfoByType")) {
            return getSettingInfoByType(args);        // list the device settings                               
        } else if (method.equals("Export")) {
            return export(service, args);        // returns a working collection                     
        } else if (method.equals("Import")) {
            return Import(service, args);
        } else {
            // An unknown command name returns a null element rather than raising an error.
            return NullElem.getInstance();
        }
    }

    /*
     * retrieve a working collection
     */
   private Element get(Element service, Element args) {
      String name = args.getChild("name").stringValue();

      log.write(LoggingId, Severity.INFORMATION, MsgGet + name);

      // The name is used directly as the key in service data, and that key is the policy id, not
      // the display name.
      return services.Service.getServiceData(service).getChild(name);
   }

    /*
     * Save the given policy data under its policyId, storing the given name
     * as the policy name, and return the policyId.
     *
     * regarding policyId:
     * if the policyId field is present, we are editing an existing policy,
     * otherwise a new policyId is assigned
     */
    private Element set(Element service, Element args) {
        
        Element data = args.getChild("data");
        String name = args.getChild("name").stringValue();
        Element id;
        try {
            // A missing policyId raises NoSuchElementException, which marks a new policy; the
            // assigned id is also written into data so the stored record carries its own key.
            id = data.getChild("policyId");
        } catch (NoSuchElementException nsee) {
            // new properties
            id = newPolicyId();
            data.addChild("policyId", id);
        }
        
        // add name to data (this will overwrite existing name if present)
        data.addChild("policyName", new StringElem(name));
        
        log.write(LoggingId, Severity.INFORMATION, MsgSet +
                id.stringValue());
       
        // store the policy
        services.Service.getServiceData(service).addChild(id.stringValue(), data);
        
        // The notification holds the id both as its key and inside the user data.
        ListElem info = new ListElem().add(Saved).add(id).add(getUserData(data));
        ObjectStore.callMethod(service, "notifyObservers", 
                    new ListElem().add("change").add(info));

        return id;
    }

    private Element copy(Element service, Element args) {
        String name = args.getChild("name").stringValue();
        String saveAs = args.getChild("saveAs").stringValue();
        
        log.write(LoggingId, Severity.INFORMATION, MsgCopy + name);
 
        // Each copy gets a fresh id, e.g. counter 4 gives "policy_4", so the copy never overwrites
        // its source.
        Element id = newPolicyId();
        // The id and name are set on the clone, so the stored source entry keeps its own policyId
        // and policyName.
        Element policy =  (Element) services.Service.getServiceData(service).
                     getChild(name).clone();
        // add the new id to policy
        policy.addChild("policyId", id);
        // change the name of the copy
        policy.addChild("policyName", new StringElem(saveAs));
       
        services.Service.getServiceData(service).addChild(id.stringValue(), policy);
        // The record's key is the source policy's key, while the user data carries the new id and
        // saveAs name.
        ListElem info = new ListElem().add(Copied).add(name).add(getUserData(policy));
        ObjectStore.callMethod(service, "notifyObservers", 
                    new ListElem().add("change").add(info));
        
        return id;
    }
    
    private Element rename(Element service, Element args) {
        String name = args.getChild("name").stringValue();
        String saveAs = args.getChild("saveAs").stringValue();
        
        log.write(LoggingId, Severity.INFORMATION, MsgRename + name);
         
        // Renaming edits the stored policy in place; only policyName changes, and the policy keeps
        // its key and id.
        Element policy = 
             services.Service.getServiceData(service).getChild(name);
        
        // change the name
        policy.addChild("policyName", new StringElem(saveAs));
        ListElem info = new ListElem().add(Renamed).add(name).add(getUserData(policy));
        ObjectStore.callMethod(service, "notifyObservers", 
                    new ListElem().add("change").add(info));
        
        return NullElem.getInstance();
    }

    /*
     * delete a policy by removing the object with the given name from
     * service data
     */
    private Element remove(Element service, Element args) {
        String name = args.getChild("name").stringValue();
        
    log.write(LoggingId, Severity.INFORMATION, MsgRemove + name);
 
        // removeChild returns the removed policy, so its summary can still be sent to observers
        // after it has left the map.
        Element policy =
        services.Service.getServiceData(service).removeChild(name);
         
        ListElem info = new ListElem().add(Removed).add(name).add(getUserData(policy));
        ObjectStore.callMethod(service, "notifyObservers", 
                    new ListElem().add("change").add(info));

        return NullElem.getInstance();
    }

    private Element removeAll(Element service) {
        log.write(LoggingId, Severity.INFORMATION, MsgRemoveAll);

        // Clears every stored policy and leaves the id counter as it is, so ids assigned later do
        // not repeat earlier ones.
        services.Service.getServiceData(service).removeChildren();
           
        return NullElem.getInstance();
    }
    /*
     * return a summary of the stored policies, the key for each entry is the
     * policy id
     */
    private Element list(Element service) {
        Element serviceData = services.Service.getServiceData(service);
        MapElem results = new MapElem();

        log.write(LoggingId, Severity.INFORMATION, MsgList);

        // Each name is read before i.next() advances the iterator, so the summary below belongs to
        // the current entry.
        ElementIterator i = serviceData.iterator();
        while (i.hasNext()) {
            String name = i.nextName();
            Element policy = serviceData.getChild(name);

            // summary record of the policy
            MapElem record = new MapElem();
            record.addChild("policyId", new StringElem(name));
            // Each summary has the same four fields as getUserData, but the id comes from the map
            // key rather than from the policy's own field.
            record.addChild("policyName", policy.getChild("policyName"));
            record.addChild("policyType", policy.getChild("policyType"));
            record.addChild("policyDescription", policy.getChild("policyDescription"));            
            results.addChild(name, record);

            // advance to the next entry
            i.next();
        }
        return results;
    }
    
    private Element export(Element service, Element args) {
        String name = args.getChild("name").stringValue();
          
        log.write(LoggingId, Severity.INFORMATION, MsgExport + name);
 
        // get also writes its own log line; the clone lets version be added and policyId removed
        // without changing the stored policy.
        Element policy = (Element) get(service, args).clone();
        // version to policy
        policy.addChild("version", ObjectStore.getAttribute("version.objectModel"));
        // policyIds are unique so don't need one in the exported file
        // this will be created by import on demand.
        policy.removeChild("policyId");
       
        return policy;
    }

    private Element Import(Element service, Element args) {
        Element policy = args.getChild("data");
        // The exported version must be present, and it is removed so the stored policy does not
        // carry it.
        String policyVersion = policy.removeChild("version").stringValue();
        String installedVersion = ObjectStore.getAttribute("version.objectModel").stringValue();
        
        // The two comparisons together reject a file only when its version is newer than the
        // installed one: "2.1" against "2.0" throws, while "2.0" or "1.9" against "2.0" continues.
        // Float.parseFloat throws NumberFormatException for a non-numeric version.
        if (Float.parseFloat(policyVersion) >= Float.parseFloat(installedVersion) &&
                Float.parseFloat(policyVersion) > Float.parseFloat(installedVersion)) {
            throw new ObjectStoreException("Unable to import policy.");
        }
        
        Element id;
        try {
            // Exported files have no policyId, so an import normally gets a fresh id and never
            // replaces an existing policy; a file that does include policyId is stored under that
            // id.
            id = policy.getChild("policyId");
        } catch (NoSuchElementException nsee) {
            // new properties
            id = newPolicyId();
            policy.addChild("policyId", id);
        }
        
        log.write(LoggingId, Severity.INFORMATION, MsgImport + id);
       
        // store the policy
        services.Service.getServiceData(service).addChild(id.stringValue(), policy);
        
        ListElem info = new ListElem().add(Saved).add(id).add(getUserData(policy));
        ObjectStore.callMethod(service, "notifyObservers", 
                    new ListElem().add("change").add(info));
        
        return id;
    }
    
    private Element listDevicePolicyTypes() {
        log.write(LoggingId, Severity.INFORMATION, 
            MsgListDevicePolicyTypes);   

        // Delegates to the object registered as "settingManager" with an empty argument list.
        return ObjectStore.callMethod("settingManager", "ListTypes", new ListElem());                       
    }

    private Element getSettingInfoByType(Element type) {
        log.write(LoggingId, Severity.INFORMATION, 
            MsgGetSettingInfoByType);  

        // The caller's argument is passed on as the whole argument list, so it must be a ListElem.
        return ObjectStore.callMethod("settingManager", "_GetPolicySettingInfoByType", (ListElem)type);                       
    }
    
    /**
     * Builds the four-field summary that each change notification here carries; Application also
     * passes it to PolicyTask and to the task's arguments.
     */
    static Element getUserData(Element policy) {
        MapElem userData = new MapElem();            
        userData.addChild("policyId", policy.getChild("policyId"));
        userData.addChild("policyName", policy.getChild("policyName"));
        userData.addChild("policyType", policy.getChild("policyType"));
        userData.addChild("policyDescription", policy.getChild("policyDescription"));  
        
        return userData;
    }
    
    /**
     * Returns the current counter value and stores the next one: with "_policyId" at 7, this
     * returns "policy_7" and saves 8.
     */
    private Element newPolicyId() {
        // The counter is read and written back in two separate steps.
        Element id = getPolicyId();
        setPolicyId(id.numberValue().longValue() + 1);
 
        return new StringElem("policy_" + id.stringValue());
    }
 
    private Element getPolicyId() {
       try {
          // If this lookup raises ObjectStoreException, the fallback starts the counter at 0, so
          // the first id is "policy_0".
          return ServiceManager.getPersistentData().getChild("_policyId");
       } catch (ObjectStoreException ose) {
          return new NumberElem(new Long(0));
       }
    }
    
    private void setPolicyId(long id) {
        // Each call replaces the stored counter with a new NumberElem holding the given value.
        ServiceManager.getPersistentData().addChild("_policyId", 
            new NumberElem(new Long(id)));
    }   
}
