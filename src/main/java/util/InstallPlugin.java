/*
 * Command-line tool that copies the file named by its single argument into the directory given by
 * StartupTasks.getAutoloadDirectory, then runs Main.startup followed by Main.shutdown. Any
 * exception prints its stack trace and exits with status 1, and a full run exits with 0.
 */
package util;

import java.io.File;

import pluginManager.StartupTasks;

import purple.Main;

public class InstallPlugin
{
    public static void main(String args[])
    {
        try
        {
            verifyArguments(args);
            // args[0] exists here because verifyArguments exits unless exactly one argument was
            // given.
            File pluginFile = getPluginFile(args[0]);
            verifyPluginExists(pluginFile);
            copyPluginToAutoInstall(pluginFile);
            startupGranite();
            shutdownGranite();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(1);
        }

        System.exit(0);
    }

    private static void verifyArguments(String args[])
    {
        if (args.length != 1)
        {
            System.err.println( " Usage: util.InstallPlugin <pluginToInstall>" );
            System.exit(1);
        }
    }

    private static File getPluginFile(String path)
    {
        return new File(path);
    }

    private static void verifyPluginExists(File file)
    {
        if (!file.exists())
        {
            System.err.println("File " + file + " does not exist");
            System.exit(1);
        }
    }

    private static void copyPluginToAutoInstall(File file) throws Exception
    {
        // This runs before the autoload directory is read, and copySingleFile still creates that
        // directory if it is missing.
        StartupTasks.verifyPluginsDirectory();
        String autoInstallDir = StartupTasks.getAutoloadDirectory();

        FileCopier.copySingleFile(file, new File(autoInstallDir));
    }

    private static void startupGranite() throws Exception
    {
        Main.startup();
    }

    private static void shutdownGranite()
    {
        Main.shutdown();
    }
}
