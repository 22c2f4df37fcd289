package classLoader;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import logging.Severity;
import logging.log;

import pluginManager.PluginPersistenceObject;

import util.Parameter;

/**
 * Holds static helpers that read and store the class path list kept by PluginPersistenceObject;
 * instances are never created.
 */
public final class ClasspathManager
{
	private static String PERSISTENCE_FILE;

	/**
	 * The TRACE_KEY constant is the key used for trace and log calls made
	 * by the class loader package.
	 */
	private static String TRACE_KEY = "classLoader";

	static
	{
		// A missing plugin directory is only logged; no field is set from this block.
		String dirName = Parameter.get ("directories.pluginDir");

		if (dirName == null)
		{
			log.write (TRACE_KEY, Severity.ERROR,
				"Unable to retrieve plugin Directory...using current dir");
		}

	}

    public static void persistClasspath(List list)
    {
    	PluginPersistenceObject.getInstance().setClassPath(list);
    }

    public static List retrieveClasspath() throws IOException, ClassNotFoundException
    {
    	List classpath = PluginPersistenceObject.getInstance().getClassPath();
    	// An empty stored list is treated as unset: the default list is built and stored, so the
    	// next call returns it.
    	if(classpath.isEmpty())
    	{
    		classpath = defaultClasspath();
    		PluginPersistenceObject.getInstance().setClassPath(classpath);
    	}
    	return classpath;
    }

	/**
	 * Builds a classpath from the files in the lib directory, or from the
	 * existing entries of the java.class.path property if that directory is
	 * missing.
	 */
	public static List defaultClasspath()
	{
		// Parameter.get must return a path here; a null directories.libDir setting makes the File
		// constructor throw NullPointerException.
		File libDir = new File (Parameter.get ("directories.libDir"));
		List list = new LinkedList();
		if (libDir.exists ())
		{
			// Every entry of the lib directory is added, whatever its type; the order follows
			// listFiles, which is unspecified.
			File[] files = libDir.listFiles ();
			for (int j = 0; j < files.length; j++)
			{
				list.add (files[j].toString ());
			}
		}
		else
		{
			String classpath = System.getProperty( "java.class.path" );
			String psep = System.getProperty ("path.separator");
			StringTokenizer st = new StringTokenizer (classpath, psep);
			while (st.hasMoreTokens ())
			{
				try
				{
					File file = new File (st.nextToken ());
					// Entries of java.class.path that do not exist on disk are skipped rather than
					// kept.
					if (!file.exists ())
					{
						continue;
					}
					list.add (file.toString ());
				}
				catch (Exception e)
				{
					e.printStackTrace ();
				}
			}
		}
		return list;
	}

	private ClasspathManager()
	{}


}
