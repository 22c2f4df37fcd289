package classLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads classes and resources from an ordered list of jar, zip or directory paths; the first entry
 * that holds the name wins.
 */
public final class FileClassLoader extends ClassLoader
{

	/**
	 * The TRACE_KEY constant is the key used for trace and log calls made
	 * by the class loader package.
	 */
	private static String TRACE_KEY = "classLoader";

	/**
	 * Ordered path strings; index 0 is searched first. Set by the constructors and shared with
	 * ClasspathManager through persistClassPath.
	 */
	private List resourceClassPath;

	/**
	 * Cached Class for java.util.List, filled on first use by persistClassPath.
	 */
	private static Class listClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so it can be
	 * used inside an expression.
	 */
	static Class classForName (String className)
	{
		try
		{
			return Class.forName (className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError (e.getMessage ());
		}
	}

	public void addResource (File file) throws IllegalArgumentException
	{
		if (!file.exists ())
		{
			throw new IllegalArgumentException (file + " does not exist");
		}
		// Paths are stored trimmed, so the duplicate check compares trimmed strings.
		String fname = file.toString ().trim ();

		if (!resourceClassPath.contains (fname))
		{
			// New entries go to the front, so a newly added jar shadows older entries that hold
			// the same class.
			resourceClassPath.add (0, fname);
			persistClassPath ();
		}
	}

	public void removeResource (File file) throws IllegalArgumentException
	{
		// Unlike addResource this path is not trimmed, so a path added with surrounding spaces
		// will not match here.
		String fname = file.toString ();

		if (!resourceClassPath.contains (fname))
		{
			throw new IllegalArgumentException (fname +
				" not found in this ClassLoader ");
		}
		// remove this from classpath
		resourceClassPath.remove (fname);
		persistClassPath ();
	}

	private void persistClassPath ()
	{
		try
		{
			// ClasspathManager is reached through this loader and reflection, so the call runs on
			// whatever copy of the class this loader resolves; any failure is printed and the
			// change stays in memory only.
			Class manager = loadClass ("classLoader.ClasspathManager");
			Method m = manager.getMethod ("persistClasspath",
				new Class[]
					{listClass == null ? listClass =
						classForName ("java.util.List") : listClass});

			m.invoke (null, new Object[]
				{resourceClassPath});
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}

	}

	protected URL findResource (String name)
	{
		URL url = null;
		// Entries are tried in list order and the first match is returned; null means no entry
		// holds the name.
		ListIterator iterator = resourceClassPath.listIterator ();

		File file = null;
		String item = null;

		while (iterator.hasNext ())
		{
			item = (String) iterator.next ();

			// Entries ending in .jar or .zip are opened as archives; every other entry is treated
			// as a directory.
			if (isJar (item))
			{
				try
				{
					file = new File (item); // The JAR file
	
					if (!file.exists ())
					{
						continue;
					}
	
					ZipFile zipfile = null;
					ZipEntry entry = null;
					zipfile = new ZipFile (file);
					entry = zipfile.getEntry (name);
					// The URL built below opens the jar anew, so this handle is closed at once.
					zipfile.close ();
	
					if (entry == null)
					{
						continue;
					}
	
					// Builds a jar URL, for example jar:file:/lib/a.jar!/img/x.png for entry
					// img/x.png in /lib/a.jar.
					StringBuffer fileName = new StringBuffer ("jar:");
					fileName.append (file.toURL ().toString ());
	
					// a URL ending in '/' denotes a directory, so drop the
					// trailing slash before appending the entry path
					if (fileName.charAt (fileName.length () - 1) == '/')
					{
						fileName.deleteCharAt (fileName.length () - 1);
					}
					fileName.append ("!/").append (name);
					fileName.toString ();
	
					// Backslashes from Windows paths are turned into forward slashes so the URL
					// parses.
					url = new URL (fileName.toString ().replace ('\\', '/'));
					break;
				}
				catch (Exception ignore)
				{
					// ignore any exception as we are running through the loop
				}
			}
			else
			{
				file = new File (item, name);
				if (!file.exists ())
				{
					continue;
				}
				try
				{
					url = file.toURL ();
					break;
				}
				catch (Exception ignore)
				{}
			}
		}
		return url;

	}

	/**
	 * Overrides the <code>ClassLoader.findClass()</code> method to define a
	 * class from the resource class path of this loader. If a class with the
	 * specified name cannot be found a <code>ClassNotFoundException</code>
	 * is thrown.
	 *
	 * @param name the name of the class to be located
	 *
	 * @throws java.lang.ClassNotFoundException
	 *
	 */
	protected Class findClass (String name) throws ClassNotFoundException
	{
		// lookupClassData already throws when no entry holds the class, so the null check below is
		// a second guard.
		byte[] data = lookupClassData (name);
		if (data == null)
		{
			throw new ClassNotFoundException ();
		}

		return defineClass (name, data, 0, data.length);
	}

	private byte[] lookupClassData (final String c) throws ClassNotFoundException
	{
		ListIterator iterator = resourceClassPath.listIterator ();
		String item = null;
		byte[] data = null;
		String className = c;

		// Maps a binary name to its file path, for example a.b.C to a/b/C.class.
		className = className.replace ('.', '/') + ".class";

		data = null;

		while (iterator.hasNext ())
		{
			item = (String) iterator.next ();

			if (isJar (item))
			{
				data = loadJarData (item, className);
			}
			else
			{
				data = loadFileData (item, className);
			}
			// The first entry that yields bytes wins; later entries are not searched.
			if (data != null)
			{
				break;
			}
		}

		if (data == null)
		{
			throw new ClassNotFoundException (c);
		}

		return data;
	}

	/**
	 * Decided by suffix only; the file is not inspected.
	 */
	private boolean isJar (String s)
	{
		return s.endsWith (".jar") || s.endsWith (".zip");
	}

	private byte[] loadFileData (String base, String fileName)
	{
		File file = new File (base, fileName);
		if (file.exists ())
		{
			return getClassData (file);
		}
		else
		{
			return null;
		}
	}

	private byte[] getClassData (File f)
	{
		byte[] data;
		FileInputStream stream = null;
		try
		{
			stream = new FileInputStream (f);
			// Reads the whole file in 1000-byte chunks; any IOException returns null, so the entry
			// is treated as not holding the class.
			ByteArrayOutputStream raw = new ByteArrayOutputStream (1000);

			int readByte = 0;
			byte[] buffer = new byte[1000];

			while ((readByte = stream.read (buffer)) != -1)
			{
				raw.write (buffer, 0, readByte);
			}
			raw.close ();
			data = raw.toByteArray ();
		}
		catch (IOException e)
		{
			data = null;
		}
		finally
		{
			try
			{
				if (stream != null)
					stream.close ();
			}
			catch (IOException ignore)
			{
			}
		}
		return data;
	}

	/**
	 * Given a JAR file path & class file name, this method loads the byte
	 * data for the class and returns it. If no such class is found in the jar
	 * file <code>null</code> is returned
	 *
	 * @param base
	 *            jar file to look in for class
	 * @param fileName
	 *            file name of class to look for (in jar file)
	 */
	private byte[] loadJarData (String base, String fileName)
	{
		InputStream is = null;
		byte[] data = null;
		ZipFile zipfile = null;

		File file = new File (base);

		if (!file.exists ())
		{
			return null;
		}
		try
		{
			zipfile = new ZipFile (file);
		}
		catch (IOException e)
		{
			return null;
		}

		try
		{
			ZipEntry entry = zipfile.getEntry (fileName);

			if (entry == null)
			{
				return null;
			}
			// The entry size is trusted as the exact byte count; an unknown size of -1 makes the array
			// allocation throw.
			int size = (int) entry.getSize ();

			is = zipfile.getInputStream (entry);
			data = new byte[size];
			int numread = 0;
			// read may return fewer bytes than asked, so reading repeats until size bytes are in.
			while (numread < size)
			{
				numread = numread + is.read (data, numread,
					(data.length - numread));
			}
			return data;
		}
		catch (IOException ignore)
		{
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
				zipfile.close ();
			}
			catch (IOException ignore)
			{
			}
		}
		return null;
	}

	/**
	 * main method for testing addResource and removeResource
	 * @param args
	 */
	public static void main (String[] args)
	{
		// Test run that adds ./Granite.jar, expects ./foobar.jar to be rejected, then removes the
		// jar twice and expects the second removal to fail; it needs ./Granite.jar to exist.
		FileClassLoader cl = new FileClassLoader ();
		File file = null;
		String good_jar = "./Granite.jar";
		String bad_jar = "./foobar.jar";

		/* testing addResource */

		file = new File (good_jar);
		try
		{
			cl.addResource (file);
		}
		catch (IllegalArgumentException iae)
		{
			iae.printStackTrace ();
			System.exit (1);
		}

		System.out.println ("Test 1 passed");
		file = new File (bad_jar);

		try
		{
			cl.addResource (file);
			System.err.println ("didn't die on bad file");
			System.exit (1);
		}
		catch (IllegalArgumentException iae)
		{
			System.out.println ("Test 2 passed");
		}

		/* testing removeResource */
		file = new File (good_jar);

		try
		{
			cl.removeResource (file);
		}
		catch (IllegalArgumentException iae)
		{
			iae.printStackTrace ();
			System.exit (1);
		}

		System.out.println ("Test 3 passed");
		try
		{
			cl.removeResource (file);
			System.err.println ("didn't die on bad file");
			System.exit (1);
		}
		catch (IllegalArgumentException iae)
		{
			System.out.println ("Test 4 passed");
		}

	}

	/**
	 * Every resource of the given name on the resource class path (ClassLoader.getResources asks
	 * this after the parent), so that scripts are found through this loader.
	 */
	protected Enumeration findResources (String name)
	{
		Vector found = new Vector ();
		// Each path entry is asked on its own, so every entry that holds the name adds its URL,
		// in path order.
		for (int i = 0; i < resourceClassPath.size (); i++)
		{
			URL url = new FileClassLoader (null, resourceClassPath.subList (i, i + 1)).findResource (name);
			if (url != null)
			{
				found.add (url);
			}
		}
		return found.elements ();
	}

	/**
	 * Creates a new <code>FileClassLoader</code> instance with the platform class loader as parent
	 * and the classpath retrieved from <code>ClasspathManager</code>.
	 */
	public FileClassLoader()
	{
		// The platform loader, not the boot loader, defines the JDK's java.sql and other modules.
		this (ClassLoader.getPlatformClassLoader ());
	}

	/**
	 * Creates a new <code>FileClassLoader</code> with
	 * <code>parent</code> as the parent classloader. The resource classpath
	 * is retrieved from <code>ClasspathManager</code>; the program exits if
	 * that fails.
	 *
	 * @param parent
	 */
	public FileClassLoader(ClassLoader parent)
	{
		// A failed classpath lookup ends the process instead of leaving the loader without a path.
		super (parent);
		try
		{
			resourceClassPath = ClasspathManager.retrieveClasspath ();
		}
		catch (Exception e)
		{
			System.err.println ("Unable to retrieve classpath");
			System.exit (1);
		}
	}

	/**
	 * Creates a new <code>FileClassLoader</code> with
	 * <code>parent</code> as the parent classloader, and sets the resources on
	 * <code>resourceClassPath</code> to be the resources on this loaders path
	 *
	 * @param parent
	 * @param resourceClassPath
	 */
	public FileClassLoader(ClassLoader parent, List resourceClassPath)
	{
		super (parent);
		// The given list is used as is, so later additions and removals change the caller's list.
		this.resourceClassPath = resourceClassPath;
	}
}
