package util;

import core.Element;
import core.ElementIterator;
import core.NoSuchElementException;
import logging.Severity;
import logging.log;

/**
 * Helpers for the device object model.
 */
public class ObjectModel {

    /**
     * Writes a log message headed by the path of the device (or device part) it concerns.
     */
    public static void logWithDevice(Element device, String category, Severity severity, String message) {
        // The message follows a header line such as "Device: root.devices.p1\n".
        log.write(category, severity, devicePath(device) + message);
    }

    public static void logWithDevice(Element device, String category, Severity severity, String message,
                                     Throwable throwable) {
        log.dump(category, severity, devicePath(device) + message, throwable);
    }

    /**
     * The device a device part (or the device itself) belongs to: the nearest element, going up
     * from it, that holds the device's transport addresses.
     */
    public static Element getDevice(Element target) {
        // The search starts at the target itself, so a device passed in is returned as it is.
        for (Element e = target; e != null; e = e.getParent()) {
            if (e.hasChild("transportAddresses")) {
                return e;
            }
        }
        // Reached when no ancestor has a transportAddresses child.
        throw new NoSuchElementException("No device holds " + target.getName());
    }

    /** Drops the cached children the device's list of that name names. */
    public static void deleteCache(Element device, String listName) {
        if (device.hasChild(listName)) {
            deleteCache(device, device.getChild(listName));
        }
    }

    /** Drops the device's children named in the list, so they are read again when next asked. */
    public static void deleteCache(Element device, Element names) {
        // Each entry's string value is a child name. Names the device does not hold are skipped.
        for (ElementIterator i = names.iterator(); i.hasNext();) {
            String name = i.next().stringValue();
            if (device.hasChild(name)) {
                device.removeChild(name);
            }
        }
    }

    /** Copies into the device the children of the newly refined copy that its list names. */
    public static void mergeData(Element device, Element refined, String listName) {
        // A device without that list gets nothing merged.
        if (!device.hasChild(listName)) {
            return;
        }
        for (ElementIterator i = device.getChild(listName).iterator(); i.hasNext();) {
            String name = i.next().stringValue();
            // Names the refined copy lacks leave the device's existing child untouched.
            if (refined.hasChild(name)) {
                device.addChild(name, refined.getChild(name));
            }
        }
    }

    /**
     * A printer port leads to one print server: links of the device to other print servers
     * through the same port are dropped.
     */
    public static void verifyPrintServerConnectedDevices(Element device, Element printServer, String via) {
        // The device is the side whose links are pruned. The link to printServer itself is kept.
        dropOtherLinks(device, printServer, "connectedToPrintServerVia", via);
    }

    /**
     * A print server port serves one printer: links of the print server to other devices
     * through the same port are dropped.
     */
    public static void verifyPrinterConnectedDevices(Element device, Element printServer, String via) {
        // The arguments are swapped against the call above, so here the print server's links are
        // pruned.
        dropOtherLinks(printServer, device, "connectedToPrinterVia", via);
    }

    private static void dropOtherLinks(Element from, Element to, String viaName, String via) {
        if (!from.hasChild("connectedDevices")) {
            return;
        }
        Element links = from.getChild("connectedDevices");
        // Names are gathered first and removed after the walk, so the collection is not changed
        // while it is being enumerated.
        java.util.Vector drop = new java.util.Vector();
        for (java.util.Enumeration e = links.getChildNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            Element link = links.getChild(name);
            // A link is dropped only if it leads elsewhere and its via child equals via exactly.
            if (!name.equals(to.getName()) && link.hasChild(viaName) && link.getChild(viaName).stringValue().equals(via)) {
                drop.addElement(name);
            }
        }
        for (int i = 0; i < drop.size(); i++) {
            links.removeChild((String) drop.elementAt(i));
        }
    }

    private static String devicePath(Element device) {
        String path = device.getName();
        // For example, p1 under root.devices gives "Device: root.devices.p1\n".
        for (Element e = device.getParent(); e != null; e = e.getParent()) {
            path = e.getName() + "." + path;
        }
        return "Device: " + path + "\n";
    }
}
