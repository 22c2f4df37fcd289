/*
 * Archives log items to a text file, wrapping each item in dashed separator lines with the time,
 * thread name, message and an optional attached object. Items that carry a discovery id go to a
 * per-discovery file in the working directory. When such an item's message ends with "DISCOVERY
 * ENDED", that file is copied into the main log and deleted. When the main log has reached its
 * size limit, truncateFileAndLog rewrites it, keeping only the tail past a percentage cut and then
 * the new text. write, cleanup and the size, name and truncation settings all lock _sync, so
 * writes and setting changes do not interleave.
 */
package logging.services;

import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Calendar;

import logging.LogArchiveException;
import logging.LogItem;
import logging.LogLeafAttr;
import logging.LogLeafImpl;

import util.Format;
import util.Parameter;

/**
 * The ServiceLogFile class extends LogLeafImpl. 
 * It stores LogItem objects to a specific file archive.
 * This class is instantiated by a ServiceLogWriter object. 
 */
class ServiceLogFile extends LogLeafImpl {

	////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////

	/**
     * Default Maximum Log File Size
	 */
	private static final long _DEFAULT_MAX_LOG_SIZE = 10;

	/**
     * Default Minimum Log File Size
	 */
	private static final long _DEFAULT_MIN_LOG_SIZE = 1;

    /**
     * Default Temporary File Path
     */
    private static final String _DEFAULT_TMP_FILE_PATH =
        new StringBuffer()
            .append(Parameter.get("directories.workingDir"))
            .append(File.separator)
        .toString();
  
	/**
     * Default Log File Truncation Percentage
	 */
	private static final int _DEFAULT_TRUNCATION_PERCENTAGE = 50;

	/**
	 * Default Minimum Log File Truncation Percentage
	 */
	private static final int _DEFAULT_MIN_TRUNCATION_PERCENTAGE = 25;

	////////////////////////////////////////////////////////////////////////////
	// Member variables
	////////////////////////////////////////////////////////////////////////////
    
	private File 		 _logFile;
	/**
	 * Size limit in bytes: the configured value is multiplied by 1024000, so the default 10 gives
	 * 10240000 bytes.
	 */
	private long         _maxLogSize = _DEFAULT_MAX_LOG_SIZE*1024000;
    /**
     * Percentage of the old file dropped from its front on truncation; 50 discards roughly the
     * first half.
     */
    private long 		 _truncPer = _DEFAULT_TRUNCATION_PERCENTAGE;
  	private final Object _sync = new Object();
  	private boolean      _wantAppend;
  
    ////////////////////////////////////////////////////////////////////////////
    // Member functions
    ////////////////////////////////////////////////////////////////////////////

	/**
	 * Truncate the FileLog and append a string to it.
	 */
	private void truncateFileAndLog(String str, LogItem item) throws IOException {
        PrintWriter tmpWriter = null;
        RandomAccessFile tmpReader = null;
        File tmpFile = null;
        String tmpLogFile = _logFile.toString();
        byte tmpByteArray[] = null;
        float truncationPercentage = 0.0f;

        // Every truncation goes through this single temporary file in the working directory.
        tmpFile = new File(_DEFAULT_TMP_FILE_PATH + "Serviceslog.tmp");

        // The log is moved out of the way so its original path can be recreated empty. If the
        // first rename fails, a leftover temporary file may be blocking it, so that file is
        // deleted and the rename is retried once.
        if (_logFile.renameTo(tmpFile) == false) {
        	tmpFile.delete();
            if (_logFile.renameTo(tmpFile) == false) {
                throw new IOException("Unable to rename the log file.");
            }
        }

        try {
            long bytesToOffset = 0;
            tmpReader = new RandomAccessFile(tmpFile.toString(), "rw");
            truncationPercentage = (float)_truncPer/100;
            // The cut point counts the pending text (in chars) as well as the old bytes. For
            // example, a 10240000-byte log, 200 new chars and 50% give (10240000+200)*0.5 =
            // 5120100.
            bytesToOffset = (long)((tmpFile.length()+str.length())*truncationPercentage);
            
            // The pointer starts at 0, so the seek happens for any positive offset. readLine then
            // skips the rest of the partial line, so the kept tail begins at a line boundary.
            if (tmpReader.getFilePointer() <  bytesToOffset) {    
                tmpReader.seek(bytesToOffset);
                tmpReader.readLine();   
            }     
        }
        catch (IOException e) {
            // If the temporary file cannot be opened or positioned, it is deleted together with
            // the renamed log content, and _logFile is pointed back at the original path.
            tmpReader.close();
            tmpFile.delete();
			_logFile = new File(tmpLogFile);
            throw new IOException("Unable to truncate the log file.");
        }

        try {
            // Opening without append creates a fresh file at the original path, which the
            // surviving tail is copied into.
            tmpWriter = new PrintWriter(new BufferedWriter(
            		                new FileWriter(tmpLogFile, false)));
            tmpByteArray = new byte[1024]; 

            // Copies from just after the skipped line to the end in 1024-byte chunks, each decoded
            // with the platform default charset.
            int count = tmpReader.read(tmpByteArray);

            while (-1 != count ) {
                tmpWriter.print(new String(tmpByteArray, 0, count));
				count = tmpReader.read(tmpByteArray);
            }

			// The new record goes after the retained tail, so the newest entry is always last.
			tmpWriter.print(str);
        }
		catch (IOException e) {
            throw new IOException("Unable to truncate the log file.");
        }
		finally {
            // Runs on success and failure alike: both files are closed, the temporary copy is
            // removed and _logFile again names the original path.
            tmpWriter.close();
            tmpReader.close();
            tmpFile.delete();
            _logFile = new File(tmpLogFile);
        }
	}

    /**
     * Moves the content of <workingDir><discoveryId>.log into the main log. If the main log is
     * below its limit, the content is appended directly. Otherwise it is gathered into a string
     * and passed to truncateFileAndLog as the text to add after the cut.
     */
    private void appendToMainDiscoveryFile(LogItem item) throws IOException {
        PrintWriter tmpWriter = null;
        RandomAccessFile tmpReader = null;
        File tmpFile = null;
        byte tmpByteArray[];
        boolean wantFileDeletion = false;

        tmpFile = new File(_DEFAULT_TMP_FILE_PATH +
                           item.getDiscoveryId() + ".log");

        try {
            // Mode "rw" creates the discovery file if it is absent, so a missing file simply
            // contributes nothing.
            tmpReader = new RandomAccessFile(tmpFile.toString(), "rw");
            tmpReader.seek(0);
        }
        catch (IOException e) {
            tmpReader.close();
            throw new IOException("Unable to append to main log file.");
        }

        try {
            tmpByteArray = new byte[1024];
            int count = tmpReader.read(tmpByteArray);
            tmpWriter = new PrintWriter(new BufferedWriter(
                                    new FileWriter(_logFile.toString(), true)));

            // The limit is checked only before copying, so a large discovery block can push the
            // log past the limit until the next write triggers truncation.
            if (_maxLogSize > _logFile.length()) {
                while (-1 != count) {
                    tmpWriter.print(new String(tmpByteArray, 0, count));
                    count = tmpReader.read(tmpByteArray);
                }
            }
            else {
                CharArrayWriter tmpCharWriter = new CharArrayWriter();
                BufferedWriter tmpBufWriter = new BufferedWriter(tmpCharWriter);
                while (-1 != count) {
                    tmpBufWriter.write(new String(tmpByteArray, 0, count));
                    count = tmpReader.read(tmpByteArray);
                }
                tmpBufWriter.flush();
                // The append handle is closed before truncation because truncateFileAndLog renames
                // and recreates the log file; the later close in finally has no further effect.
                tmpWriter.close();
                truncateFileAndLog(tmpCharWriter.toString(), item);
            }
            // The discovery file is only removed once its content was transferred
            wantFileDeletion = true;
        }
        catch (IOException e) {
            throw new IOException("Unable to append to main log file.");
        }
        finally {
            tmpWriter.close();
            tmpReader.close();
            // If the transfer failed, the discovery file is kept.
            if (wantFileDeletion) {
                tmpFile.delete();
            }
        }
    }

	/**
     * Store a LogItem object to a File log.
	 */
	public void write(LogItem logItem) throws LogArchiveException {
        // Serializes writes on this instance so records and truncations never overlap.
        synchronized (_sync) {
            try {
                PrintWriter tmpWriter = null;

                String discoveryID = logItem.getDiscoveryId();
                String itemString = logItem.getMessage().toString();

                // Truncation is used only for items without a discovery id once the log is at or
                // over its limit. Discovery items always go to their own file, which is not
                // size-checked here.
                if ((_maxLogSize <= _logFile.length()) && (discoveryID == null)) {
                    
                    // The record is built in memory with the same layout as the direct path so it
                    // can be handed to truncateFileAndLog as one string.
                    CharArrayWriter tmpCharWriter = new CharArrayWriter(); 
                    BufferedWriter tmpBufWriter = new BufferedWriter(tmpCharWriter); 
                    
                    // An extra separator line marks the start of a discovery block; its twin after
                    // the record marks the end.
                    if (itemString.endsWith("DISCOVERY STARTED")) {
                        tmpBufWriter.write("--------------------------------------------------------");
                        tmpBufWriter.newLine();
                    }

                    tmpBufWriter.write("--------------------------------------------------------");
                    tmpBufWriter.newLine();    
                    tmpBufWriter.write(new StringBuffer("Time:         ")
                                         .append(Calendar.getInstance().getTime().toString())
                                       .toString());
                    tmpBufWriter.newLine();
                    tmpBufWriter.write(new StringBuffer("Thread Name:  ").append(logItem.getThreadName()).toString());
                    tmpBufWriter.newLine();
                    tmpBufWriter.write(logItem.getMessage().toString());
                    tmpBufWriter.newLine();
                    
                    Object obj = logItem.getSerializableObject();
                    if (obj != null) {
                        tmpBufWriter.write("Serializable Object:");
                        tmpBufWriter.newLine();
                        // Byte arrays are rendered with Format.byteArrayToString, throwables as
                        // their full stack trace, and anything else through toString.
                        if (obj instanceof byte[]) {
                            tmpBufWriter.write(Format.byteArrayToString((byte[])obj));
                        }
                        else {
                            if (obj instanceof java.lang.Throwable) {
                                StringWriter tmpStringWriter = new StringWriter(); 
                                PrintWriter tmpPrintWriter = 
                                    new PrintWriter(tmpStringWriter);
                                try {
                                    ((java.lang.Throwable)obj).printStackTrace(tmpPrintWriter);
                                }
                                catch (java.lang.NullPointerException e) {
                                    throw new LogArchiveException("Unable to get the stack trace of the throwable object.");
                                }
                                tmpBufWriter.write(tmpStringWriter.toString());
                            }
                            else {
                                tmpBufWriter.write(obj.toString());
                            }
                        }
                        tmpBufWriter.newLine();
                    }
                    tmpBufWriter.write("--------------------------------------------------------");
    
                    if (itemString.endsWith("DISCOVERY ENDED")) {
                        tmpBufWriter.write("--------------------------------------------------------");
                        tmpBufWriter.newLine();
                    }
                    
                    tmpBufWriter.newLine();
                    tmpBufWriter.newLine();
                    tmpBufWriter.flush();

                    // The old file's front is dropped and this record is appended in one step.
                    truncateFileAndLog(tmpCharWriter.toString(), logItem);
                }
                else {
                    // Discovery items are appended to their own file, named from the id under the
                    // working directory.
                    if (discoveryID != null) {
                        tmpWriter =
                            new PrintWriter(new BufferedWriter(
                                 new FileWriter(_DEFAULT_TMP_FILE_PATH +
                                                discoveryID + ".log", true)));
                    }
                    else {
                        tmpWriter =
                            new PrintWriter(new BufferedWriter(
                                 new FileWriter(_logFile.toString() , true)));
                    }

                    if (itemString.endsWith("DISCOVERY STARTED")) {
                        tmpWriter.println("--------------------------------------------------------");
                    }

                    tmpWriter.println("--------------------------------------------------------");
                    tmpWriter.println(new StringBuffer("Time:         ")
                                        .append(Calendar.getInstance().getTime().toString())
                                      .toString());
                    tmpWriter.println(new StringBuffer("Thread Name:  ").append(logItem.getThreadName()).toString());
                    // The message's string form is written as taken at the start of the method.
                    tmpWriter.println(itemString);

                    Object obj = logItem.getSerializableObject();
                    if (obj != null) {
                        tmpWriter.println("Serializable Object:");

                        if (obj instanceof byte[]) {
                            tmpWriter.println(Format.byteArrayToString((byte[])obj));
                        }
                        else {
                            if (obj instanceof java.lang.Throwable) {
                                StringWriter tmpStringWriter = new StringWriter(); 
                                PrintWriter tmpPrintWriter = new PrintWriter(tmpStringWriter);
                                try {
                                    ((java.lang.Throwable)obj).printStackTrace(tmpPrintWriter);
                                }
                                catch (java.lang.NullPointerException e) {
                                    throw new LogArchiveException("Unable to get the stack trace of the throwable object.");
                                }
                                tmpWriter.println(tmpStringWriter.toString());
                            }
                            else {
                                tmpWriter.println(obj.toString());
                            }
                        }
                    }

                    tmpWriter.println("--------------------------------------------------------");

                    if (itemString.endsWith("DISCOVERY ENDED")) {
                        tmpWriter.println("--------------------------------------------------------");
                    }

                    tmpWriter.println();
                    // The file is closed before any merge, so the closing record is already on
                    // disk and is included when the discovery file is copied.
                    tmpWriter.close();

                    // A discovery block ends here: its whole file, including this record, is moved
                    // into the main log.
                    if (itemString.endsWith("DISCOVERY ENDED")) {
                        appendToMainDiscoveryFile(logItem);    
                    }
                }
            }
            catch (java.lang.SecurityException e) {
                // Every failure is reported as a LogArchiveException; a SecurityException gets a
                // fixed message, while other exceptions keep their own message after a prefix.
                throw new LogArchiveException("Unable to write to the log file.");
            }
            catch (IOException e) {
                throw new LogArchiveException(new StringBuffer("IOException: ")
                                                .append(e.getMessage()).toString());
            }
            catch (Exception e) {
                throw new LogArchiveException(new StringBuffer("Exception: ")
                                                .append(e.getMessage()).toString());
            }
        }
    }

	/**
     * Clean up the archive object when it is done. 
	 */
	public void cleanup() throws LogArchiveException {
        synchronized (_sync) {
            try {
				// Opening in append mode and closing at once leaves existing content untouched and
				// creates the file if it is missing.
				PrintWriter tmpWriter =
					new PrintWriter(new BufferedWriter(
						new FileWriter(_logFile.toString(), true)));
				tmpWriter.flush();
				tmpWriter.close();
			}
			catch (Exception e) {
                throw new LogArchiveException("Unable to cleanup the ServiceLogFile archive.");
			}
        }
	}

	/**
	 * Set the attributes of the File archive. 
	 */
	public void setAttributes(String attr, String val) throws LogArchiveException {
        // Each recognised attribute is applied under _sync, and invalid values leave the current
        // setting unchanged.
        long tmpLogSize = 0;

        if (LogLeafAttr.MAX_FILE_SIZE.equals(attr)) {
            synchronized (_sync) {
                try {
                    // An unparsable value becomes 0 and fails the minimum check. For example, "5"
                    // sets 5120000 bytes, while "0" or "abc" are ignored.
                    tmpLogSize = Long.parseLong(val);
                }
                catch (Exception e) {
                    tmpLogSize = 0;
                }
            
                if (tmpLogSize >= _DEFAULT_MIN_LOG_SIZE) {
                    _maxLogSize=tmpLogSize*1024000;
                }
            }
		}
		else if (LogLeafAttr.FILE_NAME.equals(attr)) {
            synchronized (_sync) {
                // The previous log is deleted before the name switches; a failed delete is only
                // reported on stderr, and the new name is still used.
                if (_logFile.delete() == false) {
                    System.err.println("Unable to delete the old log file.");
                }
                _logFile = new File(val);
            }
		}
		else if (LogLeafAttr.CLEAN_LOG.equals(attr)) {
			//Do nothing
			;
		}
		else if (LogLeafAttr.TRUNC_PER.equals(attr)) {
            synchronized (_sync) {
                long tmpTruncPer = 0;
                try {
                    // Values above 100 are capped and values under 25 are ignored, an unparsable
                    // one counting as 0. For example, "150" becomes 100 and "20" leaves the
                    // setting as it was.
                    tmpTruncPer = Integer.parseInt(val);
                }
                catch (Exception e) {
                    tmpTruncPer = 0;
                }

                if (tmpTruncPer > 100) {
                    tmpTruncPer = 100;
                }

                if (tmpTruncPer >= _DEFAULT_MIN_TRUNCATION_PERCENTAGE) {
                    _truncPer = tmpTruncPer;
                }
            }
		}
    }
	
	/**
     * Constructor of the File logger.
     *
     * @param logFile
	 *        The file where to put the log.
	 */
	public ServiceLogFile(File logFile, boolean append) throws LogArchiveException {
        // No file is touched here; the log file comes into being on the first write that opens it.
        _logFile = logFile;
        _wantAppend = append;
	}
}
