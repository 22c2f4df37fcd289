package migration;

/**
 * One migration task of migration/Migration.properties.
 */
public interface Migrate
{
	/**
	 * @param taskName - name of the migration task
	 * @param graniteVersion - current version of granite
	 * @param migratedVersion - previously migrated version of granite
	 * @param platform - Windows NT, Mac OS, or UNIX
	 */
	void migrate(String taskName, String graniteVersion, String migratedVersion, String platform);
}
