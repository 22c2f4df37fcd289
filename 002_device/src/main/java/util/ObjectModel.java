package util;

import core.Element;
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
        log.write(category, severity, devicePath(device) + message);
    }

    public static void logWithDevice(Element device, String category, Severity severity, String message,
                                     Throwable throwable) {
        log.dump(category, severity, devicePath(device) + message, throwable);
    }

    private static String devicePath(Element device) {
        String path = device.getName();
        for (Element e = device.getParent(); e != null; e = e.getParent()) {
            path = e.getName() + "." + path;
        }
        return "Device: " + path + "\n";
    }
}
