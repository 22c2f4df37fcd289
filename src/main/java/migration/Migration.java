package migration;

import core.Element;
import core.Evaluatable;
import core.ListElem;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import util.Parameter;
import util.Parse;
import util.ResourceLoader;

/**
 * Migration object for migrating from one major version to the next.
 * It keeps track of what version the migration is migrate from and managing
 * migration classes based on named property files.
 * @see ObjectStore
 */

public class Migration extends OperationElem
{

	/** The Evaluatable that performs the command. */
	private Evaluatable _command;

	/**
	 * Implements Operation for this Evaluatable.  Calls the eval() method of
	 * the Evaluatable instruction on the Element parameter and return the
	 * resulting Element.
	 *
	 * @return the Element created by the 'eval' method of the _command
	 *         Evaluatable object.
	 * @param element the current Element.
	 * @param arguments the arguments for the method.
	 * @throws ObjectStoreException if the _command Evaluatable object throws.
	 */
	public Element eval(Element element, ListElem arguments) throws ObjectStoreException
	{
		return _command.eval( element, arguments );
	}

	/**
	 * Constructor object that instantiates the Evaluatable to use.
	 *
	 * @param arguments list that contains the name of the Evaluatable to use
	 */
	public Migration(ListElem arguments)
	{
		// The first argument names a nested class, so "Migrate" becomes
		// migration.Migration$Migrate. Any failure, including an empty list, is rethrown as
		// ObjectStoreException.
		try {
			// get the instruction name from the first argument.
			String commandName = arguments.getChild(0).stringValue();

			// instantiate an Evaluatable object based on the instruction name.
			_command = (Evaluatable)Class.forName("migration.Migration$" + commandName).newInstance();
		}
		catch(Exception e) {
			throw new ObjectStoreException("Migration.Migration()",e);
    	}
	}

	/**
	 * Migrate class used to migrate Granite data to the next major release.
	 */
	public static class Migrate implements Evaluatable
	{
		/**
		 * Loaded once per class. If the properties file fails to load with an IOException, the
		 * task lists are missing, so processTaskInOrder() gets null and its StringTokenizer
		 * throws. That exception is swallowed, so no tasks run.
		 */
		private static final Properties _migrationTask = new Properties();
  		private static final Element _graniteVersion;
		private static final Element _migratedVersion;
		private static final String _platform;
		private static final String MIGRATION_PROPERTIES = "migration/Migration.properties";

    	static {
    		try {
	       		// open property file load values
        		_migrationTask.load
					(ResourceLoader.getResourceAsStream (MIGRATION_PROPERTIES));
    		}
    		catch (IOException notExpected) {
				// ignore exception
    		}
       		_graniteVersion = ObjectStore.getAttribute("version.granite");
			// Captured at class load. Later changes to migration.version, including the one made
			// by updateParameters(), are not seen by this class.
			_migratedVersion = new StringElem(Parameter.get("migration.version"));
			_platform = getPlatform();
		}

		/**
		 * Get the platform that the program is running on.
		 *
		 * @return platform Granite is running on.
		 */
        public static final String getPlatform() {
            final String os = System.getProperty( "os.name" );
            // The prefixes can be changed through Parameter. Any OS name that matches neither
            // prefix is treated as UNIX.
            if ( os.startsWith( Parameter.get("WindowsOSNameStartsWith", "Windows")))
                return "Windows NT";
            if ( os.startsWith( Parameter.get("MacOSNameStartsWith", "Mac" ) ) )
                return "Mac OS";
            return "UNIX";
        }

		/**
		 * Eval method of the Migrate migration class.  This method controls what steps
	   	 * in the migration process will happen.
		 *
		 * @param element to be used in migration.
		 * @param arguments for this instruction.
		 */
    	public Element eval(Element element, ListElem arguments) throws ObjectStoreException
    	{
			// Run the pre-migration tasks listed in the property file.
			processTaskInOrder(_migrationTask.getProperty("_preMigrationOrder"));

			// A downgrade moves the data away and skips migration. Equal versions, or versions
			// that cannot be parsed, do neither.
			if (isDownLevel()) {
				// If you are installing an older version, the data is moved
				// to dataDir.backup.
				moveDataDirectory();
			} else if (isMigrationNeeded()) {
				// Take dataDir and save to dataDir.backup
				backupDataDirectory();

				// Execute list of steps to migrate from one release to the next.
				processTaskInOrder(_migrationTask.getProperty("_migrationOrder"));

				// Update the last migration MapElem.
				updateLastMigration();
			}
			// Runs on every path that completes, so migration.version ends at the current version,
			// even after a downgrade. A failed task skips it.
			updateParameters();

			return NullElem.getInstance();
		}

	   	/*---------------------------------------------------------------------------
	    /
	   	/		Utilities to be used for the migration process.
	   	/
	   	/--------------------------------------------------------------------------*/
		/**
		 * Checks to see if you are migrating down to an older version.
		 *
		 * @return true if you are installing an older version.
		 */
		private boolean isDownLevel()
		{
			try {
				// A NumberFormatException from the comparison counts as "not down-level".
				if (Parse.compareJavaVersionStrings(_migratedVersion.stringValue(),
												 _graniteVersion.stringValue()) > 0)
					return true;
			} catch (NumberFormatException e)
			{
			}
			return false;
		}

		/**
		 * Checks to see if migration is needed.
		 *
		 * @return true if a migration needs to be run.
		 */
		private boolean isMigrationNeeded()
		{
			try {
				if (Parse.compareJavaVersionStrings(_migratedVersion.stringValue(),
												 _graniteVersion.stringValue()) < 0)
					return doesDataExist();
			} catch (NumberFormatException e)
			{
			}
			return false;
		}

		/**
		 * Checks to see if dataDir has files to migrate.
		 *
		 * @return true if 'mvserver.properties' (check file) is found in dataDir.
		 */
	    private boolean doesDataExist() {
	        String checkFile = Parameter.get("directories.dataDir") + File.separator +
							   "mvserver.properties";
	        File file = new File(checkFile);
	        return file.exists();
	    }

		/**
		 * Update the parameters with the new granite version information.
		 */
	    private void updateParameters() {
			Parameter.set("migration.migrated", "true");
			Parameter.set("migration.version", _graniteVersion.stringValue());
        }

		/**
		 * Take dataDir and save to dataDir.backup
		 */
        private void backupDataDirectory() {
            String sourceDirectory = Parameter.get("directories.dataDir");
            String destinationDirectory = sourceDirectory + ".backup";
            // The backup runs before any migration task changes dataDir.
            new CopyDirectory(sourceDirectory, destinationDirectory, true).copyDir();
        }


		/**
		 * Take dataDir data and move it to dataDir.backup
		 */
		private void moveDataDirectory() {
            String sourceDirectory = Parameter.get("directories.dataDir");
            String destinationDirectory = sourceDirectory + ".backup";
            new CopyDirectory(sourceDirectory, destinationDirectory, true).moveDir();
        }

		/**
		 * Process the task from the migration property file in the order based on a string.
		 *
		 * @param migrationOrder string that is comma delimited.
		 *
		 * @see processTask()
		 */
		private void processTaskInOrder(String migrationOrder) {

			try {
				StringTokenizer st = new StringTokenizer(migrationOrder, ",");
				while (st.hasMoreTokens())
	            {
					String taskName = st.nextToken().trim();
					// Each token is a property key whose value is a fully qualified Migrate class
					// name. Tokens are trimmed, so "a, b" works.
					processTask(taskName, _migrationTask.getProperty(taskName));
				}
			} catch (ObjectStoreException e) {
				throw e;
			} catch (Exception e) {
				// Ignore errors
			}
		}

		/**
		 * A task to be processed.
		 *
		 * @param taskName of the migration class
		 * @param className name of the Java migration class
		 */
		private void processTask(String taskName, String className) {
			try {
				// A task whose class is missing or fails stops the migration with an
				// ObjectStoreException, so later tasks do not run.
				migration.Migrate mig = (migration.Migrate)Class.forName(className).newInstance();
				mig.migrate(taskName,
							_graniteVersion.stringValue(),
							_migratedVersion.stringValue(),
							_platform);
			} catch (Exception e) {
				throw new ObjectStoreException("Migration.processTask()", e);
			}
		}

		/*---------------------------------------------------------------------------
   		/	updateLastMigration
   		/
   		/	@description	Method that updates the last migration MapElem.
   		/					This is called by the eval() method after the upgrade.
   		/--------------------------------------------------------------------------*/
   		private void updateLastMigration()
        {
       		// Records the pre-upgrade and post-upgrade versions. Runs only after the migration
       		// tasks have been attempted.
       		Element getLastMigration = ObjectStore.getAttribute("GetLastMigration");
       		getLastMigration.addChild("migratedFrom", _migratedVersion);
			getLastMigration.addChild("migratedTo", _graniteVersion);
		}
	}	// end static Migrate class
} // end Migration class
