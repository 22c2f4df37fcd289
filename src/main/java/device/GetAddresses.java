/*
 * Produces display maps for an owner's addresses. It first asks the refinery device whose id is in
 * "_statusPingRefineryId". Any failure falls back to the owner's own "addresses": each distinct
 * primaryDeviceReference is visited once, and each of that device's transport addresses becomes a
 * map with type, optional port, protocol address and displayName.
 */
package device;

import core.Element;
import core.ElementIterator;
import core.LazyEvalElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.StringElem;

import java.util.Hashtable;

public class GetAddresses
   extends LazyEvalElem
{
   public Element eval(Element owner, ListElem params)
   {
      Element addresses = null;

      try {
         String id = owner.getChild("_statusPingRefineryId").stringValue();
         addresses = ObjectStore.callMethod("deviceRefinery.devices." + id, "getAddresses", null);
      }
      catch (Exception ex)
      {
         ListElem resultAddresses = new ListElem();
         Hashtable set = new Hashtable();
         for (ElementIterator i = owner.getChild("addresses").iterator(); i.hasNext();) {
            Element address = i.next();
            String device = address.getChild("primaryDeviceReference").stringValue();
            String destination = address.getChild("relativeDestination").stringValue();

            // Hashtable.put returns the earlier value for a device already seen. Later addresses
            // of the same device are therefore skipped, and their relativeDestination is ignored.
            if (set.put(device, device) != null) {
               continue;
            }
            
            addAddresses(resultAddresses, ObjectStore.getObject(device), destination);
         }
         addresses = resultAddresses;
      }

      return addresses;
   }


   /**
    * Transport entries that throw are dropped silently. Types other than IP and IPX still yield a
    * map holding only type and, if set, port.
    */
   private Element addAddresses(ListElem addresses, Element device, String address)
   {
      for (ElementIterator i = device.getChild("transportAddresses").iterator(); i.hasNext();) {
         String type = i.nextName();
         Element transportAddress = i.next();

         try {
            Element displayAddress = new MapElem();
            displayAddress.addChild("type", new StringElem(type));

            // A "self" destination leaves out the port. The port lookup in getDisplayName then
            // fails, and the plain address becomes the displayName.
            if (!address.equals("self")) {
               displayAddress.addChild("port", getPortName(device, address));
            }

            if (type.equals("IP")) {
               displayAddress.addChild("hostName", transportAddress.getChild("hostName"));
               displayAddress.addChild("ipAddress", transportAddress.getChild("ipAddress"));
               displayAddress.addChild("displayName", getDisplayName(displayAddress, "ipAddress"));
            }

            else if (type.equals("IPX")) {
               displayAddress.addChild("ipxAddress", transportAddress.getChild("ipxAddress"));
               displayAddress.addChild("displayName", getDisplayName(displayAddress, "ipxAddress"));
            }
            addresses.add(displayAddress);
         }
         catch (Exception ex) {
         }
      }
      return addresses;
   }


   private Element getDisplayName(Element address, String type)
   {
      try {
         String name = new StringBuffer().append(address.getChild(type).stringValue())
                           .append(": ")
                           .append(address.getChild("port").stringValue())
                           .append(" :").toString();
         return new StringElem(name);
      }
      catch (NoSuchElementException ex) {}

      return address.getChild(type);
   }


   private Element getPortName(Element device, String logicalPort)
   {
      try {
         // Only the presence of this capability matters, not its value; when present,
         // "integratedPort1" replaces the logical port.
         ObjectStore.getAttribute(device, "capabilities.internalExternalAdapter");
         return new StringElem("integratedPort1");
      }
      catch (NoSuchElementException ex) {
         return new StringElem(logicalPort);
      }
   }

}
