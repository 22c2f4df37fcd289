package pluginManager;

import core.Element;

import java.io.File;

/**
 * Base class for installers of a plugin file. Subclasses provide the
 * preinstall and postinstall steps.
 */
abstract class PluginInstaller
{

    protected File pluginFile;

    public abstract Element preinstall() throws PluginException;

    public abstract Element postinstall() throws PluginException;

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
