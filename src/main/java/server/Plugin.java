/*
 * Installing the plugin rejects any host whose object model version compares below 2.7, and
 * reporting its resources lists one jar for each of two components. The host supplies that version
 * string through the shared ObjectStore.
 */
package server;

import core.ListElem;
import core.MapElem;
import core.ObjectStore;
import core.StringElem;

import pluginManager.AbstractGranitePlugin;
import pluginManager.PluginException;

import util.Parse;

public class Plugin extends AbstractGranitePlugin {
    @Override
    public void install() throws PluginException {
        String minObjModelVersionString = "2.7";
        String objModelVersionString = ObjectStore.getAttribute("version.objectModel").stringValue();
        boolean objModelVersionValid = true;
        try {
            // A comparison result of zero or more means the host version is at least the minimum,
            // so exactly 2.7 is accepted.
            objModelVersionValid = Parse.compareJavaVersionStrings(objModelVersionString, minObjModelVersionString) >= 0;
        } catch (RuntimeException re) {
            // An unparseable version counts as incompatible, not as an unexpected install failure.
            objModelVersionValid = false;
        }
        if (!objModelVersionValid) {
            throw new PluginException(PluginException.PluginError.INCOMPATIBLE,
                    new StringElem("The current ObjectModel version, " + objModelVersionString + ", is not supported. This plugin is invalid."));
        }
    }

    @Override
    public MapElem reportResources() {
        // Each key names a component, and its list holds that component's jar paths.
        return new MapElem()
                .add("server", new ListElem()
                        .add("server/server.jar"))
                .add("mvp_client", new ListElem()
                        .add("mvp_client/mvp_client.jar"));
    }
}
