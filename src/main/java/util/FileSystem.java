package util;

import java.io.File;

public final class FileSystem
{
	/**
	 * This method deletes the directory tree the file represents, removing
	 * the children first and then the directory itself.
	 * 
	 * When called against a normal file the file simply removed
	 * 
	 * return true if the entire tree was deleted, other wise false indicating
	 * the some, all, or none of the tree was deleted
	 */
	public static boolean deltree( File file )
	{
		if (file.isDirectory())
		{
			String children[] = file.list();
			if ( children != null )
			{
				for (int i = 0; i < children.length; ++i)
				{
					// Each child's result is ignored; if one is left behind, the delete below
					// fails and false is still returned.
					deltree( new File( file, children[ i ] ) );
				}
			}

			return file.delete();
		}
		else
		{
			if ( file.exists() )
			{
				return file.delete();
			}

			// A path that is neither a directory nor an existing file counts as deleted.
			return true;
		}
	}

	/**
	 * This method deletes the directory, or file, the file object represents
	 * 
	 * @param file
	 *            The directory or file to delete.
	 * @exception Exception
	 *            If the file does not exist or cannot be deleted.
	 */
	public static void remove( File file ) throws Exception
	{
		if ( !file.exists() )
		{
			throw new Exception( file.getName() + "does not exist" );
		}

		if ( file.isDirectory() )
		{
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; ++i)
			{
				remove( files[ i ] );
			}

			// Children are removed first, because a directory only deletes when empty.
			if ( !file.delete() )
			{
				throw new Exception( "Unable to delete; directory not empty" );
			}
		}
		else
		{
			if ( !file.delete() )
			{
				throw new Exception( "Unable to delete file " + file.getName() );
			}
		}
	}

	/**
	 * Ensure that a given directory exists
	 * 
	 * @param dirname
	 *            The directory to create.
	 * 
	 */
	public static void createDirIfNotExist( String dirname ) throws Exception
	{
		File dir = new File( dirname );
		if ( !dir.exists() )
		{
			dir.mkdirs();
		}
	}

	/**
	 * Clean out the contents of a directory. On return the directory will still
	 * exist, but hopefully be empty.
	 * 
	 * @param dir
	 *            The directory to clean out.
	 */
	public static void cleanDirectory( File dir )
	{
		// list() gives null when dir is not a readable directory; that case returns quietly.
		String files[] = dir.list();
		if ( files == null )
			return;
		for (int i = 0; i < files.length; i++)
		{
			try
			{
				// Errors are swallowed per entry so the rest are still tried; whatever failed
				// stays behind.
				remove( new File( dir, files[ i ] ) );
			}
			catch ( Exception ignore )
			{
			}
		}
	}
}
