/*
 * Builds a version report by cloning the element returned by the "_oldVersionInfo" rule and adding
 * the plugin manager's plugin information to that clone under the key "plugins".
 */
package util;

import core.Element;
import core.ListElem;
import core.ObjectStore;
import core.OperationElem;

public final class BuildVersionInformation extends OperationElem
{
    private static String OLD_VERSION_RULE = "_oldVersionInfo";
    private static String PLUGIN_KEY = "plugins";

    @Override
    public Element eval(Element config, ListElem params)
    {
        // The plugin entry is added to the clone, not to the element the rule returned.
        Element original = (Element) ObjectStore.callRule(OLD_VERSION_RULE, ListElem.EMPTY_LIST).clone();
        original.addChild(PLUGIN_KEY, ObjectStore.callMethod("pluginManager", "getPluginInfo", ListElem.EMPTY_LIST));
        return original;
    }

}
