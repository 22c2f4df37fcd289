package device.lexNpaPrinter;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;

import util.Parameter;

/**
 * Unless parameter device.discoverTunneledAdapters is set to false,
 * this class is used to discover any supported tunneled adapters attached
 * to the device.
 */
public class DiscoverAttachments extends OperationElem 
{
   public Element eval(Element sysDevice, ListElem args) 
   {
      // Discovery is on unless the parameter is set to something other than "true", ignoring case.
      if (Boolean.valueOf(Parameter.get("device.discoverTunneledAdapters", "true")).booleanValue()) 
      {
         try 
         {
            ObjectStore.callMethod(sysDevice, "_discoverMaul", args);
         }
         catch (ObjectStoreException e) {}

         try 
         {
            ObjectStore.callMethod(sysDevice, "_discoverWedge", args);
         }
         catch (ObjectStoreException e) {}
      }

      return NullElem.getInstance();
   }
}
