package util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import logging.Severity;
import logging.log;

/**
 * Loads resources through the class loader of this class.
 * <P>
 * Any class can call the ResourceLoader statically to load resources.
 */
public final class ResourceLoader {

    /**
     * Filled lazily without synchronization. A race only repeats the lookup, since every call
     * resolves the same class.
     */
    private static Class cachedClass = null;

    /**
     * Loads a resource with the same class classloader
     * @param sName - the name of the resource (i.e. "forms/notimplementedform.jsp")
     */
    public static Enumeration getResources(String sName) throws IOException {

        Class c;

        if (cachedClass != null) {
            c = cachedClass;
        } else {
            cachedClass = c = loadClass("util.ResourceLoader");
        }

        // Resources are resolved through the loader that loaded this class, not the thread's
        // context loader.
        return c.getClassLoader().getResources(sName);
    }

    /**
     * Loads a resource with the same class classloader
     * @param name - the name of the resource (i.e. "forms/notimplementedform.jsp")
     */
    public static URL getResource(String name) {

        Class c;

        if (cachedClass != null) {
            c = cachedClass;
        } else {
            cachedClass = c = loadClass("util.ResourceLoader");
        }

        return c.getClassLoader().getResource(name);
    }

    /**
     * Loads a resource with the same class classloader
     * @param name - the name of the resource (i.e. "forms/notimplementedform.jsp")
     */
    public static InputStream getResourceAsStream(String name) {
        return getResourceAsStream(name, false);
    }

    /**
     * Loads a resource with the same class classloader
     * @param name - the name of the resource (i.e. "forms/notimplementedform.jsp")
     * @param quiet - if true, a missing resource is not logged
     */
    public static InputStream getResourceAsStream(String name, boolean quiet) {

        Class c;
        if (cachedClass != null) {
            c = cachedClass;
        } else {
            cachedClass = c = loadClass("util.ResourceLoader");
        }

        // Null when the resource is not found. Callers must check for null. Passing quiet
        // suppresses only the log entry.
        InputStream is = c.getClassLoader().getResourceAsStream(name);

        if (quiet == false && is == null) {
            log.write("util", Severity.ERROR, "Resource was null: " + name);
        }

        return is;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Converted to an unchecked error so the resource methods need no extra throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
