/*
 * Returns the SNMP community name of the device behind base. Devices that are not SnmpPrinter
 * instances read it through getSetting on "tcpIp.communityName". SnmpPrinter devices, and any
 * lookup that throws ObjectStoreException, read "<type>CommunityName" from the device's SNMP
 * address instead.
 */
package device;

import core.Element;
import core.LazyEvalElem;
import core.ListElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.ObjectStoreException;

import util.ObjectModel;

public class GetCommunityName
   extends LazyEvalElem
{
   public Element eval(Element base, ListElem parameters)
   {
      Element device = ObjectModel.getDevice(base);
      Element result = null;
      try {
         if (ObjectStore.instanceOf(device, "SnmpPrinter")) {
            // Throwing here sends SnmpPrinter devices down the same fallback path as a failed
            // setting lookup.
            throw new ObjectStoreException();
         }
         result = ObjectStore.callMethod(device, "getSetting", 
            new ListElem().add(new ListElem().add(_SETTING)))
               .getChild(_SETTING)
                  .getChild("value");
      }
      catch (ObjectStoreException ex) {
         result = device.getChild("getAddress", new ListElem().add("SNMP"))
            .getChild(new StringBuffer().append(_communityType).append("CommunityName").toString());
      }


      return result;
   }


   public GetCommunityName(ListElem parameters)
   {
      try {
         // Lowercased, so "Write" selects "writeCommunityName"; with no parameter the type is
         // "read".
         _communityType = parameters.getChild(0).stringValue().toLowerCase();
      }
      catch (NoSuchElementException ex) {
         _communityType = "read";
      }
   }


   private static final String _SETTING = "tcpIp.communityName";
   private String _communityType;
}
