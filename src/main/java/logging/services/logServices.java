package logging.services;

import core.Element;
import core.MapElem;
import core.ObjectElem;

import java.util.Properties;

import logging.LogWriterException;

import util.ResourceLoader;

/**
 * Holds one instance per subsystem name, while the writers themselves are static and shared.
 * _logWriter is the one every static method and write() act on, and it is repointed by
 * reAssignLogWriter().
 */
public class logServices
{

	/** Default log.flag setting is false, disabled */
        private static final boolean _DEFAULT_LOGGING_ENABLED = false;

	/** Global ServiceLogWriter object. */
	private static ServiceLogWriter _logWriter = null;
	/**
	 * Set by the private constructor, once per JVM, when the class was loaded by
	 * classLoader.FileClassLoader and log.flag is true, or by enable(). Cleared by shutdown().
	 */
	private static ServiceLogWriter _logWriterDiscovery = null;
	private static ServiceLogWriter _logWriterDevicePolicy = null;

	/**
	* Synchronization object.
	*/
	private static final Object _sync = new Object();

	/** Tree of Logging Services objects. */
	private static Element _logServicesInstance = new MapElem();

	/**
	 * Cached lazily by the constructor so classForName() runs at most once while it succeeds.
	 */
	private static Class logServicesClass;

	/**
	 * Not synchronized, so two threads asking for the same new subsystem can both construct an
	 * instance. The writer fields are still guarded by their own null checks.
	 */
	public static logServices getlogServices(String subsystem) 
	{
		// Unknown names still get an instance, but that instance never creates a writer.
		if (!_logServicesInstance.hasChild(subsystem)) {
			_logServicesInstance.addChild(subsystem, new ObjectElem(new logServices(subsystem)));
		}
		return (logServices) _logServicesInstance.getChild(subsystem).objectValue();
	}

	/**
	 * Retrieves the system Properties and/or the 'log.properties' file.
	 * @return the system properties and/or log.properties file.
	 */
	private static Properties getSystemAndOrLogProperties()
	{

		String logPropertiesName = "log.properties";
		Properties properties;

		try {
			// The log.properties system property can name a different file. If reading system
			// properties is denied, the default name is kept.
			logPropertiesName = System.getProperty("log.properties", logPropertiesName);
			// System properties become defaults only, so a value in the file overrides a system
			// property of the same key.
			properties = new Properties(System.getProperties());
		} catch (SecurityException ignoreException) {
			// Without system-property access, only the file's values are used.
			properties = new Properties();
		}

		// A missing file or a failed load leaves the system-property defaults in place. The class
		// reports it on stderr and does not throw.
		try {
			// Attempt to load the properties file, use default values if it fails.
			properties.load(ResourceLoader.getResourceAsStream(logPropertiesName));
		} catch (Exception ignoreException1) {
			System.err.println("Exception caught in getSystemAndOrLogProperties().");
		}
		return properties;
	}

	/**
	 * Determine the status of logging service at server startup
	 */
	private static boolean determineLoggingStatus(Properties properties)
	{
                boolean loggingEnabled = _DEFAULT_LOGGING_ENABLED;
                // Missing key means logging stays off.
                String property = properties.getProperty("log.flag");   // default to off
                if (property != null) {
                       // Any value other than "true", ignoring case, turns logging off, for
                       // example "yes" or "1".
                       loggingEnabled = Boolean.valueOf(property);
                }
   		return loggingEnabled;
	}

	/**
	* Sets and starts _logWriter object if it is not already enabled.
	*/
	public static boolean enable()
	{
		boolean enabled = true;

		synchronized (_sync) {
			try {
				// Repeated calls keep the existing writer. A writer installed by
				// reAssignLogWriter() also counts as enabled here.
				if (_logWriter == null) {  // initialized to null by default

					// get system properties and/or log.properties file.
					Properties properties = getSystemAndOrLogProperties();

					// create and start the ServiceLogWriter with the discovery.log file name
					_logWriter = new ServiceLogWriter(properties, "discovery.log");
					if (_logWriterDiscovery == null) {
						_logWriterDiscovery = _logWriter;
					}
				}
			} catch (NoClassDefFoundError noClassDefFoundError) {
				// A failed construction leaves no writer, so later calls report false instead of
				// using a half-built one.
				_logWriter = null;
				System.err.println("NoClassDefFoundError caught in logServices.enable().");
				enabled = false;
			} catch (LogWriterException e) {
				_logWriter = null;
				System.err.println(e.getMessage());
				enabled = false;
			} catch (Exception e) {
				// Other exceptions leave _logWriter unchanged, which is either null or the
				// previous writer.
				System.err.println("Exception caught in logServices.enable().");
				enabled = false;
			}
		}

		return enabled;
	}

	/**
	 * Disabling is a full shutdown. enable() must be called again to log.
	 */
	public static boolean disable()
	{
		return shutdown();
	}

	/**
	 * Calls the ServiceLogWriter object of the given subsystem to write the message.
	 * Returns false if no writer is available or writing fails.
	 */
	public boolean write(String subsystem, Object message)
	{
		return write(subsystem, null, message, null);
	}
	public boolean write(String subsystem, String tag, Object message)
	{
		return write(subsystem, tag, message, null);
	}
	public boolean write(String subsystem, String tag, Object message, Object detail)
	{
		boolean success = true;
		// Repoints the shared _logWriter for this subsystem before writing, holding _sync so
		// another write() cannot repoint it in between. Subsystems other than "discovery" and
		// "devicePolicy" keep whatever writer was last assigned.
		synchronized (_sync) {
			reAssignLogWriter(subsystem);
			try {
				if (tag != null) {
					_logWriter.write(message, tag, detail);
				} else {
					_logWriter.write(message, detail);
				}
			} catch (NullPointerException e) {
				success = false;
			} catch (LogWriterException writerExcept) {
				System.err.println(writerExcept.getMessage());
				success = false;
			} catch (Exception exception) {
				System.err.println("Exception caught in logServices.write().");
				success = false;
			}
		}

		return success;
	}

	public static void reAssignLogWriter(String subsystem)
	{
		// Throws NullPointerException on a null subsystem. Not synchronized on _sync.
		if (subsystem.equals("discovery")) {
			_logWriter = _logWriterDiscovery;
		} else if (subsystem.equals("devicePolicy")) {
			_logWriter = _logWriterDevicePolicy;
		}
	}

	/**
	 * If the Logging Services is enabled, sets the maximum log file size
	 * to the long parameter.
	 *
	 * @param maxSize the specified maximum size for log files
	 */
	public static boolean setMaximumLogFileSize(long maxSize)
	{
		boolean success = true;
		try {
			// Acts on whichever writer the last write() or enable() installed.
			_logWriter.setMaximumLogFileSize(maxSize);
		} catch (NullPointerException e) {
			success = false;
		} catch (LogWriterException writerExcept) {
			System.err.println(writerExcept.getMessage());
			success = false;
		} catch (Exception exception) {
			System.err.println("Exception caught in logServices.setMaximumLogFileSize().");
			success = false;
		}
		return success;
	}

	/**
	 * If the Logging Services is enabled, sets the log file name
	 * to the String parameter.
	 *
	 * @param fileName the specified name to be used as the log file name.
	 */
	public static boolean setLogFileName(String fileName)
	{
		boolean success = true;
		try {
			_logWriter.setLogFileName(fileName);
		} catch (NullPointerException e) {
			success = false;
		} catch (LogWriterException writerExcept) {
			System.err.println(writerExcept.getMessage());
			success = false;
		} catch (Exception exception) {
			System.err.println("Exception caught in logServices.setLogFileName().");
			success = false;
		}

		return success;
	}

	/**
	 * Cleans out the logging directory through the ServiceLogWriter.
	 */
	public static boolean cleanLog()
	{
		boolean success = true;

		try {
			_logWriter.cleanLog();
		} catch (NullPointerException e) {
			success = false;
		} catch (LogWriterException writerExcept) {
			System.err.println(writerExcept.getMessage());
			success = false;
		} catch (Exception exception) {
			System.err.println("Exception caught in logServices.cleanLog().");
			success = false;
		}
		return success;
	}

	/**
	* Shuts down the ServiceLogWriter object.
	*/
	public static boolean shutdown()
	{
		boolean success = true;
		synchronized (_sync) {
			// Save _logWriter in a temporary and set _logWriter to null to
			// ensure that only one thread can shut down the ServiceLogWriter.
			ServiceLogWriter writer = _logWriter;

			// Nulled before shutdown so a concurrent caller sees no writer. The per-subsystem
			// writers are shut down and cleared below as well.
			_logWriter = null;

			try {
				writer.shutdown();
			} catch (NullPointerException e) {
				success = true;
			} catch (Exception exception) {
				System.err.println("Exception caught in logServices.shutdown().");
				success = false;
			}

			ServiceLogWriter[] others = { _logWriterDiscovery, _logWriterDevicePolicy };
			_logWriterDiscovery = null;
			_logWriterDevicePolicy = null;
			for (int i = 0; i < others.length; i++) {
				if (others[i] != null && others[i] != writer) {
					try {
						others[i].shutdown();
					} catch (Exception exception) {
						System.err.println("Exception caught in logServices.shutdown().");
						success = false;
					}
				}
			}
		}

		return success;
	}

	/*
	 * Builds the debug subsystem.
	 */
	public static boolean buildDebugSubsystem()
	{
		boolean success = true;
		// Unlike enable(), this always replaces _logWriter, even if one already exists.
		synchronized (_sync) {
			try {
				// get system properties and/or log.properties file.
				Properties properties = getSystemAndOrLogProperties();

				// create and start the ServiceLogWriter with the discovery.log file name
				_logWriter = new ServiceLogWriter(properties, "discovery.log", true);
			} catch (NoClassDefFoundError noClassDefFoundError) {
				_logWriter = null;
				System.err.println("NoClassDefFoundError caught in logServices.buildDebugSubsystem().");
				success = false;
			} catch (LogWriterException e) {
				_logWriter = null;
				System.err.println(e.getMessage());
				success = false;
			} catch (Exception e) {
				System.err.println("Exception caught in logServices.buildDebugSubsystem().");
				success = false;
			}
		}
		return success;
	}

	/**
	 * Turns a checked ClassNotFoundException into NoClassDefFoundError, which the constructor
	 * catches.
	 */
	static Class classForName(String className)
	{
		try {
                        return Class.forName(className);
                } catch (ClassNotFoundException exception) {
                        throw new NoClassDefFoundError(exception.getMessage());
                }
	}

	private logServices(String subsystem)
	{
		try {
			// get system properties and/or log.properties file.
			Properties properties = getSystemAndOrLogProperties();

			// create the ServiceLogWriter only when loaded by the FileClassLoader and logging is enabled.
			if ((((logServicesClass!=null)?logServicesClass:(logServicesClass=classForName("logging.services.logServices"))) .
				getClassLoader().getClass().getName()).equals("classLoader.FileClassLoader")) {
				if (determineLoggingStatus (properties)) {
					if (subsystem.equals("discovery")) {
						if (_logWriterDiscovery == null) {
							_logWriterDiscovery = new ServiceLogWriter(properties, "discovery.log");
						}
					} else  if (subsystem.equals("devicePolicy")) {
						if (_logWriterDevicePolicy == null) {
							_logWriterDevicePolicy = new ServiceLogWriter(properties, "devicePolicy.log");
						}
					}
				}
			}
		} catch (NoClassDefFoundError noClassDefFoundError) {
			_logWriter = null;
			System.err.println("NoClassDefFoundError caught in initialization.");
		} catch (LogWriterException e) {
			_logWriter = null;
			System.err.println(e.getMessage());
		} catch (Exception e) {
			System.err.println("Exception caught in the logging static initializer.");
		}
	}
}
