package pluginManager;

import core.MapElem;

/**
 * The install class of a plug-in (server.Plugin in the plug-in's plugin.jar).
 */
public interface GranitePlugin {
    /**
     * An exception here makes the MVP installer remove extracted files and fail.
     */
    void install() throws PluginException;

    void uninstall() throws PluginException;

    /** The plug-in's files by target ("server", "mvp_client"), each a list of paths in the plug-in. */
    MapElem reportResources();
}
