/*
 * Persists discovered device addresses to two properties files and turns them back into discovery
 * settings, and sets up the shared visitor objects that discovery runs use. The save methods merge
 * device data from the object store into the existing file contents and rewrite the file. The
 * restore methods read those files back into maps holding "include addresses" and "methods", plus
 * "adapter types" for IP. IP entries use the format "read,write,category", written by getValue and
 * parsed by restoreIpAddresses. createDiscoveryObjects stores the visitor lists, their two threads
 * and a pool on the given context, creating each only if absent.
 */
package services.discovery;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectElem;
import core.ObjectStore;
import core.StringElem;

import device.discovery.ObjectPool;
import device.discovery.ObjectPoolCreate;
import device.discovery.Visitor;
import device.discovery.VisitorDnsThread;
import device.discovery.VisitorThread;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import logging.Severity;
import logging.log;

import util.Debug;
import util.Parameter;

public final class Discovery
{

    public static MapElem restoreIpAddresses(Element context)
    {
        String fileName = Parameter.get("addresses.fileName", "addresses.properties");
        Properties peListProps = new Properties();
        try {
            // A missing or unreadable file leaves the properties empty, so the loop is skipped and
            // the method returns null below.
            peListProps.load(new FileInputStream(fileName));
        } catch (IOException ioException) {
        }

        boolean hasPrintServer = false;
        boolean hasPrinter = false;
        ListElem includeAddresses = new ListElem();
        Enumeration e = peListProps.propertyNames();
        while (e.hasMoreElements()) {
            String ipAddress = (String) e.nextElement();
            String peData = peListProps.getProperty(ipAddress);
            StringTokenizer peDataTokens = new StringTokenizer(peData, ",");
            MapElem address = new MapElem();
            // Tokens are consumed in order: read community, write community, then category.
            try {
                address.addChild("address", new StringElem(ipAddress));
                address.addChild("readCommunityName", new StringElem(peDataTokens.nextToken()));
                address.addChild("writeCommunityName", new StringElem(peDataTokens.nextToken()));
                final String productCategory = peDataTokens.nextToken();
                if (productCategory.equals("PrintServer")) {
                    hasPrintServer = true;
                } else if (productCategory.equals("Printer")) {
                    hasPrinter = true;
                }
            } catch (NoSuchElementException noSuchEltException) {
                // incomplete entries keep the fields read so far
            }
            // Entries with too few tokens are still included, carrying only the fields parsed
            // before the tokens ran out.
            includeAddresses.add(address);
        }

        // Returns null when no entry has a PrintServer or Printer category, even if addresses were
        // read.
        if (!hasPrintServer && !hasPrinter) return null;

        ListElem methods = (new ListElem()).add(DiscoveryStrings.IP_UNICAST);

        ListElem adapterTypes = new ListElem();
        if (hasPrintServer) {
            // Print server entries map to the "Dranotia" adapter and printer entries to "Generic
            // SNMP"; both are added when both categories appear.
            adapterTypes.add("Dranotia");
        }
        if (hasPrinter) {
            adapterTypes.add("Generic SNMP");
        }

        MapElem result = new MapElem();
        result.addChild("include addresses", includeAddresses);
        result.addChild("adapter types", adapterTypes);
        result.addChild("methods", methods);

        return result;
    }

    /**
     * Builds IPX broadcast settings from the saved IPX file, using only the property keys; values
     * are ignored.
     */
    public static MapElem restoreIpxAddresses(Element context)
    {
        String fileName = Parameter.get("ipxAddresses.fileName", "ipxAddresses.properties");
        Properties peListProps = new Properties();
        ListElem includeAddresses = new ListElem();

        try {
            peListProps.load(new FileInputStream(fileName));
        } catch (IOException ioException) {
        }

        Enumeration e = peListProps.propertyNames();
        while (e.hasMoreElements()) {
            MapElem address = new MapElem();
            String ipxAddress = (String) e.nextElement();
            // Reverses the ':' to '_' substitution that saveIpxAddresses applies, because ':'
            // separates key from value in properties files.
            address.addChild("address", new StringElem(ipxAddress.replace('_', ':')));
            includeAddresses.add(address);
        }

        // An empty or missing file yields null rather than a map with an empty address list.
        if (includeAddresses.getNumChildren() > 0) {
            ListElem methods = new ListElem();
            methods.add(DiscoveryStrings.IPX_BROADCAST);
            MapElem result = new MapElem();
            result.addChild("include addresses", includeAddresses);
            result.addChild("methods", methods);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Merges the SNMP settings of qualifying primary devices into the saved IP file, keyed by host
     * name.
     */
    static void saveIpAddresses(Element feedbackInfoMap)
    {
        String fileName = Parameter.get("addresses.fileName", "addresses.properties");
        Properties peListProps = new Properties();

        // Load old addresses, because we don't want to delete devices that may have been removed.
        try {
            // Loading first keeps entries for devices that are no longer present; a failed load
            // only logs a warning and continues with an empty set.
            FileInputStream str = new FileInputStream(fileName);
            peListProps.load(str);
            str.close();
        } catch (IOException ioException) {
            Debug.TRACE(DiscoveryStrings.LoggingId, fileName + " could not be opened for reading.");
            log.write(DiscoveryStrings.LoggingId, Severity.WARNING, fileName + " could not be opened for reading.");
        }

        // getPrimaryDevices returns device ids, which are resolved to device elements through the
        // "deviceFactory.devices." path.
        Element devices = ObjectStore.callMethod("deviceFactory", "getPrimaryDevices", ListElem.EMPTY_LIST);
        for (ElementIterator eitr = devices.iterator(); eitr.hasNext();) {
            Element device = ObjectStore.getAttribute("deviceFactory.devices."+eitr.next().stringValue());
            // Only devices passing notSessionBased and having an IP transport address are written.
            if (notSessionBased(device) && hasIpAddress(device)) {
                String ipAddress = null;
                try {
                	ipAddress = device.getChild("transportAddresses").getChild("IP").getChild("hostName").stringValue();
                    String peData = getValue(device);
                    // An existing entry for the same host name is replaced with the current
                    // values.
                    peListProps.put(ipAddress, peData);
                } catch (Exception exc) {
                    // If there is any problem with the device it shouldn't interfere with the storing
                    //of other devices or the application.
                    log.write(DiscoveryStrings.LoggingId, Severity.CRITICAL, "Unexpected exception in peristing IP addresses [" + device + "-" + ipAddress + "]", exc);
                }
            }
        }

        try {
            // Rewrites the whole file with the merged set; if this fails, nothing from this call
            // is persisted.
            FileOutputStream str = new FileOutputStream(fileName);
            peListProps.store(str, "MarkVision Server IP Address List");
            str.close();
        } catch (IOException ioException) {
            Debug.TRACE(DiscoveryStrings.LoggingId, fileName +
                        " could not be opened for writing.  IP addresses will not be persisted.");
            log.write(DiscoveryStrings.LoggingId, Severity.ERROR, fileName +
                        " could not be opened for writing.  IP addresses will not be persisted.");
        }
    }

    /**
     * Produces the "read,write,category" value that restoreIpAddresses parses. A device with a
     * status ping refinery id is resolved to its refinery device, and the value is taken from that
     * device instead.
     */
    private static String getValue(Element device)
    {
        if (device.hasChild("_statusPingRefineryId")) {
            String refineryId = device.getChild("_statusPingRefineryId").stringValue();
            return getValue(ObjectStore.getAttribute("deviceRefinery.devices."+refineryId));
        }
        Element addressMap = device.getChild("getAddress", (new ListElem()).add("SNMP"));
        // The community names come from the map returned by the device's "getAddress" child when
        // it is asked for "SNMP".
        return new StringBuffer().append(addressMap.getChild("readCommunityName").stringValue()).append(",").append(addressMap.getChild("writeCommunityName").stringValue()).append(",").append(device.getChild("category").stringValue()).toString();
    }

    private static boolean hasIpAddress(Element device)
    {
        return device.getChild("transportAddresses").hasChild("IP");
    }

    /**
     * Returns true only when the device has session bindings and they contain "discoveryService";
     * a device without bindings gives false.
     */
    private static boolean notSessionBased(Element device)
    {
    	if (device.hasChild("_sessionBindings")) {
	        Set hs = (Set) device.getChild("_sessionBindings").objectValue();
	        return hs.contains("discoveryService");
        } else {
       		return false;
        }
    }

    static void saveIpxAddresses(Element context)
    {
        String fileName = Parameter.get("ipxAddresses.fileName", "ipxAddresses.properties");
        Properties peListProps = new Properties();

        // Load old addresses, because we don't want to delete devices that may have been removed.
        try {
            FileInputStream str = new FileInputStream(fileName);
            peListProps.load(str);
            str.close();
        } catch (IOException ioException) {
            Debug.TRACE(DiscoveryStrings.LoggingId, fileName + " could not be opened for reading.");
            log.write(DiscoveryStrings.LoggingId, Severity.WARNING, fileName + " could not be opened for reading.");
        }

        // Unlike saveIpAddresses, this walks every device element directly rather than resolving
        // primary device ids.
        Element devices = ObjectStore.getAttribute("deviceFactory", "devices");
        for (ElementIterator eitr = devices.iterator(); eitr.hasNext();) {
            Element device = eitr.next();
            try {
                String ipxAddress = device.getChild("transportAddresses").getChild("IPX").getChild("ipxAddress").stringValue();
                // Devices without an IPX address throw here and are skipped silently; the empty
                // value matches restoreIpxAddresses, which reads only keys.
                peListProps.put(ipxAddress.replace(':', '_'), "");
            } catch (Exception exc) {
            }
        }

        try {
            FileOutputStream str = new FileOutputStream(fileName);
            peListProps.store(str, "MarkVision Server IPX Address List");
            str.close();
        } catch (IOException ioException) {
            Debug.TRACE(DiscoveryStrings.LoggingId, fileName +
                        " could not be opened for writing.  IPX addresses will not be persisted.");
            log.write(DiscoveryStrings.LoggingId, Severity.INFORMATION, fileName +
                        " could not be opened for writing.  IPX addresses will not be persisted.");
        }
    }

    /**
     * Safe to call repeatedly, since each object is added only when its key is missing, so threads
     * are started at most once per context.
     */
    static void createDiscoveryObjects(Element context) {
        if (!context.hasChild("_visitorList")) {
            context.addChild("_visitorList", new ObjectElem(new ArrayList()));
        }
        if (!context.hasChild("_visitorThread")) {
            // The visitor list must already be on the context, which the check above ensures.
            List visitorList = (List)context.getChild("_visitorList").objectValue();
            Thread vt = new VisitorThread("Visitor", visitorList);
            context.addChild("_visitorThread", new ObjectElem(vt));
            vt.start();
        }
        if (!context.hasChild("_visitorDnsList")) {
            context.addChild("_visitorDnsList", new ObjectElem(new ArrayList()));
        }
        if (!context.hasChild("_visitorDnsThread")) {
            List visitorDnsList = (List)context.getChild("_visitorDnsList").objectValue();
            // The DNS thread is given both lists.
            List visitorList = (List)context.getChild("_visitorList").objectValue();
            // Host name use defaults to true when the parameter is unset.
            boolean useHostName = Boolean.valueOf(Parameter.get("device.discovery.IP.useHostName", "true")).booleanValue();
            Thread vt = new VisitorDnsThread("VisitorDns", visitorDnsList, visitorList, useHostName);
            context.addChild("_visitorDnsThread", new ObjectElem(vt));
            vt.start();
        }
        if (!context.hasChild("_visitorPool")) {
            // Pool factory whose createObject returns a new Visitor.
            ObjectPoolCreate visitorCreate = new ObjectPoolCreate() {
                public Object createObject() {
                    return new Visitor();
                }
                private final void initialize() {
                }
                {
                    initialize();
                }
            };
            ObjectPool visitorPool = new ObjectPool(0, 0, visitorCreate);
            // DiscoveryServiceUtil.getDiscoveryObjects reads this pool and both visitor lists back
            // from the service element.
            context.addChild("_visitorPool", new ObjectElem(visitorPool));
        }
    }
}
