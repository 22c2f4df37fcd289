/*
 * Operation that uninstalls the plugin whose numeric id is the first argument. After confirming
 * the plugin is installed, it clones the registration record and then, in a fixed order: removes
 * the plugins listed as removal dependencies through recursive "remove" calls, drops its server
 * components from the class loader, removes its webserver files, deletes its dependency and
 * registration data, runs the plugin's own uninstall hook, and queues its install directory for
 * deletion at the next startup. Observers are notified last. A plugin that is not installed, or a
 * class loader failure, ends in an error response; failures in the other steps are logged and the
 * removal goes on.
 */
package pluginManager;

import org.apache.oro.text.regex.MalformedPatternException;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.OperationElem;
import core.StringElem;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import logging.Severity;
import logging.log;

import util.FileNameOps;

public final class Remove extends OperationElem {
  private static final String  TRACE_KEY           = Util.TRACE_KEY + ".remove";
  /**
   * Class looked up inside the plugin's plugin.jar; its uninstall method is run during removal.
   */
  private static final String  PLUGIN_REMOVAL_CLASS = "server.Plugin";

  public Remove() {}

  public Element eval (Element target, ListElem args) {
    Element response;
    try {
      int id = args.getChild(0).intValue();
      logInfo ("Trying to remove plugin " + id);
      if (!Util.isInstalled (id)) {
        logInfo (id + " not installed...short-circuiting");
        throw new PluginException (PluginException.PluginError.NOT_INSTALLED);
      }

      // Cloned before unregistering, so the record is still available to the later steps and to
      // the observer notification after removePluginData has dropped it.
      Element plugin = (Element)Util.getRegisteredPlugins().getChild(id).clone();

      removeDependentPlugins(plugin);
      removePluginFromClassloader(plugin);
      removeFromWebserver(plugin);
      unregisterPlugin(id);
      invokeRemoveRule(id);
      addDirectoryForRemoval(id);

      notifyObservers(target, plugin);

      response = Util.getResponse();
    } catch (PluginException pe) {
      response = Util.getResponse(pe);
    }

    return response;
  }

  private void removeDependentPlugins(Element plugin) throws PluginException {
    Element dependencies = plugin.getChild(RegistrationTemplate.REMOVE_DEPENDENCIES);

    // Each listed id is removed by calling this same operation through the object store, so
    // dependencies are removed recursively. A failure for one id is logged and the loop continues.
    if (dependencies.getNumChildren() > 0) {
      Element dependentPlugins = dependencies;
      logInfo ("Plugin has dependencies: " + dependentPlugins);
      ElementIterator it = dependentPlugins.iterator();
      while (it.hasNext()) {
        int pluginId;
        try {
          pluginId = it.next().intValue();
          ObjectStore.callMethod("pluginManager", "remove", new ListElem().add(pluginId));
          logInfo ("Removed plugin: " + pluginId);
        } catch (ObjectStoreException ose) {
          logException(Severity.WARNING, "Exception removing dependent plugins: ", ose);
        }
      }
    }
  }

  private void removePluginFromClassloader(Element plugin) throws PluginException {
    int referenceId = plugin.getChild(RegistrationTemplate.REFERENCE_ID).intValue();

    ClassLoader loader = this.getClass().getClassLoader();
    String pluginDir = Util.getInstalledPlugin(referenceId) + "/";

    logInfo ("Removing components from Classloader");
    try {
      // The loader's class must expose a public removeResource(File) method, found by reflection.
      // A loader without it falls into the generic catch and aborts the removal with
      // REMOVE_FAILURE.
      Method method = loader.getClass().getMethod ("removeResource", new Class[] { File.class });
      Element element = plugin.getChild(RegistrationTemplate.COMPONENTS).getChild("server");
      for (int i = 0, size = element.getNumChildren(); i < size; ++i) {
        // Each server component path is relative to the install directory; for example "lib/x.jar"
        // becomes "<dir>/lib/x.jar".
        String pathToRemove = element.getChild(i).stringValue();
        logInfo ("\tRemoving " + pathToRemove);
        method.invoke (loader, new Object[] { new File (pluginDir + pathToRemove) });
      }
    } catch (NoSuchElementException nsee) {
      // A plugin with no "server" component list skips this step instead of failing.
      logInfo ("No components to remove from classloader");
    } catch (Exception e) {
      logException(Severity.ERROR, "Exception Removing from classloader", e);
      throw new PluginException(PluginException.PluginError.REMOVE_FAILURE, new StringElem("Exception removing from Classloader"));
    }
  }

  private void removeFromWebserver(Element plugin) {
    //If the plugin has components under the mvp_client directory, remove them
    Element components = plugin.getChild(RegistrationTemplate.COMPONENTS);
    // Only plugins with an "mvp_client" component group touch the webserver. Errors there are
    // logged at information level and ignored.
    if (components.hasChild("mvp_client")) {
      logInfo ("Plugin has webserver components...removing");

      int pluginId = plugin.getChild(RegistrationTemplate.REFERENCE_ID).intValue();
      try {
        WebServerInterface.removeAll(pluginId);
      } catch (Exception e) {
        logException(Severity.INFORMATION, "Exception trying to remove plugin id: " + pluginId, e);
      }
    }
  }

  private void invokeRemoveRule(int id) {
    String jarName = Util.getInstalledPlugin(id) + "\\plugin.jar";
    try {
      // substitutePathSep rewrites the separators in the name. If it throws
      // MalformedPatternException, the unconverted name is used.
      jarName = FileNameOps.substitutePathSep(jarName);
    } catch (MalformedPatternException me) {
    }
    NullElem.getInstance();
    File jarPlugin = new File(jarName);

    logInfo ("Searching for remove rule under: " + jarPlugin.getParent() + "/" + jarPlugin.getName());

    /*
    * Create and instance of the Plugin object
    */
    try {
      URL [] urls = new URL [] { jarPlugin.toURL() };
      // The parent is this class's own loader, so the GranitePlugin type used in the cast resolves
      // to the same class here.
      URLClassLoader customLoader = new URLClassLoader (urls, this.getClass().getClassLoader());
      Class c = customLoader.loadClass(PLUGIN_REMOVAL_CLASS);
      GranitePlugin op = (GranitePlugin)c.newInstance();
      op.uninstall();

      op = null;
    } catch (Exception e) {
      // Any failure (missing jar, missing class, wrong type, uninstall throwing) is only a
      // warning, and removal continues.
      logException(Severity.WARNING, "Unable to execute remove logic on for plugin", e);
    }
  }

  private void unregisterPlugin(int id) {
    logInfo ("Removing Dependencies");
    // Clears the plugin's dependency records first, then its registration data.
    Util.unregisterDependencies(id);
    logInfo ("Removing Plugin data");
    Util.removePluginData(id);
  }

  private void addDirectoryForRemoval(int id) {
    PluginPersistenceObject ppo = PluginPersistenceObject.getInstance();
    // Files are not deleted now. The id is saved in the persistence file, and
    // StartupTasks.removeDeletablePlugins deletes the directory during the next preStartup.
    ppo.addDeletablePlugin(id);
  }

  private void notifyObservers (Element element, Element plugin) {
    // Sends a REMOVED event, built from the cloned record, to the target element's
    // notifyObservers.
    ObjectStore.callMethod(element, "notifyObservers", PluginChangedEvent.buildPluginChanged(plugin, PluginChangedEvent.REMOVED));
  }

  private void logInfo (String message) {
    log.write (TRACE_KEY, Severity.INFORMATION, message);
  }

  private void logException (Severity severity, String message, Throwable t) {
    log.write (TRACE_KEY, severity, message, t);
  }


}
