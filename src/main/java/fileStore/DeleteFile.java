package fileStore;

import core.Element;
import core.ListElem;
import core.NullElem;
import core.ObjectStoreException;
import core.OperationElem;

import java.io.File;

import logging.Severity;
import logging.log;

/**
 * The DeleteFile object will verify a file and delete it.
 *
 *
 */
public class DeleteFile extends OperationElem
{
  /**
   * There can be multiple file operations occurring within the same tracer
   * key.
   */
  private static String TRACE_KEY = Util.TRACE_KEY + ".deleteFile";

  /**
   * Delete the file specified as the 1st parameter. Verify the context and
   * parameters.
   *
   * @param context The context for the method call.
   * @param args The name of the file to be deleted
   * @exception ObjectStoreException
   */
  public final Element eval(final Element context, final ListElem args)
    throws ObjectStoreException
  {
    // Exactly one argument, the file name, is accepted; zero or extra arguments are rejected
    // before any path is resolved.
    if (1 != args.getNumChildren()) {
      throw new ObjectStoreException("Must specify file to delete");
    }

    // The name is mapped and checked against the filestore before a File is built, so only the
    // returned path is touched.
    String fsFilePath = Util.getFilestorePathAndVerify(args.getChild(0).stringValue());
    try {
      // Get file to be deleted and verify it.
      File delFile = new File( fsFilePath);
      // Checking existence, type and writability first turns those cases into specific messages
      // instead of a bare delete failure.
      verify(delFile);

      // Delete it.
      if (delFile.delete() == false) {
        // The delete result does not give its cause; the message reports every failed delete that
        // got past verify as the file being in use.
        log.write( TRACE_KEY, Severity.ERROR,
          "File " + fsFilePath + " is currently in use.");
        throw new ObjectStoreException( "File " + fsFilePath +
          " is currently in use.");
      }
    } catch (ObjectStoreException e) {
      // Rethrown as is so verify's specific messages are not wrapped in the generic one below.
      throw e;
    } catch (Exception e) {
      throw new ObjectStoreException( "Unexpected error deleting " + fsFilePath, e);
    }
    return NullElem.getInstance();
  }

  /**
   * Verify the file provided.
   *
   * @param file The File object to be verified.
   * @exception ObjectStoreException
   */
  private void verify(File file)
    throws ObjectStoreException
  {
    // Directories are refused by the isFile check, so only regular files are removed.
    if (!file.exists()) {
      throw new ObjectStoreException(file.getName() + " does not exist");
    }
    if (!file.isFile()) {
      throw new ObjectStoreException(file.getName() + " is not a normal file");
    }
    if (!file.canWrite()) {
      throw new ObjectStoreException("Unable to modify " + file.getName());
    }
  }
}
