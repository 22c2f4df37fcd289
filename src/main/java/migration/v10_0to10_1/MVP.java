package migration.v10_0to10_1;

import logging.Severity;
import logging.log;

import migration.Migrate;

/**
 * MVP data step from release 10.0 to 10.1. This program writes its data only in the 10.1 and
 * later formats, so there is nothing of the older release to convert; the step is logged.
 */
public class MVP implements Migrate
{
	/**
	 * Only writes a log line. graniteVersion and platform are not used and no data is touched, so
	 * a rerun just logs again.
	 */
	public void migrate(String taskName, String graniteVersion, String migratedVersion, String platform)
	{
		log.write("migration", Severity.INFORMATION, taskName + ": MVP data from " + migratedVersion + " needs no conversion to 10.1");
	}
}
