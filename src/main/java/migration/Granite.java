package migration;

/**
 * Granite migration class.
 */
public class Granite implements Migrate
{

	/**
	 * Migrate Granite data.
	 *
	 * @param taskName - name of the migration task
	 * @param graniteVersion - current version of granite
	 * @param migratedVersion - previously migrated version of granite
	 * @param platform - Windows NT, Mac OS, or UNIX
	 */
	public void migrate(String taskName, String graniteVersion,
						String migratedVersion, String platform)
	{
		// Every listed 7.4–8.5 release goes through the single step to 10.0.
		if ("7.4".equals(migratedVersion) || "7.4.1".equals(migratedVersion) ||
	    	"8.0".equals(migratedVersion) || "8.2".equals(migratedVersion) ||
			"8.3".equals(migratedVersion) || "8.4".equals(migratedVersion) ||
			"8.5".equals(migratedVersion))
		{
			Migrate mig = new migration.v7_4to10_0.Granite();
			mig.migrate(taskName, graniteVersion, migratedVersion, platform);
			// Reassigning lets the next check run too, so one call chains 7.4 through 10.0 to
			// 10.1.
			migratedVersion = "10.0";
		}

		// Versions not listed, and versions already past 10.0.1, fall through and nothing runs.
		if ("10.0".equals(migratedVersion) || "10.0.1".equals(migratedVersion))
		{
			Migrate mig = new migration.v10_0to10_1.Granite();
			mig.migrate(taskName, graniteVersion, migratedVersion, platform);
			migratedVersion = "10.1";
		}
	}
}
