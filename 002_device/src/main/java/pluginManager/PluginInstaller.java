package pluginManager;

import core.Element;

import java.io.File;

/**
 * Base class for installers of a plugin file. Subclasses provide the
 * preinstall, install and postInstall steps.
 */
abstract class PluginInstaller
{

    protected File pluginFile;

    public abstract AutoInstallTicket preinstall() throws PluginException;

    public abstract Element install() throws PluginException;

    public abstract Element postInstall() throws PluginException;

    //--------------------------------------------------------------------------
    //                              CONSTRUCTION
    //--------------------------------------------------------------------------

    protected PluginInstaller( File pluginFile )
    {

        /*
		 * The file is not checked here for existence or readability.
		 */
        this.pluginFile = pluginFile;

    }

}
