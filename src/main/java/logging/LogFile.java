/*
 * Writes log entries as text blocks to one file and keeps the file bounded by cutting it down when
 * it grows too large. While the file is below the size limit, write appends each entry directly.
 * Once it reaches the limit, the entry is first built in memory. Then truncateFileAndLog renames
 * the file to a temporary copy, writes a new continuation header, copies the later part of the old
 * content back and appends the entry. Every public operation holds _sync, and setAttributes
 * changes the limit, the truncation percentage or the target file at runtime.
 */
package logging;

import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Calendar;

import util.Format;
import util.Parameter;

class LogFile extends LogLeafImpl {
    /**
     * Size limit in multiples of 1024000 bytes, so the default gives 10,240,000 bytes in
     * _maxLogSize.
     */
    private static final long _DEFAULT_MAX_LOG_SIZE = 10;
    /**
     * Smallest MAXFILESIZE value setAttributes accepts; a parsed value below this leaves the
     * current limit unchanged.
     */
    private static final long _DEFAULT_MIN_LOG_SIZE = 1;
    /**
     * Computed once when the class loads from the working-directory parameter, so every instance
     * renames to this same path while truncating.
     */
    private static final String _DEFAULT_TMP_FILE = Parameter.get("directories.workingDir")
                                                            + File.separator
                                                            + "MSlog.tmp";
    private static final int _DEFAULT_TRUNCATION_PERCENTAGE = 50;
    /**
     * Lower bound for TRUNCPER; smaller values are ignored, not clamped.
     */
    private static final int _DEFAULT_MIN_TRUNCATION_PERCENTAGE = 25;

    private File _logFile;
    /**
     * Byte threshold compared against _logFile.length() before each write.
     */
    private long _maxLogSize = _DEFAULT_MAX_LOG_SIZE * 1024000;
    private long _truncPer = _DEFAULT_TRUNCATION_PERCENTAGE;
    /**
     * Lock taken around every read and change of _logFile, _maxLogSize and _truncPer, and around
     * all file I/O, so entries and truncations never interleave.
     */
    private final Object _sync = new Object();

    /**
     * Writes the four-line start header that truncateFileAndLog later skips with four readLine
     * calls; append=false overwrites the file.
     */
    private void printLogHeader(boolean append) throws IOException {
        // An oversized log is started over instead of appended to
        if (_logFile.length() > _maxLogSize) {
            append = false;
        }
        PrintWriter outStream = new PrintWriter(new BufferedWriter(
                new FileWriter(_logFile.toString(), append)));
        outStream.println("--------------------------------------------------------");
        outStream.println("--------------------------------------------------------");
        outStream.println("Granite Logging Started: "
                          + Calendar.getInstance().getTime().toString());
        outStream.println("--------------------------------------------------------");
        outStream.close();
    }

    /**
     * Example: a 100,000-byte temp file, a 2,000-char entry and 50% give a skip point of 51,000.
     * Copying starts after the first line break past that point, under a continuation header, and
     * the entry is added at the end.
     */
    private void truncateFileAndLog(String logText) throws IOException {
        PrintWriter outStream = null;
        RandomAccessFile inStream = null;
        byte[] b = null;
        int bytesRead = -1;
        String target = _logFile.toString();

        // Rename log file for processing
        File lf = new File(_DEFAULT_TMP_FILE);
        // renameTo can fail when a leftover temporary file exists, so the code deletes that file
        // and tries once more before giving up.
        if (!_logFile.renameTo(lf)) {
            // Unable to rename the file to MSlog.tmp. It could be because there is an old copy.
            lf.delete();
            if (!_logFile.renameTo(lf)) {
                throw new IOException("Unable to rename the log file.");
            }
        }

        // Place the RandomAccessFile in the right position and read in the new oldfile
        // Skip the header, then skip truncationPercentage % of the file.
        try {
            inStream = new RandomAccessFile(lf.toString(), "rw");
            // Skip the header which is 4 lines.
            inStream.readLine();
            inStream.readLine();
            inStream.readLine();
            inStream.readLine();

            float truncFraction = (float)_truncPer/100.0f;
            long skipPercentage = (long)((lf.length() + logText.length()) * truncFraction);
            // When the skip point falls inside the header, no seek happens and copying starts
            // right after the header.
            if (inStream.getFilePointer() < skipPercentage) {
                inStream.seek(skipPercentage);
                // Discards the rest of the line that the seek landed in, so the copied text begins
                // at a line boundary.
                inStream.readLine();
            }
        }
        catch (IOException e) {
            // Delete the temporary file
            inStream.close();
            lf.delete();

            // Create the original File, incase we created it, so we don't throw NullPointerExceptions.
            _logFile = new File(target);
            
            throw new IOException("Unable to truncate the log file.");
        }

        // Write to the beginning of the newfile
        try {
            // The false flag creates the target file anew, because the old content now lives only
            // in the temporary file.
            outStream = new PrintWriter(new BufferedWriter(
                new FileWriter(target, false)));

            outStream.println("--------------------------------------------------------");
            outStream.println("--------------------------------------------------------");
            outStream.println("Granite Logging Continued: "
                    + Calendar.getInstance().getTime().toString());
            outStream.println("--------------------------------------------------------");
            // The dots mark where earlier content was removed.
            outStream.println("...");
            outStream.println("--------------------------------------------------------");
            // Get 1k at a time
            b = new byte[1024];
            bytesRead = inStream.read(b);
            // Move the log info and write  to the newfile
            while (-1 != bytesRead) {
                // Each chunk is decoded on its own.
                outStream.print(new String(b, 0, bytesRead));
                bytesRead = inStream.read(b);
            }
            // Write the latest log info
            outStream.print(logText);
        }
        catch (IOException e) {
            throw new IOException("Unable to truncate the log file.");
        }
        finally {
            // Close both streams
            outStream.close();
            inStream.close();

            // Delete the temporary file
            lf.delete();

            // Create the original File, incase we created it, so we don't throw NullPointerExceptions.
            _logFile = new File(target);
        }
    }

    /**
     * The entry is appended directly while the file is smaller than _maxLogSize. At or above that
     * size, the same entry is formatted into memory and goes through truncateFileAndLog. Every
     * failure leaves as a LogArchiveException.
     */
    public void write(LogItem logItem) throws LogArchiveException {
        synchronized (_sync) {
            try {
                if (_maxLogSize > _logFile.length()) {
                    PrintWriter outStream = new PrintWriter(
                            new BufferedWriter(new FileWriter(_logFile.toString(), true)));
                    outStream.println("--------------------------------------------------------");
                    outStream.println("Time:         " + logItem.getDate());
                    // The bracketed part is the class name of the LogItem's class loader; the
                    // truncation branch leaves it out.
                    outStream.println("Thread Name:  " + logItem.getThreadName() + " ["
                                      + logItem.getClass().getClassLoader().getClass().getName()
                                      + "]");
                    outStream.println("Category:     " + logItem.getCategory());
                    outStream.println("Severity:     " + logItem.getSeverity().getLevelString());
                    // The label is a prefix, by default padded like the field names above,
                    // followed by the message's toString.
                    outStream.println(logItem.getLabel() + logItem.getMessage().toString());

                    Object o = logItem.getSerializableObject();
                    if (o != null) {
                        outStream.println("Serializable Object:");
                        // Byte arrays go through Format.byteArrayToString, Throwables are rendered
                        // as full stack traces, and any other object uses toString.
                        if (o instanceof byte[]) {
                            outStream.println(Format.byteArrayToString((byte[])o));
                        }
                        else if (o instanceof Throwable) {
                            StringWriter stringWriter = new StringWriter();
                            PrintWriter printWriter = new PrintWriter(stringWriter);
                            try {
                                ((Throwable)o).printStackTrace(printWriter);
                            }
                            catch (NullPointerException ne) {
                                throw new LogArchiveException(
                                    "Unable to get the stack trace of the throwable object.");
                            }
                            outStream.println(stringWriter.toString());
                        }
                        else {
                            outStream.println(o.toString());
                        }
                    }
                    outStream.println("--------------------------------------------------------");
                    outStream.println();
                    outStream.close();
                }
                else {
                    // The file is too large.
                    CharArrayWriter temp1stream = new CharArrayWriter();
                    BufferedWriter outStream = new BufferedWriter(temp1stream);
                    outStream.write("--------------------------------------------------------");
                    outStream.newLine();
                    outStream.write("Time:         " + logItem.getDate());
                    outStream.newLine();
                    outStream.write("Thread Name:  " + logItem.getThreadName());
                    outStream.newLine();
                    outStream.write("Category:     " + logItem.getCategory());
                    outStream.newLine();
                    outStream.write("Severity:     " + logItem.getSeverity().getLevelString());
                    outStream.newLine();
                    outStream.write(logItem.getLabel() + logItem.getMessage().toString());
                    outStream.newLine();

                    Object o = logItem.getSerializableObject();
                    if (o != null) {
                        outStream.write("Serializable Object:");
                        outStream.newLine();
                        if (o instanceof byte[]) {
                            outStream.write(Format.byteArrayToString((byte[])o));
                        }
                        else if (o instanceof Throwable) {
                            StringWriter stringWriter = new StringWriter();
                            PrintWriter printWriter = new PrintWriter(stringWriter);
                            try {
                                ((Throwable)o).printStackTrace(printWriter);
                            }
                            catch (NullPointerException ne) {
                                throw new LogArchiveException(
                                    "Unable to get the stack trace of the throwable object.");
                            }
                            outStream.write(stringWriter.toString());
                        }
                        else {
                            outStream.write(o.toString());
                        }
                        outStream.newLine();
                    }
                    outStream.write("--------------------------------------------------------");
                    outStream.newLine();
                    outStream.newLine();
                    // Without this flush the BufferedWriter could still hold text, and
                    // temp1stream.toString() would miss the end of the entry.
                    outStream.flush();

                    truncateFileAndLog(temp1stream.toString());
                }
            }
            catch (SecurityException e) {
                throw new LogArchiveException("Unable to write to the log file.");
            }
            catch (IOException ioe) {
                throw new LogArchiveException("IOException: " + ioe.getMessage());
            }
            catch (Exception e) {
                throw new LogArchiveException("Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Opens the file in append mode and closes it without writing. The file stays unchanged, and
     * it is created if it is missing.
     */
    public void cleanup() throws LogArchiveException {
        synchronized (_sync) {
            try {
                PrintWriter outStream = new PrintWriter(
                        new BufferedWriter(new FileWriter(_logFile.toString(), true)));
                outStream.flush();
                outStream.close();
            }
            catch (Exception e) {
                throw new LogArchiveException("Unable to cleanup the LogFile archive.");
            }
        }
    }

    public void setAttributes(String attr, String value) throws LogArchiveException {
        // attr is a String, so the equals(String) overload on LogLeafAttr compares the attribute
        // key.
        if (LogLeafAttr.MAX_FILE_SIZE.equals(attr)) {
            synchronized (_sync) {
                long tmpLong = 0;
                try {
                    // Example: "5" sets the limit to 5,120,000 bytes. A non-numeric value becomes
                    // 0, which is below the minimum, so the limit stays as it is.
                    tmpLong = Long.parseLong(value);
                }
                catch (Exception e) {
                    tmpLong = 0;
                }
                if (tmpLong >= _DEFAULT_MIN_LOG_SIZE) {
                    _maxLogSize = tmpLong * 1024000;
                }
            }
        }
        else if (LogLeafAttr.FILE_NAME.equals(attr)) {
            synchronized (_sync) {
                // The old file is deleted before switching, and a failed delete is only reported
                // on stderr. The new path then gets a fresh header.
                if (!_logFile.delete())
                    System.err.println("Unable to delete the old log file.");
                _logFile = new File(value);
                try {
                    printLogHeader(false);
                }
                catch (Exception e) {
                    throw new LogArchiveException("Unable to print the log file header.");
                }
            }
        }
        else if (LogLeafAttr.CLEAN_LOG.equals(attr)) {
            synchronized (_sync) {
                try {
                    // CLEAN_LOG restarts the current file with a new start header and discards its
                    // contents.
                    printLogHeader(false);
                }
                catch (Exception e) {
                    throw new LogArchiveException("Unable to print the log file header.");
                }
            }
        }
        else if (LogLeafAttr.TRUNC_PER.equals(attr)) {
            synchronized (_sync) {
                long tmpLong = 0;
                try {
                    // Example: "150" is clamped to 100, "10" is ignored and keeps the current
                    // percentage, and non-numeric input becomes 0, which is also ignored.
                    tmpLong = Integer.parseInt(value);
                }
                catch (Exception e) {
                    tmpLong = 0;
                }

                // 100% is the max
                if (tmpLong > 100) {
                    tmpLong = 100;
                }
                // Values below the minimum truncation percentage are ignored
                if (tmpLong >= _DEFAULT_MIN_TRUNCATION_PERCENTAGE) {
                    _truncPer = tmpLong;
                }
            }
        }
    }

    /**
     * appendFlag chooses whether the start header is appended to existing content or overwrites
     * it. An oversized file is overwritten anyway.
     */
    public LogFile(File logFile, boolean appendFlag) throws LogArchiveException {
        _logFile = logFile;
        synchronized (_sync) {
            try {
                printLogHeader(appendFlag);
            }
            catch (Exception e) {
                throw new LogArchiveException("Unable to print the log file header.");
            }
        }
    }
}
