package migration.v73to74;

import logging.Severity;
import logging.log;

import migration.Migrate;

/**
 * MVP data step from release 7.3 to 7.4. This program writes its data only in the 7.4 and
 * later formats, so there is nothing of the older release to convert; the step is logged.
 */
public class MVP implements Migrate
{
	/**
	 * Logging is the whole step. graniteVersion and platform are unused and nothing is read or
	 * written.
	 */
	public void migrate(String taskName, String graniteVersion, String migratedVersion, String platform)
	{
		log.write("migration", Severity.INFORMATION, taskName + ": MVP data from " + migratedVersion + " needs no conversion to 7.4");
	}
}
