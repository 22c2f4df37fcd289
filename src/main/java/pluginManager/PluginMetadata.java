package pluginManager;

import core.BooleanElem;
import core.IntegerElem;
import core.ListElem;
import core.StringElem;

/**
 * A representation of the necessary metadata about a plug-in.
 */
public interface PluginMetadata
{

    /**
     * MvpPluginInstaller reads the id from plugIn.id and rejects values below zero; its decompress
     * and install steps use it as the installed directory name.
     */
    public IntegerElem getUniqueId()
            throws PluginException;

    public StringElem getDisplayName()
            throws PluginException;

    public StringElem getName()
            throws PluginException;

    public StringElem getVersion()
            throws PluginException;

    /**
     * Entries are plugin ids as strings; an absent property gives an empty list, not null.
     */
    public ListElem getInstallDependencies()
            throws PluginException;

    public ListElem getInstallDependencyNames()
            throws PluginException;

    /**
     * The lowest server version (version.granite) the plugin runs on.
     */
    public StringElem getBaseGraniteVersion()
            throws PluginException;

    /**
     * Ids of installed plugins this plugin replaces; they are removed before it is installed.
     */
    public ListElem getObsoleteDependencies()
            throws PluginException;

    /**
     * The MVP implementation treats every absent restart flag as true.
     */
    public BooleanElem getServerInstallRestartRequired()
            throws PluginException;

    public BooleanElem getServerRemoveRestartRequired()
            throws PluginException;

    public BooleanElem getClientInstallRestartRequired()
            throws PluginException;

    public BooleanElem getClientRemoveRestartRequired()
            throws PluginException;

}
