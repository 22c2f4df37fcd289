package com.dranotia.clientui.device.discovery;

import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectStoreException;

/**
 * Compares devices picked by id for a scheduled task with the server's discovery configuration
 * and adds the IP address of each device it does not include yet, so later discoveries still
 * find the devices the task runs on.
 */
public class DiscoveryProfileComparator
{
   private final OutputConduit _conduit;

   public DiscoveryProfileComparator(OutputConduit conduit)
   {
      _conduit = conduit;
   }

   /** deviceIds is a list of device ids; the configuration is written back only if it changed. */
   public void addDevicesOutsideProfile(Element deviceIds) throws OutputConduitException
   {
      Element config = configure(new ListElem().add("DeprecatedGet"));
      Element data = config.getChild("data");
      if (!data.hasChild("IP"))
         data.addChild("IP", new MapElem().add("methods", new ListElem().add("IP Unicast"))
               .add("adapter types", new ListElem().add("Dranotia").add("Generic SNMP")));
      Element ip = data.getChild("IP");
      if (!ip.hasChild("include addresses"))
         ip.addChild("include addresses", new ListElem());
      ListElem included = (ListElem) ip.getChild("include addresses");

      boolean changed = false;
      for (ElementIterator ids = deviceIds.iterator(); ids.hasNext();)
      {
         String address = null;
         // Only the first address of a device that yields an ipAddress is used, and the loop stops
         // as soon as one is found. A device with none is skipped.
         for (ElementIterator addrs = _conduit.callMethod(ids.next().stringValue(), "getAddresses").iterator();
              address == null && addrs.hasNext();)
         {
            try
            {
               address = addrs.next().getChild("ipAddress").stringValue();
            }
            catch (ObjectStoreException e)
            {
               // not an IP address
            }
         }
         // Addresses added earlier in this loop are already in the list, so duplicate device ids
         // or shared addresses are added only once.
         if (address != null && !isIncluded(included, address))
         {
            included.add(new MapElem().add("address", address));
            changed = true;
         }
      }
      // The whole configuration is sent back, including any IP section created above. When nothing
      // was added, those defaults are not saved.
      if (changed)
         configure(new ListElem().add("DeprecatedSet").add(config));
   }

   /**
    * Matching is exact string equality against each entry's address child.
    */
   private static boolean isIncluded(ListElem included, String address)
   {
      for (ElementIterator it = included.iterator(); it.hasNext();)
         if (address.equals(it.next().getChild("address").stringValue()))
            return true;
      return false;
   }

   private Element configure(ListElem command) throws OutputConduitException
   {
      return _conduit.callRule("CallService", new ListElem().add("Discovery").add("Configure").add(command));
   }
}
