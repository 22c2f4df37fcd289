package logging;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import util.ResourceLoader;

/**
 * This class provides the interface for the User Interface layer to
 * have access to the logging framework.  All application source
 * code will go through this class to use the logging framework.
 */
public class log {

    private    final static boolean _DEFAULT_LOGGING_ENABLED  = false;
    private    static LogWriter     _logWriter                = null;
    private    final static Object  _sync                     = new Object();
    private static Class loggingLogClass;


    /**
     * Static initializer for the class
     */
    static {
        // Logging starts here only when this class was loaded by classLoader.FileClassLoader and
        // log.flag is true; otherwise the writer stays null until enable() or
        // buildDebugSubsystem() is called.
        try {
            Properties p = getSystemAndOrLogProperties();
            Class c;
            // The Class object is looked up once and kept in loggingLogClass.
            c = (loggingLogClass != null) ?
                loggingLogClass : (loggingLogClass = classForName("logging.log"));
            String classLoaderName =
                c.getClassLoader().getClass().getName();
            if (classLoaderName.equals("classLoader.FileClassLoader")) {
                if (determineLoggingStatus(p)) {  // starts logging if
                    _logWriter = new LogWriter(p);// loggingEnabled = true
                }
            }
        }
        catch (NoClassDefFoundError ncdfe) {
            _logWriter = null;
            System.err.println("NoClassDefFoundError caught in initialization.");
        }
        catch (LogWriterException lwe) {
            _logWriter = null;
            System.err.println(lwe.getMessage());
        }
        catch (Exception e) {
            System.err.println("Exception caught in the logging static " +
                               "initializer.");
        }
    }

    /**
     * Private helper method called from the static initializer and enable
     * to get the SystemAndOrLogProperties.
     *
     * @return
     */
    private static Properties getSystemAndOrLogProperties() {
        // The log.properties system property may name another resource; without it the resource
        // named log.properties is used.
        String filename = "log.properties"; // use default
        Properties p = null;
        try {
            filename = System.getProperty("log.properties", filename);
            // System properties act as defaults, so keys in the log properties file win over them.
            p = new Properties(System.getProperties());
        }
        catch (SecurityException se) {
            p = new Properties();
        }
        try {
            p.load(ResourceLoader.getResourceAsStream(filename));
        }
        catch (Exception e) {
            System.err.println("Exception caught in " +
                "getSystemAndOrLogProperties().");
        }
        return p;
    }

    /**
     * Private helper method called from the static initializer
     *
     * @param p
     * @return
     */
    private static boolean determineLoggingStatus(Properties p) {
        boolean loggingFlag = _DEFAULT_LOGGING_ENABLED;
        String slf = p.getProperty("log.flag");
        if (null != slf) {    // there is a value
            // Any value other than "true", ignoring case, turns logging off.
            loggingFlag = Boolean.valueOf(slf).booleanValue();
        }
        return loggingFlag;
    }

    /**
     * This method enables the logging framework to log messages sent to it
     * by the front end.
     * This method will read the log properties file.  If the log properties
     * are already read, use build...Subsystem() API to reread the properties
     * file.
     */
    public static boolean enable() {
        boolean    status = true;
        // Holds the lock so two threads calling enable() do not both build a writer.
        synchronized(_sync) {      // only enable if not already enabled
            try {
                if (null == _logWriter) {
                    Properties p = getSystemAndOrLogProperties();
                    _logWriter = new LogWriter(p);
                }
            }
            catch (NoClassDefFoundError ncdfe) {
                _logWriter = null;
                System.err.println("NoClassDefFoundError caught in " +
                                   "log.enable().");
                status = false;
            }
            catch (LogWriterException lwe) {
                _logWriter = null;
                System.err.println(lwe.getMessage());
                status = false;
            }
            catch (Exception e) {
                System.err.println("Exception caught in log.enable().");
                status = false;
            }
        }
        return status;
    }

    /**
     * This method disables the logging framework.
     *
     * @return    True if the logging framewhork is successfully disabled.
     *            False if the disabling fails.
     */
    public static boolean disable() {
        return shutdown();
    }

    /**
     * This method writes to the log.  This is the main entry point for the
     * application source code to log.  This method assumes that there is no
     * serializable part of the log.
     * @param category - category name of the log message
     * @param severity - the severity level for the log message
     * @param message – message to be logged
     * <pre>
     * @return - true if the log was successfull
     *           false otherwise
     * </pre>
     */
    public static boolean write(String category,
                                Severity severity,
                                Object message) {
        return write(category, severity, message, null);
    }
    /**
     * This method writes to the log.  This is the main entry point for the
     * application source code to log.
     * @param category - category name of the log message
     * @param severity - the severity level for the log message
     * @param message – message to be logged
     * @param serializableObject – an additional object to be logged
     * <pre>
     * @return - true if the log was successfull
     *           false otherwise
     * </pre>
     */
    public static boolean write(String category,
                                Severity severity,
                                Object message,
                                Object serializableObject) {
        boolean status = true;
        try {
            // A null writer, meaning logging was not started or was shut down, throws
            // NullPointerException here, which is caught below and reported as false.
            if (_logWriter.isLoggingEnabled(severity,category)) {
                _logWriter.write(category, severity, message, serializableObject);
            }
            else
                status = false;
        }
        catch (NullPointerException npe) {
            status = false;
        }
        catch (LogWriterException lwe) {
            System.err.println(lwe.getMessage());
            status = false;
        }
        catch (Exception e) {
            System.err.println("Exception caught in log.write().");
            status = false;
        }
        return status;
    }
    /**
     * This method dumps a throwable to the log.
     * @param category - category name of the log message
     * @param severity - the severity level for the log message
     * @param message – message to be logged
     * @param throwable – the throwable to be logged
     * <pre>
     * @return - true if the log was successfull
     *           false otherwise
     * </pre>
     */
    public static boolean dump(String category,
                               Severity severity,
                               Object message,
                               Throwable throwable) {
        boolean status = true;
        try {
            // Unlike write(), this does not check the severity and category first.
            _logWriter.write(category, severity, message, throwable);
        }
        catch (NullPointerException npe) {
            status = false;
        }
        catch (LogWriterException lwe) {
            System.err.println(lwe.getMessage());
            status = false;
        }
        catch (Exception e) {
            System.err.println("Exception caught in log.write().");
            status = false;
        }
        return status;
    }
    /**
     * This method allows the user to check the current logging status.
     * <pre>
     * @return - true if the logging is enabled
     *           false if the logging is disabled
     * </pre>
     */
    public static boolean isLoggingEnabled() {
        // A non-null writer counts as enabled; only the null case and an exception from the call
        // give false.
        try {
            _logWriter.getSeverityLevel();
            return true;
        }
        catch (NullPointerException npe) {}
        catch (Exception e) {}
        return false;
    }
    /**
     * This method allows the user to check whether a particular category
     * is enabled.
     * <pre>
     * @return - true if this category is enabled
     *           false otherwise
     * </pre>
     */
    public static boolean isLoggingEnabled(Severity s, String category) {
        boolean status = false;
        try {
            status = _logWriter.isLoggingEnabled(s, category);
        }
        catch (NullPointerException npe) {}
        catch (Exception e) {
            System.err.println("Exception caught in log.isLoggingEnabled().");
        }
        return status;
    }
    /**
     * This method allows the user to retrieve the current severity level.
     * <pre>
     * @return - current Severity level if successfull.
     *           null otherwise
     * </pre>
     */
    public static Severity currentSeverityLevel() {
        try {
            return _logWriter.getSeverityLevel();
        }
        catch (NullPointerException npe) {}
        catch (Exception e) {
            System.err.println("Exception caught in " +
                "log.currentSeverityLevel().");
        }
        return null;
    }
    /**
     * This method allows the user to set the severity level of the
     * logging framework.
     * <pre>
     * @return - true if the method is successful.
     *           false otherwise.
     * </pre>
     */
    public static boolean setSeverityLevel(Severity sLevel) {
        boolean status = true;
        try {
            _logWriter.setSeverityLevel(sLevel);
        }
        catch (NullPointerException npe) {
            status = false;
        }
        catch (Exception e) {
            status = false;
            System.err.println("Exception caught in " +
                "log.setSeverityLevel().");
        }
        return status;
    }
    /**
     * This method allows the user to set the individual category status.
     * The category name can be identified from identifyCategories().
     * <pre>
     * @return - true if the method is successful.
     *           false otherwise.
     * </pre>
     */
    public static boolean setCategoryStatus(String categoryName,
        LogCatState catState) {
        boolean status = true;
        try {
            _logWriter.setCategoryStatus(categoryName, catState);
        }
        catch (NullPointerException npe) {
            status = false;
        }
        catch (Exception e) {
            status = false;
            System.err.println("Exception caught in " +
                "log.setCategoryStatus().");
        }
        return status;
    }
    /**
     * This method lists what categories are available so the user knows
     * which categories can be changed.
     * <pre>
     * @return - "Categories:" followed by the categories if successful
     *           Categories:{Unknown} if unsuccessful.
     * </pre>
     */
    public static String identifyCategories() {
        try {
            return "Categories:" + _logWriter.identifyCategories();
        }
        catch (NullPointerException npe) {}
        catch (Exception e) {
            System.err.println("Exception caught in " +
                               "log.identifyCategories().");
        }
        return "Categories:{Unknown}";
    }
    /**
     * This method enumerates the categories so that a GUI can be made to
     * dynamically display all the possible categories.
     * <pre>
     * @return - Enumeration of the categories, or null if unavailable.
     * </pre>
     */
    public static Enumeration enumerateCategories() {
        try {
            return _logWriter.enumerateCategories();
        }
        catch (NullPointerException npe) {}
        catch (Exception e) {
            System.err.println("Exception caught in " +
                               "log.enumerateCategories().");
        }
        return null;
    }
    /**
     * This method enumerates the categories so that a GUI can be made to
     * dynamically display all the possible categories' detail information.
     * For each category the enumeration holds the two elements returned by
     * enumerateCategories() followed by the category description.
     * <pre>
     * @return - Enumeration of the category elements and descriptions.
     * </pre>
     */
    public static Enumeration enumerateCategoriesWithDesc() {
        String key = "log.cat.";
        try {
            Vector v = new Vector();
            Enumeration e = _logWriter.enumerateCategories();
            Properties p = getSystemAndOrLogProperties();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                v.add(name);
                // Each category takes two elements from the enumeration: the name, then a second
                // value copied as it is.
                v.add(e.nextElement());
                // Descriptions are looked up under keys that begin with "_log.cat." and end in
                // ".desc"; a missing key adds null.
                v.add(p.getProperty("_log.cat." +
                    name + ".desc"));
            }
            return v.elements();
        }
        catch (NullPointerException npe) {}
        catch (Exception e) {
            System.err.println("Exception caught in " +
                               "log.enumerateCategories().");
        }
        return null;
    }
    /**
     * This method sets the maximum log file size.  Normally set in the
     * config file.
     * <pre>
     * @return - true if the method is successful.
     *           false otherwise.
     * </pre>
     */
    public static boolean setMaximumLogFileSize(long maxSize) {
        boolean status = true;
        try {
            _logWriter.setMaximumLogFileSize(maxSize);
        }
        catch (NullPointerException npe) {
            status = false;
        }
        catch (LogWriterException lwe) {
            System.err.println(lwe.getMessage());
            status = false;
        }
        catch (Exception e) {
            status = false;
            System.err.println("Exception caught in " +
                "log.setMaximumLogFileSize().");
        }
        return status;
    }
    /**
     * This method sets the log file name.  Normally set in the
     * config file.
     * <pre>
     * @return - true if the method is successful.
     *           false otherwise.
     * </pre>
     */
    public static boolean setLogFileName(String fileName) {
        boolean status = true;
        try {
            _logWriter.setLogFileName(fileName);
        }
        catch (NullPointerException npe) {
            status = false;
        }
        catch (LogWriterException lwe) {
            System.err.println(lwe.getMessage());
            status = false;
        }
        catch (Exception e) {
            status = false;
            System.err.println("Exception caught in " +
                "log.setLogFileName().");
        }
        return status;
    }
    /**
     * Clears the log.
     * <pre>
     * @return - true if the method is successful.
     *           false otherwise.
     * </pre>
     */
    public static boolean cleanLog() {
        boolean status = true;
        try {
            _logWriter.cleanLog();
        }
        catch (NullPointerException npe) {
            status = false;
        }
        catch (LogWriterException lwe) {
            System.err.println(lwe.getMessage());
            status = false;
        }
        catch (Exception e) {
            status = false;
            System.err.println("Exception caught in " +
                "log.cleanLog().");
        }
        return status;
    }
    /**
     * This method shuts down the logging framework.  Once the shutdown()
     * is performed, the logging framework needs to be build again.
     * <pre>
     * @return - true if the method is successful.
     *           false otherwise.
     * </pre>
     */
    public static boolean shutdown() {
        boolean isSuccessful = true;
        synchronized(_sync) {      // don't allow buildXSubsystems to happen
            // The field is cleared before the old writer is shut down, so new calls fail fast
            // instead of using a writer that is closing.
            LogWriter logWriter = _logWriter;
            _logWriter = null;
            try {
                logWriter.shutdown();
            }
            catch (NullPointerException npe) {
                // A null writer throws here, so shutting down twice counts as success.
                isSuccessful = true;     // trying to shutdown twice is okay
            }
            catch (Exception e) {
                System.err.println("Exception caught in log.shutdown().");
                isSuccessful = false;
            }
        }
        return isSuccessful;
    }
    /**
     * This method builds DEBUG subsystem.  It is intended for
     * testing/debugging.
     * <pre>
     * @return - true if the method is successful.
     *           false otherwise.
     * </pre>
     */
    public static boolean buildDebugSubsystem() {
        boolean isSuccessful = true;
        synchronized(_sync) {
            try {
                Properties p = getSystemAndOrLogProperties();
                // Replaces any current writer without shutting it down first.
                _logWriter = new LogWriter(p, true);
            }
            catch (NoClassDefFoundError ncdfe) {
                _logWriter = null;
                System.err.println("NoClassDefFoundError caught in " +
                    "log.buildDebugSubsystem().");
                isSuccessful = false;
            }
            catch (LogWriterException lwe) {
                _logWriter = null;
                System.err.println(lwe.getMessage());
                isSuccessful = false;
            }
            catch (Exception e) {
                System.err.println("Exception caught in " +
                                   "log.buildDebugSubsystem().");
                isSuccessful = false;
            }
        }
        return isSuccessful;
    }

    static Class classForName(String cn) {
        try {
            return Class.forName(cn);
        }
        catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error, which the static initializer catches on its
            // own.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
