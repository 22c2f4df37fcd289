package database;

import java.util.Hashtable;

import logging.Severity;
import logging.log;

import util.SingletonRegistry;

/**
 * Produces instances of database drivers for the various supported database types.  To add
 * an additional database driver, create an additional database type class.  For example to
 * support a database type named "Oracle", one would create a class OracleDbDriver within
 * the same directory as this DbDriverFactory and within the 'database' package.
 *
 *
 */
public class DbDriverFactory
{
	// The one and only instance of this singleton-based factory....
	private static DbDriverFactory _instance;

	private static Class dbDriverFactoryClass;

	/**
	 * The registry call happens before the instance is created. loadClass turns a missing class
	 * into NoClassDefFoundError, which fails class initialization.
	 */
	static
	{
	    // Register the unique class id for this factory
		SingletonRegistry.register
		(
			dbDriverFactoryClass != null ? dbDriverFactoryClass : (dbDriverFactoryClass = loadClass("database.DbDriverFactory"))
		);

		// Instantiate a singleton instance of this factory
		_instance = new DbDriverFactory();
	}

	/**
	 * This is a cache of drivers keyed by driver name, so each name is instantiated at most once
	 * per factory.
	 */
	private Hashtable _drivers;

	/**
	 * Gets the default instance of this singleton factory.
	 *
	 * @return the default single instance of the factory
	 */
	public static DbDriverFactory getInstance()
	{
		return(_instance);
	}

	/**
	 * Constructor
	 */
	public DbDriverFactory()
	{
		_drivers = new Hashtable();
	}

	/**
	 * Gets an instance of the specified named database driver.  If the named database
	 * driver has already been instantiated, that reference is returned.  If not,
	 * one is instantiated and then returned.  The names are the same as the names for
	 * the database types.  For example, given 'Oracle' as input causes an 'OracleDbDriver'
	 * instance to be returned.  To add more database drivers, simply extend the DbDriverImpl
	 * class and provide it a unique name, e.g. 'AbcDbDriver'.
	 *
	 * @param driverName name of the desired database driver
	 * @return a new or existing database driver
	 */
	public DbDriver newDbDriver(String driverName)
	{
		try
		{
			DbDriver driver = (DbDriver) _drivers.get(driverName);
			if (driver == null)
			{
				// Use reflection to dynamically instantiate the correct database driver...
				driver = (DbDriver) Class.forName("database." + driverName + "DbDriver").getConstructor(driverName.getClass()).newInstance(driverName);
				_drivers.put(driverName, driver);
			}
			return (driver);
		}
		catch (Exception e)
		{
	        log.write(
	            "database",
	            Severity.ERROR,
	            new StringBuffer().append("Unknown database driver <")
	                              .append(driverName)
	                              .append(">")
	                              .toString(),
                e
            );
		}
		// Reached only when loading or constructing the driver failed. Nothing is cached then, so
		// a later call tries again.
		return (null);
	}

	static Class loadClass(String c)
	{
		try
		{
			return (Class.forName(c));
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
