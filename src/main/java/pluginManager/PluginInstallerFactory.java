package pluginManager;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Chooses the installer for a plug-in file: a jar holding install/plugin.properties is an MVP
 * plug-in; for any other file there is none (null).
 */
public final class PluginInstallerFactory {
    private static final PluginInstallerFactory _instance = new PluginInstallerFactory();

    public static PluginInstallerFactory getInstance() {
        return _instance;
    }

    PluginInstaller getPluginInstaller(File file) {
        // Any exception while opening or reading the file, not only a non-zip format, results in
        // null.
        try {
            ZipFile zip = new ZipFile(file);
            try {
                if (zip.getEntry("install/plugin.properties") != null)
                    return new MvpPluginInstaller(file);
            } finally {
                // This runs in finally, so the zip is closed even when an installer is returned.
                zip.close();
            }
        } catch (Exception e) {
            // not a zip file
        }
        return null;
    }
}
