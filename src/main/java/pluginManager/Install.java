/*
 * Installs a plugin from a path given relative to the configured file directory. eval resolves the
 * path, refuses files outside that directory or missing, then runs StartupTasks preinstall and
 * postinstall in that order and passes the postinstall result to observers. The plugin file is
 * removed afterwards whether or not installation succeeded. Any PluginException is logged and
 * becomes the response; otherwise the default response is returned.
 */
package pluginManager;

import core.Element;
import core.ListElem;
import core.ObjectStore;
import core.OperationElem;
import core.StringElem;

import java.io.File;
import java.io.IOException;

import logging.Severity;
import logging.log;

import util.Parameter;

/**
	 * Installs plugins
	 */
public class Install extends OperationElem
{
	private static String TRACE_KEY = Util.TRACE_KEY + '.' + "install";

	/**
		 * {@inheritDoc}
		 *
		 * @param arguments - a single StringElem containing a relative file path for a plugin
		 */
	public Element eval(Element e, ListElem arguments)
	{
		Element response = Util.getResponse();
		File pluginFile = null;

		try
		{
			// Falls back to the working directory when the parameter is unset.
			String fileDir = Parameter.get("directories.fileDir", ".");
			File baseDir = new File(fileStore.Util.convertToSystemPathSeparator(fileDir + File.separator));
			String pluginFilePath = fileStore.Util.convertToSystemPathSeparator(fileDir + File.separator + arguments.getChild(0).stringValue());

			pluginFile = new File(pluginFilePath);
			// Canonical paths resolve ".." and links, so an argument such as "../other.jar" that
			// leaves fileDir is rejected before anything else runs.
			if (!isInsideDirectory(baseDir, pluginFile))
			{
				throw (new PluginException(PluginException.PluginError.INSTALL_FAILURE, new StringElem(pluginFilePath + " is not within the file directory")));
			}
			if (!pluginFile.exists())
			{
				throw (new PluginException(PluginException.PluginError.INSTALL_FAILURE, new StringElem(pluginFilePath + " does not exist")));
			}

			try
			{
				StartupTasks.preinstall(pluginFile);
				notifyObservers(e, StartupTasks.postinstall(pluginFile));
			}
			finally
			{
				// Runs even when preinstall or postinstall throws; files rejected by the checks
				// above are never deleted.
				deletePluginFile(pluginFile);
			}
		}
		catch (PluginException pluginException)
		{
			log.write(TRACE_KEY, Severity.ERROR, "An error occurred during installation", pluginException);
			response = Util.getResponse(pluginException);
		}

		return response;
	}


	private static boolean isInsideDirectory(File dir, File file)
	{
		try
		{
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			// Appending the separator stops base "/data/files" from matching "/data/files2/x.jar".
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException ex)
		{
			// A path that cannot be resolved is treated as outside the directory.
			return false;
		}
	}

	private void deletePluginFile(File pluginFile)
	{
		if (!pluginFile.delete())
		{
			// A failed delete is only logged and does not change the response.
			log.write(TRACE_KEY, Severity.ERROR, new StringBuffer("Unable to delete file: ").append(pluginFile.getName()).toString());
		}
	}

	private void notifyObservers(Element managerSelf, Element plugin)
	{
		ObjectStore.callMethod(managerSelf, "notifyObservers", PluginChangedEvent.buildPluginChanged(plugin, PluginChangedEvent.INSTALLED));
	}

}
