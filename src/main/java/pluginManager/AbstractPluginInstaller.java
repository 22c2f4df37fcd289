package pluginManager;

import accounts.AccountUtil;

import core.Element;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;

import util.Parse;

/**
	 * Base class for plugin installers that install a plugin from a compressed file.
	 */
abstract class AbstractPluginInstaller extends PluginInstaller
{
	protected static String TRACE_KEY = Util.TRACE_KEY + '.' + "install";
	
	protected PluginMetadata metadata;

	/**
		 * Does storage work required to install a plugin.
		 *
		 * @return an element containing the new referenceID of the plugin and its components
		 */
	public Element preinstall() throws PluginException
	{
		// Authentication runs before any metadata is read, so an unauthenticated caller never
		// reaches the dependency checks or the removal of obsolete plugins.
		authenticate();
		loadPluginMetadata();
		checkPluginId();
		checkCompatibility();
		checkPluginInstallDependencies();
		// Obsolete plugins are removed here, before decompress, so a later failure in this install
		// still leaves them removed.
		checkPluginObsoleteDependencies();

		// Files are unpacked only after every check has passed, so a rejected plugin leaves
		// nothing on disk.
		decompress();

		Element preregistrationRecord = buildPreRegistrationRecord(getPluginRegistrationInformation());
		// The server components must be loadable before postinstall, because _install may need
		// their classes.
		addToClasspath(preregistrationRecord);
		return preregistrationRecord;
	}

	/**
		 * Performs post-installation steps.
		 *
		 * @return the plugin's registration record as an Element.
		 */
	public Element postinstall() throws PluginException
	{
		// Metadata is loaded again because postinstall may run on a different installer instance
		// from preinstall.
		loadPluginMetadata();
		// The id is checked again because another install could have registered the same id since
		// preinstall.
		checkPluginId();
		_install();
		Element regInfo = registerPlugin(buildRegistrationRecord(getPluginRegistrationInformation()));
		// This runs only after registration succeeds, so a failed install leaves the plugin on the
		// deletable list.
		removeFromDeletableList();
		return regInfo;
	}

	/**
		 * Check uniqueness of current plugin
		 *
		 * Checks that this plugin is not already installed and that it is not a
		 * member of the disallowed plugins
		 *
		 * @exception PluginException with errorCode = ALREADY_INSTALLED if plugin is already installed or errorCode = INCOMPATIBLE if the plugin is not compatible
		 */
	private void checkPluginId() throws PluginException
	{
		int id = metadata.getUniqueId().intValue();
		if (Util.isInstalled(id))
		{
			throw new PluginException(PluginException.PluginError.ALREADY_INSTALLED);
		}
		else
		{
			if (Util.getDisallowedPlugins().hasChild(id))
			{
				throw (new PluginException(PluginException.PluginError.INCOMPATIBLE));
			}
		}
	}

	/**
		 * Ensures that this plugin is compatible with the current version of Granite
		 *
		 * Compares the base Granite version from the plugin metadata to the current
		 * version of granite.  Granite's version can be greater or the same as the
		 * version in the metadata but not less.
		 */
	private void checkCompatibility() throws PluginException
	{
		String granite_version = ObjectStore.callRule("version", ListElem.EMPTY_LIST).getChild("granite").stringValue();
		String mom_version = metadata.getBaseGraniteVersion().stringValue();
		// A negative result means the running version is older than the plugin's base version.
		// Equal or newer versions pass.
		if (Parse.compareJavaVersionStrings(granite_version, mom_version) < 0)
		{
			throw new PluginException(PluginException.PluginError.INCOMPATIBLE);
		}
	}

	/**
		 * Ensures that all required plugins for this plugin are already installed.
		 */
	private void checkPluginInstallDependencies() throws PluginException
	{
		Element reqPlugins = metadata.getInstallDependencies();
		Element reqPluginsNames = metadata.getInstallDependencyNames();
		// Names are used only when there is exactly one name per id; otherwise the numeric ids go
		// into the message.
		boolean hasNames = (reqPlugins.getNumChildren() == reqPluginsNames.getNumChildren());
		int size = reqPlugins.getNumChildren();

		if (size > 0)
		{
			Element registeredPlugins = Util.getRegisteredPlugins();
			ListElem missingPlugins = new ListElem();

			// check each reqPlugins if it has entry in registeredPlugins
			for (int ctr = 0; ctr < size; ctr++)
			{
				Element reqPlugin = reqPlugins.getChild(ctr);
				if (!registeredPlugins.hasChild(reqPlugin.intValue()))
				{
					if (hasNames)
					{
						missingPlugins.add(reqPluginsNames.getChild(ctr));
					}
					else
					{
						missingPlugins.add(reqPlugin);
					}
				}
			}

			// if there are missing plugins, generate error
			int missingSize = missingPlugins.getNumChildren();
			if (missingSize > 0)
			{
				// With missing plugins 12 and 40 and no names, the message reads "Requires
				// plugin(s): 12, 40".
				String missingPluginMsg = "Requires plugin(s): ";
				for (int i = 0; i < missingSize; i++)
				{
					missingPluginMsg += missingPlugins.getChild(i).stringValue();
					if (i + 1 < missingSize)
					{
						missingPluginMsg += ", ";
					}
				}
				throw new PluginException(PluginException.PluginError.REQUIRED, new StringElem(missingPluginMsg));
			}
		}
	}

	/**
		 * Removes any installed plugins that are obsoleted by the install of this plugin.
		 */
	private void checkPluginObsoleteDependencies() throws PluginException
	{
		Element obsoletePlugins = metadata.getObsoleteDependencies();
		int size = obsoletePlugins.getNumChildren();

		if (size > 0)
		{
			Element registeredPlugins = Util.getRegisteredPlugins();

			for (int ctr = 0; ctr < size; ctr++)
			{
				Element obsPlugin = obsoletePlugins.getChild(ctr);
				if (registeredPlugins.hasChild(obsPlugin.intValue()))
				{
					try
					{
						// Removal goes through the object store, so it follows the same path as a
						// removal the user asks for.
						ObjectStore.callMethod("pluginManager", "remove", new ListElem().add(obsPlugin.intValue()));
					}
					catch (ObjectStoreException e)
					{
						// removal errors are ignored
					}
				}
			}
		}
	}

	/**
   * add installed plugin into classpath for future loading of class files
   */
	private void addToClasspath(Element preregistrationRecord) throws PluginException
	{
		final ClassLoader cl = this.getClass().getClassLoader();
		int referenceID = preregistrationRecord.getChild("referenceID").intValue();
		String dir = Util.getInstalledPlugin(referenceID) + "/";
		try
		{
			// addResource is looked up by reflection, so this works only with a class loader that
			// has such a method; any other loader ends in INSTALL_FAILURE.
			Method addResource = cl.getClass().getMethod("addResource", new Class[]{fileClass != null ? fileClass : (fileClass = classForName("java.io.File"))});
			Element serverComponents = preregistrationRecord.getChild("components").getChild("server");
			for (int ctr = 0, size = serverComponents.getNumChildren(); ctr < size; ctr++)
			{
				String file = serverComponents.getChild(ctr).stringValue();
				addResource.invoke(cl, new Object[]{new File(dir + file)});
			}
		}
		catch (NoSuchElementException e)
		{
		}
		catch (Exception e)
		{
			throw new PluginException(PluginException.PluginError.INSTALL_FAILURE, new StringElem("Unable to add components to classloader"));
		}
	}

	/**
		 * add data specific to Granite plugin installer
		 */
	private void addPrivateData(RegistrationTemplate regTemplate) throws PluginException
	{
		regTemplate.addElement(regTemplate.INSTALL_DEPENDENCIES, metadata.getInstallDependencies());
		// A new plugin starts with no remove dependencies. Plugins that depend on it add entries
		// later through addRemoveDependencies.
		regTemplate.addElement(regTemplate.REMOVE_DEPENDENCIES, new ListElem());
		regTemplate.addElement(regTemplate.INSTALL_SERVER_RESTART_REQUIRED, metadata.getServerInstallRestartRequired());
		regTemplate.addElement(regTemplate.REMOVE_SERVER_RESTART_REQUIRED, metadata.getServerRemoveRestartRequired());
		regTemplate.addElement(regTemplate.INSTALL_CLIENT_RESTART_REQUIRED, metadata.getClientInstallRestartRequired());
		regTemplate.addElement(regTemplate.REMOVE_CLIENT_RESTART_REQUIRED, metadata.getClientRemoveRestartRequired());
	}

	/**
		 * add common data to template
		 */
	private void addPublicData(RegistrationTemplate regTemplate, Element descriptionData) throws PluginException
	{
		regTemplate.addElement(RegistrationTemplate.REFERENCE_ID, metadata.getUniqueId());
		regTemplate.addElement(RegistrationTemplate.NAME, metadata.getName());
		regTemplate.addElement(RegistrationTemplate.DISPLAY_NAME, metadata.getDisplayName());
		regTemplate.addElement(RegistrationTemplate.VERSION, metadata.getVersion());
		regTemplate.addElement(RegistrationTemplate.INSTALLED_DATE, new StringElem(getTimeStamp()));
		regTemplate.addElement(RegistrationTemplate.INSTALLED_BY, new StringElem(getCurrentUsername()));
		regTemplate.addElement(RegistrationTemplate.COMPONENTS, descriptionData);
	}

	/**
	 * This holds only the reference id and the components, which is all that addToClasspath reads.
	 */
	private Element buildPreRegistrationRecord(Element componentsDetails) throws PluginException
	{
		MapElem preRegistrationRecord = new MapElem();
		preRegistrationRecord.addChild(RegistrationTemplate.REFERENCE_ID, metadata.getUniqueId());
		preRegistrationRecord.addChild(RegistrationTemplate.COMPONENTS, componentsDetails);
		return preRegistrationRecord;
	}

	/**
		 * generate plugin registration data
		 */
	private Element buildRegistrationRecord(Element componentsDetails) throws PluginException
	{
		RegistrationTemplate regTemplate = new RegistrationTemplate();

		addPublicData(regTemplate, componentsDetails);

		addPrivateData(regTemplate);

		return regTemplate.retrieveRegistrationInfo();
	}

	private String getTimeStamp()
	{
		// The timestamp is the Date.toString form in the server's default time zone, not a form
		// meant for parsing.
		return new java.util.Date().toString();
	}

	private String getCurrentUsername()
	{
	   return AccountUtil.getCurrentUsername();
	}

	/**
		 * read manifest and convert to plugin data structure
		 */
	private void loadPluginMetadata() throws PluginException
	{
		metadata = getPluginMetadata();
	}

	/**
		 * register plugin data with Granite
		 */
	private Element registerPlugin(Element registrationRecord) throws PluginException
	{
		try
		{
			int referenceId = registrationRecord.getChild(RegistrationTemplate.REFERENCE_ID).intValue();
			Util.registerPluginData(referenceId, registrationRecord);
			// add removeDependency from other installed plugin to this plugin
			Util.addRemoveDependencies(referenceId, metadata.getInstallDependencies());
			return registrationRecord;
		}
		catch (NoSuchElementException e)
		{
			throw new PluginException(PluginException.PluginError.INSTALL_FAILURE, new StringElem("Unable to register plugin"));
		}
	}

	/**
		 * removes plugin from list of deletable plugins
		 */
	private void removeFromDeletableList() throws PluginException
	{
		PluginPersistenceObject.getInstance().removeDeletablePlugin(metadata.getUniqueId().intValue());
	}

	// methods for installers that extend this class
	protected abstract Element getPluginRegistrationInformation() throws PluginException;

	protected abstract PluginMetadata getPluginMetadata() throws PluginException;

	protected abstract void decompress() throws PluginException;

	protected abstract void _install() throws PluginException;

	public abstract void authenticate() throws PluginException;

	/**
	 * The Class object for File is cached lazily in classForName and reused by every later
	 * addToClasspath call.
	 */
	private static Class fileClass;

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			// A missing core class is rethrown as an Error, since install cannot continue without
			// it.
			throw new java.lang.NoClassDefFoundError(ex.getMessage());
		}
	}

	protected AbstractPluginInstaller(File in)
	{
		super(in);
	}
}
