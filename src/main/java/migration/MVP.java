package migration;

/**
 * MVP migration class.
 */
public class MVP implements Migrate
{

	/**
	 * Migrate MVP data.
	 *
	 * @param taskName - name of the migration task
	 * @param graniteVersion - current version of granite
	 * @param migratedVersion - previously migrated version of granite
	 * @param platform - Windows NT, Mac OS, or UNIX
	 */
	public void migrate(String taskName, String graniteVersion,
						String migratedVersion, String platform)
	{
		// The steps chain in ascending order. Starting from 6.0, all five migrations run in turn
		// and end at 10.1, so the order of these blocks must not change.
		if ("6.0".equals(migratedVersion))
		{
			Migrate mig = new migration.v60to71.MVP();
			mig.migrate(taskName, graniteVersion, migratedVersion, platform);
			// Each step receives the version it migrates from, not the original migratedVersion
			// argument.
			migratedVersion = "7.1";
		}

		// 7.2 also goes through the same 7.1-to-7.3 step.
		if ("7.1".equals(migratedVersion) || "7.2".equals(migratedVersion))
		{
			Migrate mig = new migration.v71to73.MVP();
			mig.migrate(taskName, graniteVersion, migratedVersion, platform);
			migratedVersion = "7.3";
		}

		if ("7.3".equals(migratedVersion) || "7.3.5".equals(migratedVersion))
		{
			Migrate mig = new migration.v73to74.MVP();
			mig.migrate(taskName, graniteVersion, migratedVersion, platform);
			migratedVersion = "7.4";
		}

		if ("7.4".equals(migratedVersion) || "7.4.1".equals(migratedVersion) ||
	    	"8.0".equals(migratedVersion) || "8.2".equals(migratedVersion) ||
			"8.3".equals(migratedVersion) || "8.4".equals(migratedVersion) ||
			"8.5".equals(migratedVersion))
		{
			Migrate mig = new migration.v7_4to10_0.MVP();
			mig.migrate(taskName, graniteVersion, migratedVersion, platform);
			migratedVersion = "10.0";
		}

		if ("10.0".equals(migratedVersion) || "10.0.1".equals(migratedVersion))
		{
			Migrate mig = new migration.v10_0to10_1.MVP();
			mig.migrate(taskName, graniteVersion, migratedVersion, platform);
			migratedVersion = "10.1";
		}
	}
}
