/*
 * Runs the plugin manager's boot work in two phases over the plugins directory and its autoload,
 * installed and uploaded subdirectories. preStartup makes sure the directories exist, empties
 * uploaded, removes obsolete and user plugins, deletes install directories queued by earlier
 * removals, and preinstalls each file in autoload. startup then postinstalls each file in
 * autoload, deletes it, clears the directory, and adds any missing webserver resources for
 * registered plugins. For each file, PluginInstallerFactory chooses the installer. Most errors for
 * a single item are logged or ignored, so one bad plugin does not stop the rest.
 */
package pluginManager;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NoSuchElementException;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;

import java.io.File;
import java.util.StringTokenizer;

import logging.Severity;
import logging.log;

import util.FileSystem;
import util.Parameter;

public final class StartupTasks {
  private static class PluginOperation {
    /**
     * No-op base used as the callback type; anonymous subclasses override operation.
     */
    public void operation(File file) {}
  }

  private static final String  UPLOADED_DIRECTORY             = "uploaded";
  private static final String  AUTOLOAD_DIRECTORY             = "autoload";
  private static final String  INSTALLED_DIRECTORY            = "installed";
  private static final String  TRACE_KEY                      = Util.TRACE_KEY + ".startup";
  /**
   * Comma-separated ids such as "12,40"; when the parameter is unset it is null and the
   * obsolete-id step is skipped.
   */
  private static final String  OBSOLETE_PLUGINS               = Parameter.get("plugins.obsoleteIds", null);

  private static final String  PLUGIN_DIR                     = Parameter.get("directories.pluginDir", "plugins");
  private static final String  PATH_SEPARATOR                 = System.getProperty("file.separator");


  public static void preStartup () {
    // Failures creating or cleaning directories are swallowed so that the remaining steps still
    // run.
    try {
      verifyPluginsDirectory();
      cleanUploadedDirectory();
    } catch (Exception e) {}

    removeObsoletePlugins();

    // Ids queued by Remove.addDirectoryForRemoval during earlier runs.
    Integer [] pluginIds = PluginPersistenceObject.getInstance().getDeletablePlugins();
    removeDeletablePlugins(pluginIds);

    performActionUponAllFiles(new File (PLUGIN_DIR, AUTOLOAD_DIRECTORY), new PluginOperation () {
      public void operation(File file) {
        try {
          preinstall(file);
        } catch (PluginException pe) {
          log.write(Util.TRACE_KEY, Severity.ERROR, "Error preinstalling plugin: " + file.toString(), pe);
          // A file that fails preinstall is deleted, so startup does not postinstall it.
          file.delete();
        }
      }
    });
  }

  public static void startup () {
    performActionUponAllFiles (new File (PLUGIN_DIR, AUTOLOAD_DIRECTORY), new PluginOperation (){
      public void operation(File file) {
        try {
          postinstall(file);
        } catch (PluginException pe) {
          log.write(Util.TRACE_KEY, Severity.ERROR, "Error postinstalling plugin: " + file.toString(), pe);
        }
        // Deleted whether or not postinstall succeeded.
        file.delete();
      }
    });

    //Clean contents of autoload directory
    FileSystem.cleanDirectory(new File (PLUGIN_DIR, AUTOLOAD_DIRECTORY));

    //now synchronize the webserver
    synchronizeWebServer();
  }

  public static void verifyPluginsDirectory () throws Exception {
    FileSystem.createDirIfNotExist (PLUGIN_DIR);
    FileSystem.createDirIfNotExist (PLUGIN_DIR + PATH_SEPARATOR + AUTOLOAD_DIRECTORY);
    FileSystem.createDirIfNotExist (PLUGIN_DIR + PATH_SEPARATOR + INSTALLED_DIRECTORY);
    FileSystem.createDirIfNotExist (PLUGIN_DIR + PATH_SEPARATOR + UPLOADED_DIRECTORY);
  }

  public static Element preinstall (File file) throws PluginException {
    // The factory returns null when no installer matches the file; that case becomes an
    // INSTALL_FAILURE.
    PluginInstaller installer = PluginInstallerFactory.getInstance().getPluginInstaller(file);
    if (installer == null) {
      throw new PluginException(PluginException.PluginError.INSTALL_FAILURE, new StringElem("No suitable installer for " + file.getName()));
    }
    return installer.preinstall();
  }

  public static Element postinstall (File file) throws PluginException {
    PluginInstaller installer = PluginInstallerFactory.getInstance().getPluginInstaller(file);
    if (installer == null) {
      throw new PluginException(PluginException.PluginError.INSTALL_FAILURE, new StringElem("No suitable installer for " + file.getName()));
    }
    return installer.postinstall();
  }

  public static String getAutoloadDirectory() { return PLUGIN_DIR + PATH_SEPARATOR + AUTOLOAD_DIRECTORY; }

  private static void performActionUponAllFiles (File dir, PluginOperation opt) {
    String [] filenames = dir.list();
    for (int i = 0; i < filenames.length; i++) {
      File file = new File (dir, filenames[i]);

      // Only plain files are passed to the callback; subdirectories are skipped.
      if (file.isFile()) {
        opt.operation(file);
      }
    }
  }

  private static void removeObsoletePlugins () {
    if (OBSOLETE_PLUGINS != null) {
      //There are obsolete plugins...remove them if they are installed
      ListElem obsoleteIds = new ListElem();
      // Tokens are kept as strings and converted with intValue when checked; for example "12,40"
      // gives two entries.
      StringTokenizer st = new StringTokenizer (OBSOLETE_PLUGINS, ",");
      while (st.hasMoreTokens()) {
        obsoleteIds.add(st.nextToken());
      }

      if (obsoleteIds.getNumChildren() > 0) {
        int numIds = obsoleteIds.getNumChildren();
        Element installedPlugins = Util.getRegisteredPlugins();

        for (int i = 0; i < numIds; i++) {
          Element id = obsoleteIds.getChild(i);

          // Only ids that are actually registered are removed, through the "remove" operation;
          // failures are ignored.
          if (installedPlugins.hasChild(id.intValue())) {
            try {
              ObjectStore.callMethod("pluginManager", "remove", new ListElem().add(id.intValue()));
            } catch (ObjectStoreException ose) {}//ok to ignore exception
          }
        }
      }
    }


    //Remove all plugins with a pluginID greater than 999 ( remove all user plugins )
    Element installedPlugins = Util.getRegisteredPlugins();
    if (installedPlugins.getNumChildren() > 0) {
      ElementIterator it = installedPlugins.iterator();
      while (it.hasNext()) {
        // Uses the referenceID field of each record rather than its map key.
        Element plugin = it.next().getChild(RegistrationTemplate.REFERENCE_ID);
        int pluginNum = plugin.intValue();
        if (pluginNum > 999) {
          try {
            ObjectStore.callMethod("pluginManager", "remove", new ListElem().add(pluginNum));
          } catch (ObjectStoreException ose) {}//ok to ignore exception
        }
      }
    }
  }

  private static void removeDeletablePlugins(Integer[] pluginIds) {
    for (int i = 0; i < pluginIds.length; ++i) {
      // For example, id 7 gives plugins/installed/7 under the default plugin directory.
      File file = new File (new File (PLUGIN_DIR, INSTALLED_DIRECTORY), String.valueOf(pluginIds[i]));
      try {
        FileSystem.remove(file);
        PluginPersistenceObject ppo = PluginPersistenceObject.getInstance();
        // The entry is cleared only after FileSystem.remove returns normally. If it throws, the id
        // stays queued and is retried at the next startup.
        ppo.removeDeletablePlugin(pluginIds[i]);
      } catch (Exception e) {}
    }
  }

  private static void synchronizeWebServer() {
    //Now synchronize the webserver components
    Element installedPlugins = Util.getRegisteredPlugins();
    if (installedPlugins.getNumChildren() > 0) {
      ElementIterator it = installedPlugins.iterator();
      while (it.hasNext()) {
        Element plugin = it.next();
        int pluginId = plugin.getChild(RegistrationTemplate.REFERENCE_ID).intValue();
        try {
          // getChild throws NoSuchElementException when a plugin has no mvp_client group; the
          // outer catch then skips that plugin.
          Element webserverComponents = plugin.getChild(RegistrationTemplate.COMPONENTS).getChild("mvp_client");

          try {
            // Base is the plugin's install directory; each component path is appended to it.
            String baseDirectory = Util.getInstalledPlugin(pluginId) + PATH_SEPARATOR;

            ElementIterator it2 = webserverComponents.iterator();
            while (it2.hasNext()) {
              File resource = new File (baseDirectory + it2.next().stringValue());
              // The check is by file name only, so a resource with that name already present for
              // this plugin is not added again. Any exception abandons the plugin's remaining
              // resources.
              if (!WebServerInterface.resourceExists(pluginId, resource.getName())) {
                WebServerInterface.add(resource, pluginId);
              }

            } // end add file from plugin
          } catch (Exception e){}
        } catch (NoSuchElementException nsee) {} //not all plugins have webserver components
      }//end iterate across plugins
    }
  }

  private static void cleanUploadedDirectory() {
    FileSystem.cleanDirectory (new File (PLUGIN_DIR, UPLOADED_DIRECTORY));
  }
}
