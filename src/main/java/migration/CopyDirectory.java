package migration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import logging.Severity;
import logging.log;

/**
 * Copies or moves a directory tree; with overwrite, files already at the destination are
 * replaced, otherwise they are kept.
 */
public class CopyDirectory
{
	private final Path _source;
	private final Path _destination;
	private final boolean _overwrite;

	public CopyDirectory(String source, String destination, boolean overwrite)
	{
		_source = new File(source).toPath();
		_destination = new File(destination).toPath();
		_overwrite = overwrite;
	}

	/** Copies the source tree into the destination. */
	public boolean copyDir()
	{
		// Files.walk gives each directory before its contents, so createDirectories runs before
		// any file inside it is copied.
		try (Stream<Path> paths = Files.walk(_source))
		{
			for (Path path : (Iterable<Path>) paths::iterator)
			{
				// Going through a string lets the relative path resolve across file systems. With
				// source /a, the path /a/b/c.txt becomes "b/c.txt" and lands at
				// destination/b/c.txt. The source root gives "", which is the destination itself.
				Path target = _destination.resolve(_source.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else if (_overwrite || !Files.exists(target))
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		}
		catch (IOException e)
		{
			log.write("migration", Severity.ERROR, "Unable to copy " + _source + " to " + _destination, e);
			return false;
		}
	}

	/** Copies the source tree into the destination, then deletes the source. */
	public boolean moveDir()
	{
		// The source is deleted only after the whole copy succeeded.
		if (!copyDir())
			return false;
		try (Stream<Path> paths = Files.walk(_source))
		{
			// Reverse order deletes children before parents. For example, /a/b/c.txt goes before
			// /a/b, and /a/b goes before /a, so each directory is empty when it is deleted.
			for (Object path : paths.sorted(java.util.Comparator.reverseOrder()).toArray())
				Files.delete((Path) path);
			return true;
		}
		catch (IOException e)
		{
			log.write("migration", Severity.ERROR, "Unable to delete " + _source, e);
			return false;
		}
	}
}
