/*
 * Selects and constructs a concrete Discovery subclass from a DiscoveryType tag, after first
 * checking that at least one address was supplied. Construction failures of type IOException are
 * turned into unchecked ObjectStoreExceptions, so callers need no checked handling. DeviceClass
 * and DiscoveryType are named constant sets, and the device class is passed through to whichever
 * constructor is chosen. main builds one discovery of each type and prints it.
 */
package device.discovery;

import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectStoreException;

import device.discovery.ip.IpUnicastDiscovery;
import device.discovery.ipx.IpxDiscovery;
import device.discovery.slp.SlpMulticastDiscovery;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides a factory interface for building discoveries. Calling routine needs
 * to know what type of discovery is desired.
 */
public final class DiscoveryBuilder {
  public static Discovery buildDiscovery(
          DiscoveryType type, DeviceClass deviceClass, ListElem addresses,
          ListElem passwords, MapElem config, Map discoveryAttributes) {
    // This check runs before any type dispatch, so an empty address list fails for every type,
    // including a type that has no matching branch.
    if (addresses.getNumChildren() == 0) {
      throw new ObjectStoreException("Must have at least 1 include Address for active discovery");
    }
    try {
      // Types are compared with equals in a fixed order, and the same addresses, passwords, device
      // class, config and attributes go to whichever constructor matches.
      if (type.equals(DiscoveryType.IP_UNICAST)) {
        return new IpUnicastDiscovery(addresses, passwords, deviceClass, config, discoveryAttributes);
      }
      if (type.equals(DiscoveryType.IPX)) {
        return new IpxDiscovery(addresses, passwords, deviceClass, config, discoveryAttributes);
      }
      if (type.equals(DiscoveryType.SLP_MULTICAST)) {
        return new SlpMulticastDiscovery(addresses, passwords, deviceClass, config, discoveryAttributes);
      }
      // Reached only when type equals none of the three constants, for example a DiscoveryType
      // built with a new name through its public constructor.
      throw new ObjectStoreException("Missing logic for discovery type: "+type);
    }
    catch(IOException ioe) {
      // The IOException's message and cause are not carried into the new exception; only the type
      // name is reported.
      throw new ObjectStoreException("Error in building discovery type: "+type);
    }
  }

  /**
   * Runs each of the three branches in turn; every call passes a one-element address list, so the
   * empty-list check does not throw.
   */
  public static void main(String[] args) {
    Discovery result = buildDiscovery(DiscoveryType.IP_UNICAST,
            DeviceClass.ALL,
            new ListElem().add(NullElem.getInstance()),
            new ListElem(),
            new MapElem(),
            new HashMap());
    System.out.println("IP UNICAST RESULT: "+result);

    result = buildDiscovery(DiscoveryType.IPX,
        DeviceClass.DRANOTIA,
        new ListElem().add(NullElem.getInstance()),
        new ListElem(),
        new MapElem(),
        new HashMap());
    System.out.println("IPX result: "+result);

    result = buildDiscovery(DiscoveryType.SLP_MULTICAST,
            DeviceClass.DRANOTIA,
            new ListElem().add(NullElem.getInstance()),
            new ListElem(),
            new MapElem(),
            new HashMap());
    System.out.println("SLP_MULTICAST result: "+result);
  }

  /**
   * The private constructor leaves buildDiscovery as the only way to use the class.
   */
  private DiscoveryBuilder() {}

  public final static class DeviceClass extends util.Enum {
    public DeviceClass(String name) {
      super(name);
    }

    public final static DeviceClass DRANOTIA = new DeviceClass("DRANOTIA");
    /**
     * The constant is named SNMP but carries the string "GENERIC SNMP".
     */
    public final static DeviceClass SNMP = new DeviceClass("GENERIC SNMP");
    public final static DeviceClass ALL = new DeviceClass("ALL");
  }

  public final static class DiscoveryType extends util.Enum {
    public DiscoveryType(String name) {
      super(name);
    }

    public final static DiscoveryType IP_UNICAST = new DiscoveryType("IP_UNICAST");
    public final static DiscoveryType IPX = new DiscoveryType("IPX");
    public final static DiscoveryType SLP_MULTICAST = new DiscoveryType("SLP_MULTICAST");
  }
}
