/*
 * Static helpers for the plugin manager that read and update the registered-plugin records held by
 * PluginPersistenceObject, build the install path from configuration parameters, and wrap outcomes
 * in success or error maps. Dependency bookkeeping is two-sided. addRemoveDependencies adds an ID
 * to the remove-dependency list of every plugin it depends on. unregisterDependencies later reads
 * that ID's own install-dependency list to take the ID back out of those same lists. Each changed
 * entry is written back through the persistence object.
 */
package pluginManager;

import core.CoreUtil;
import core.Element;
import core.ElementIterator;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.NullElem;
import core.ObjectStore;
import core.StringElem;

import java.io.File;

import util.Parameter;

public final class Util {
    static String TRACE_KEY = "pluginManager";
    static String PLUGIN_MANAGER = "pluginManager";
    private static String DISALLOWED_PLUGIN_MAP = "_disallowedPlugins";

    /**
     * For each plugin ID in dependencies, appends ID to that plugin's remove-dependency list and
     * writes the entry back. For example, ID 7 with dependencies [3, 5] ends up listed in both 3's
     * and 5's lists. Each listed ID is expected to be registered with such a list.
     */
    static void addRemoveDependencies(int ID, Element dependencies) {
        // An empty dependency list returns before the registered plugins are loaded.
        if (dependencies.getNumChildren() <= 0) {
            return;
        }
        Element plugins = getRegisteredPlugins();
        for (ElementIterator i = dependencies.iterator(); i.hasNext();) {
            int pid = i.next().intValue();
            Element entry = plugins.getChild(pid);
            ListElem rd = (ListElem) entry.getChild(pluginManager.RegistrationTemplate.REMOVE_DEPENDENCIES);
            rd.add(new IntegerElem(ID));
            PluginPersistenceObject.getInstance().addPlugin(pid, entry, true);
        }
    }

    /**
     * The map is read from the ObjectStore under the plugin manager name; the overload below reads
     * the same key as a child of a given plugins element.
     */
    static Element getDisallowedPlugins() {
        return ObjectStore.getAttribute(PLUGIN_MANAGER, DISALLOWED_PLUGIN_MAP);
    }

    static Element getDisallowedPlugins(Element plugins) {
        return plugins.getChild(DISALLOWED_PLUGIN_MAP);
    }

    /**
     * The ID is appended directly, with no separator inserted, so a directory of "./inst/" and ID
     * 12 give "./inst/12".
     */
    static String getInstalledPlugin(int pluginID) {
        StringBuffer plugin = new StringBuffer(40);

        plugin.append(getInstalledPluginDirectory());
        plugin.append(pluginID);

        return plugin.toString();
    }

    /**
     * Joins directories.fileDir (default ".") and plugins.installedPluginsDir with the platform
     * separator, then converts the separators; for example, "data" and "installed" on Unix give
     * "data/installed".
     */
    public static String getInstalledPluginDirectory() {
        String directoryName = Parameter.get("plugins.installedPluginsDir");
        return fileStore.Util.convertToSystemPathSeparator((new StringBuffer()).append(Parameter.get("directories.fileDir", ".")).append(File.separator).append(directoryName).toString());
    }

    static Element getResponse() {
        return ReturnFormatter.getSuccess();
    }

    static Element getResponse(PluginException e) {
        return ReturnFormatter.getError(e.getMessage(), e.getData());
    }

    static Element getRegisteredPlugins() {
        return PluginPersistenceObject.getInstance().getPlugins();
    }

    static boolean isInstalled(int ID) {
        return getRegisteredPlugins().hasChild(ID);
    }

    static void registerPluginData(int ID, Element plugin) {
        PluginPersistenceObject.getInstance().addPlugin(ID, plugin);
    }

    static void removePluginData(int ID) {
        PluginPersistenceObject.getInstance().removePlugin(ID);
    }

    /**
     * Inverse of addRemoveDependencies: ID must be registered, and its install-dependency list
     * names the plugins whose remove-dependency lists have ID taken out.
     */
    static void unregisterDependencies(int ID) {
        Element plugins = getRegisteredPlugins();
        Element dependencies = plugins.getChild(ID).getChild(pluginManager.RegistrationTemplate.INSTALL_DEPENDENCIES);

        if (dependencies.getNumChildren() <= 0) {
            return;
        }

        for (ElementIterator i = dependencies.iterator(); i.hasNext();) {
            int pid = i.next().intValue();
            Element entry = plugins.getChild(pid);
            Element rd = entry.getChild(pluginManager.RegistrationTemplate.REMOVE_DEPENDENCIES);
            CoreUtil.removeValueFromElement(rd, ID);
            PluginPersistenceObject.getInstance().addPlugin(pid, entry, true);
        }
    }

    /**
     * Each getter returns a clone of a shared template rather than the template itself, so that
     * adding results to a response does not go through the template object.
     */
    private static class ReturnFormatter {
        private static StringElem SUCCESS_STRING = new StringElem("SUCCESS");
        private static StringElem ERROR_STRING = new StringElem("ERROR");
        private static StringElem WARNING_STRING = new StringElem("WARNING");
        /**
         * A success response has state "SUCCESS" and null results; an error response has state
         * "ERROR" and an empty results map.
         */
        private static Element SUCCESS = new MapElem().add("state", SUCCESS_STRING).add("results", NullElem.getInstance());
        private static Element ERROR = new MapElem().add("state", ERROR_STRING).add("results", new MapElem());

        public static Element getSuccess() {
            return ((Element) ReturnFormatter.SUCCESS.clone());
        }

        public static Element getError(String errorMsg, Element data) {
            Element e = (Element) ReturnFormatter.ERROR.clone();
            // The message becomes the key in results; message "bad id" with data d gives {state:
            // ERROR, results: {"bad id": d}}.
            e.getChild("results").addChild(errorMsg, data);
            return e;
        }

        ReturnFormatter() {}
    }
}
