package migration.v7_4to10_0;

import logging.Severity;
import logging.log;

import migration.Migrate;

/**
 * MVP data step from release 7.4 to 10.0. This program writes its data only in the 10.0 and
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
		log.write("migration", Severity.INFORMATION, taskName + ": MVP data from " + migratedVersion + " needs no conversion to 10.0");
	}
}
