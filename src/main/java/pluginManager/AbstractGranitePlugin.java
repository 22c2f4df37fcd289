package pluginManager;

import core.MapElem;

/**
 * A plug-in that needs no install or uninstall work and has no resources.
 */
public abstract class AbstractGranitePlugin implements GranitePlugin {
    public void install() throws PluginException {
    }

    public void uninstall() throws PluginException {
    }

    /**
     * An empty map reports no server or mvp_client components to install.
     */
    public MapElem reportResources() {
        return new MapElem();
    }
}
