package com.dranotia.ctt.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <tt>Parameter</tt> provides a {@link java.util.Properties
 * java.util.Properties}-like interface to the various collections of settable
 * properties.  It additionally is defining functionality that searches 
 * multiple property lists in a specific priority order.
 * 
 * <P>This class is a convenience wrapper around {@link 
 * com.dranotia.ctt.util.ParameterImpl ParameterImpl}.</P>
 * 
 * <P><TT>Parameter</TT> methods are all statically accessed and apply to 
 * a single static <TT>ParameterImpl</TT> object.</P>
 * 
 */
public final class Parameter {

    private static Logger LOGGER = Logger.getLogger(Parameter.class);
    
    
    // ------------------------------------------------------------------------
    // CONSTANTS
    // ------------------------------------------------------------------------    
    
    /**
     * Name of the default properties resource.
     */
    private static final String DEFAULT_FILENAME =
        "transportParameter.properties";
    
    
    // ------------------------------------------------------------------------
    // MEMBER VARIABLES
    // ------------------------------------------------------------------------
    
    /** ParameterImpl object holding static parameter list. */
    private static ParameterImpl PARAMS = null;

    
    
    // ------------------------------------------------------------------------
    // STATIC INITIALIZER
    // ------------------------------------------------------------------------
    
    // initialize ParameterImpl object
    static {
        // Every static method dereferences PARAMS, so this must run before any of them; a failed
        // load still leaves a usable instance with empty defaults.
        refresh();
    }   
    
    

    // ------------------------------------------------------------------------
    // PUBLIC METHODS
    // ------------------------------------------------------------------------

    
    /**
     * Removes ALL default and given properties.
     */
    public static synchronized void clear() {
        // System properties are not cleared, so get() can still return values after this.
        PARAMS.clear();
    }
    
    /**
     * Enumerates over all properties, returning them in a sorted LinkedList.
     * 
     * @return a sorted list containing Strings of the form "key=value"
     */
    public static synchronized LinkedList enumerate() {
        return PARAMS.enumerate();
    }
    
    /**
     * Gets the value of the specified property. The value will be retrieved
     * from the first list found using the {@link 
     * com.dranotia.ctt.util.ParameterImpl ParameterImpl} property list search
     * order.
     * 
     * @param key key to search for
     * @return the value of the key if found, null if not found
     */  
    public static synchronized String get(String key) {
        return PARAMS.get(key);
    }

    /**
     * Gets the boolean value of the specified property. The value will be retrieved
     * from the first list found using the {@link 
     * com.dranotia.ctt.util.ParameterImpl ParameterImpl} property list search
     * order.
     * 
     * @param key key to search for
     * @param def default value to return if key is not found
     * 
     * @return the value of the key if found, def if not found
     */
    public static synchronized boolean get(String key, boolean def) {
        return PARAMS.get(key, def);
    }
    
    /**
     * Gets the value of the specified property. The value will be retrieved
     * from the first list found using the {@link 
     * com.dranotia.ctt.util.ParameterImpl ParameterImpl} property list search
     * order. Strings representing
     * hexadecimal values, for example "0x10", will be converted into their
     * decimal values, "16". Strings that start with zero will be interpreted
     * as octal.
     * 
     * @param key key to search for
     * @param def default value to return if key is not found
     * @return the value of the key if found, def if not found
     */
    public static synchronized int get(String key, int def) {
        return PARAMS.get(key, def);
    }

    /**
     * Gets the value of the specified property. The value will be retrieved
     * from the first list found using the {@link 
     * com.dranotia.ctt.util.ParameterImpl ParameterImpl} property list search
     * order. Strings representing
     * hexadecimal values, for example "0x10", will be converted into their
     * decimal values, "16". Strings that start with zero will be interpreted
     * as octal.
     * 
     * @param key key to search for
     * @param def default value to return if key is not found
     * @return the value of the key if found, def if not found
     */
    public static synchronized long get(String key, long def) {
        return PARAMS.get(key, def);
    }

    /**
     * Gets the value of the specified property. The value will be retrieved
     * from the first list found using the {@link 
     * com.dranotia.ctt.util.ParameterImpl ParameterImpl} property list search
     * order.
     * 
     * @param key key to search for
     * @param def default value to return if key is not found
     * @return the value of the key if found, def if not found
     */
    public static synchronized String get(String key, String def) {
        return PARAMS.get(key, def);
    }
    
    /**
     * Lists all properties to given stream.
     * 
     * @param stream to write properties to
     */
    public static synchronized void list(PrintStream stream) {
        // The output covers only defaults and settable overrides, with overrides winning; System
        // properties are left out even though get() searches them first.
        PARAMS.getAllNonSystemProperties().list(stream);
    }

    /**
     * Lists all properties to given writer.
     *
     * @param writer to write properties to
     */
    public static synchronized void list(PrintWriter writer) {
        PARAMS.getAllNonSystemProperties().list(writer);
    }

    /**
     * Reloads default properties and starts with empty settable properties,
     * discarding any values set earlier. Errors while reading the properties
     * are logged.
     */
    public static synchronized void refresh() {
        // Both lists start out empty and non-null because the ParameterImpl constructor rejects
        // null; if loading throws, the instance is still built from whatever these hold.
        Properties default_properties = new Properties();
        Properties settable_properties = new Properties();
        try {
            // If this throws, the OS-specific file is never read and the defaults stay empty.
            default_properties = ResourceLoader.getProperties(DEFAULT_FILENAME);
            // The defaults must be loaded first because the OS prefixes and file names that pick
            // the OS file are read from them.
            loadOSProperties(default_properties); 
        } catch (Exception e) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Exception in Parameter.refresh()", e);
            }
        }
        assert(default_properties != null);
        
        assert(settable_properties != null);
        
        // A new instance replaces the old one, so values given to set() earlier are discarded;
        // ParameterImpl copies both lists.
        PARAMS = new ParameterImpl(default_properties, settable_properties);
    }
    
    
    /**
     * Removes given property from the default and settable properties.
     * 
     * @param key key to be removed
     */
    public static synchronized void remove(String key) {
        PARAMS.remove(key);
        assert(PARAMS.get(key) == null);
    }
    
    /**
     * Sets given property to current value.
     * 
     * @param key key to be set
     * @param value value to set
     */
    public static synchronized void set(String key, int value) {
        PARAMS.set(key, value);
    }
    
    /**
     * Sets given property to current value.
     * 
     * @param key key to be set
     * @param value value to set
     */
    public static synchronized void set(String key, String value) {
        PARAMS.set(key, value);
    }
    
    
    // ------------------------------------------------------------------------
    // HELPER METHODS
    // ------------------------------------------------------------------------    
    
    /**
     * Get OS specific properties 
     * @param prop properties list to add OS properties to
     */
    private static synchronized void loadOSProperties(Properties prop) {
        
        String theFileToRead;
        String osName = System.getProperty("os.name");
        
        //checks for OS, gets the OS properties file name from the given properties, or hardcoded defaults if 
        //   no entry in properties
        if (osName.startsWith(prop.getProperty("WindowsOSNameStartsWith", "Windows"))){
             theFileToRead = prop.getProperty("parameters.WindowsFileName", "windows.properties");
        }else if (osName.startsWith(prop.getProperty("MacOSNameStartsWith", "Mac"))){
             theFileToRead = prop.getProperty("parameters.MacFileName", "mac.properties");
        }else if (osName.startsWith(prop.getProperty("AixOSNameStartsWith", "AIX"))) {
            theFileToRead = prop.getProperty("parameters.AixFileName","aix.properties");
        }else{ // presume UNIX
             theFileToRead = prop.getProperty("parameters.UnixFileName", "unix.properties");
        }

        try {
            // A failure here is only logged, so refresh() keeps the defaults already loaded and
            // goes on.
            ResourceLoader.loadProperties(prop, theFileToRead);
        } catch (Exception e) {
            if (LOGGER.isEnabledFor(Level.ERROR)) {
                LOGGER.error("Couldn't get System properties", e);
            }
        }
    }
}
