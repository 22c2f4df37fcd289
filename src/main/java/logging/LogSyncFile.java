/*
 * Writes log items to a file as dashed blocks and keeps the file near a size cap. The constructor
 * and setAttributes use printLogHeader to start or reset the file. Each write either appends the
 * item or, once the file has reached the cap, calls truncateFileAndLog. That method moves the file
 * to a temp path, skips a share of it given by _truncPer, and copies the rest back under a
 * "continued" header, followed by the new item. File access and the changeable settings are
 * handled under the _sync monitor.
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

/**
 * Log leaf that writes log items synchronously to a file and truncates
 * the file once it grows beyond the maximum log size.
 */
class LogSyncFile extends LogLeafImpl {

    /**
     * Default cap in bytes, compared against File.length().
     */
    private final static long    _DEFAULT_MAX_LOG_SIZE = 102400000;
    /**
     * Smallest value MAX_FILE_SIZE may set; smaller or unparsable values leave the cap unchanged.
     */
    private final static long    _DEFAULT_MIN_LOG_SIZE = 1024;
    /**
     * Temp path used only while truncating, resolved from the working directory parameter when the
     * class loads.
     */
    private final static String  _DEFAULT_TMP_FILE     =
        Parameter.get("directories.workingDir") + File.separator +
        "MSlog.tmp";
    /**
     * Default share, in percent, of the combined file and item size that a truncation skips.
     */
    private final static int     _DEFAULT_TRUNCATION_PERCENTAGE = 50;
    /**
     * Lowest TRUNC_PER value accepted; higher values are clamped to 100.
     */
    private final static int     _DEFAULT_MIN_TRUNCATION_PERCENTAGE = 25;

    /**
     * Replaced when FILE_NAME is set and rebuilt from the same path after each truncation.
     */
    private File    _logFile;
    private long    _maxLogSize  = _DEFAULT_MAX_LOG_SIZE;
    private long    _truncPer    = _DEFAULT_TRUNCATION_PERCENTAGE;
    /**
     * Lock shared by write, setAttributes and the constructor so header writes, appends and
     * truncations never interleave.
     */
    private final Object  _sync         = new Object();

    /**
     * Writes a four-line header, which is why truncateFileAndLog skips four lines. If the file is
     * already over the cap, append is forced off so the file starts over.
     */
    private void printLogHeader(boolean append) throws IOException {
        if (_logFile.length() > _maxLogSize) {
            append = false;
        }
        PrintWriter pw = new PrintWriter(new FileWriter(_logFile.toString(),
            append));
        pw.println("--------------------------------------------------------");
        pw.println("--------------------------------------------------------");
        pw.println("Granite Logging Started: " +
            Calendar.getInstance().getTime().toString());
        pw.println("--------------------------------------------------------");
        pw.close();
    }

    /**
     * Example: a 100,000-byte file, a 2,000-character item and _truncPer 50 give ratio 0.5 and
     * sizeToSkip 51,000. The reader seeks there, finishes that line, and copies only the remainder
     * back behind a new header, followed by the item. Mixes the file's byte length with the item's
     * character count.
     */
    private void truncateFileAndLog(String content) throws IOException {
        PrintWriter    pw     = null;
        RandomAccessFile       raf    = null;
        String         logPath = _logFile.toString();
        File           tmpFile = new File(_DEFAULT_TMP_FILE);

        // If the first rename fails, a leftover temp file is deleted and the rename retried; if
        // that also fails, the log stays at its original path.
        if (!_logFile.renameTo(tmpFile)) {
            tmpFile.delete();                   // in case file exists
            if (!_logFile.renameTo(tmpFile)) {  // move the log file
                throw new IOException("Unable to rename the log file.");
            }
        }
        try {
            raf = new RandomAccessFile(tmpFile.toString(), "rw");
            // Skips the first four lines, which hold the header when the file was written fresh.
            raf.readLine();     // Header
            raf.readLine();     // Information about
            raf.readLine();     // how the log is
            raf.readLine();     // created.
            float ratio = (float) _truncPer / (float) 100;
            long  sizeToSkip = (long) ((tmpFile.length() + content.length()) * ratio );
            // If the skipped header lines already pass sizeToSkip, no seek happens and copying
            // starts right after them.
            if (raf.getFilePointer() < sizeToSkip) {
                raf.seek(sizeToSkip);         // skip truncation number of bytes
                // Discards the rest of the partial line so the copied text starts on a line
                // boundary. With _truncPer 100, the seek passes the end, and only the new header
                // and the item remain.
                raf.readLine();               // read to the end of line
            }
        }
        catch (IOException e) {
            // Removes the temp copy and points _logFile at the original path before reporting the
            // failure.
            raf.close();
            tmpFile.delete();
            _logFile = new File(logPath);
            throw new IOException("Unable to truncate the log file.");
        }
        try {
            // Reopens the original path with overwrite, so the new file holds only the continued
            // header, the kept tail and the item.
            pw = new PrintWriter(new FileWriter(logPath, false));

            pw.println("--------------------------------------------------------");
            pw.println("--------------------------------------------------------");
            pw.println("Granite Logging Continued: " +
                       Calendar.getInstance().getTime().toString());            
            pw.println("--------------------------------------------------------");
            pw.println("...");
            pw.println("--------------------------------------------------------");
            
            // Copies the kept tail in 1024-byte chunks, decoding each with the platform default
            // charset.
            byte[]  bytes  = new byte[1024];
            int     bytesRead = raf.read(bytes); 
            while (-1 != bytesRead) {
                pw.print(new String(bytes, 0, bytesRead) );
                bytesRead = raf.read(bytes); 
            }
            // The new item goes after the kept tail, so it is always the last block.
            pw.print(content);
            return;
        }
        catch (IOException e) {
            throw new IOException("Unable to truncate the log file.");            
        }
        finally {
            // Temp cleanup and the reset of _logFile run whether or not the copy succeeded.
            pw.close();
            raf.close();
            tmpFile.delete();
            _logFile = new File(logPath);
        }
    }

    /**
     * Appends only while the current length is strictly below the cap. Example: with cap 1024 and
     * length 1024, the item goes through truncation instead.
     */
    public void write(LogItem item) throws LogArchiveException {
        synchronized (_sync) {
            try {   
                if (_maxLogSize > _logFile.length()) {  // write log item only
                    // A writer is opened in append mode for each item and closed at the end, so
                    // the item is on disk before the lock is released.
                    PrintWriter pw = new PrintWriter(new FileWriter(_logFile.toString(), true));
                    pw.println("--------------------------------------------------------");
                    pw.println("Time:         " + item.getDate());
                    // Besides the thread name, this line shows the class name of the loader that
                    // loaded the item's class; the truncation branch omits it.
                    pw.println("Thread Name:  " + item.getThreadName() +
                               " [" + item.getClass()
                                          .getClassLoader()
                                          .getClass()
                                          .getName() + "]");
                    pw.println("Category:     " + item.getCategory());
                    pw.println("Severity:     " + 
                               item.getSeverity().getLevelString());
                    pw.println(item.getLabel() + item.getMessage().toString());

                    // An attached object is rendered in one of three ways: byte arrays through
                    // Format.byteArrayToString, Throwables as their stack trace, and anything else
                    // through toString.
                    Object  serializableObject = item.getSerializableObject();
                    if (null != serializableObject) {
                        pw.println("Serializable Object:");
                        if (serializableObject instanceof byte[]) {
                            pw.println(
                                Format.byteArrayToString((byte[])
                                serializableObject));  
                        }
                        else if (serializableObject instanceof Throwable) {
                            // get Throwable's stack trace
                            StringWriter sw     = new StringWriter();
                            PrintWriter  swPrt = new PrintWriter(sw);
                            try {
                               ((Throwable) serializableObject).printStackTrace(swPrt);
                            }
                            catch (NullPointerException npe) {
                              // A NullPointerException while printing the stack trace is reported
                              // as a LogArchiveException.
                              throw new LogArchiveException("Unable to get the " +
                                "stack trace of the throwable object.");
                            }
                            pw.println(sw.toString());
                        }
                        else {
                            pw.println(serializableObject.toString());
                        }
                    }
                    pw.println("--------------------------------------------------------");
                    pw.println();
                    pw.close();
                }
                else {             // need to truncate file for log item
                    // Builds the item in memory because truncateFileAndLog needs the whole text,
                    // and its length, before it rewrites the file.
                    CharArrayWriter caw = new CharArrayWriter();
                    BufferedWriter bw = new BufferedWriter(caw);
                    bw.write
                    ("--------------------------------------------------------");
                    bw.newLine();
                    bw.write("Time:         " + item.getDate());
                    bw.newLine();
                    bw.write("Thread Name:  " + item.getThreadName());
                    bw.newLine();
                    bw.write("Category:     " + item.getCategory());
                    bw.newLine();
                    bw.write("Severity:     " +
                               item.getSeverity().getLevelString());
                    bw.newLine();
                    bw.write(item.getLabel() + item.getMessage().toString());
                    bw.newLine();

                    Object  serializableObject = item.getSerializableObject();
                    if (null != serializableObject) {
                        bw.write("Serializable Object:");
                        bw.newLine();
                        if (serializableObject instanceof byte[]) {
                            bw.write(
                                Format.byteArrayToString((byte[])
                                serializableObject));  
                        }
                        else if (serializableObject instanceof Throwable) {
                            // get Throwable's stack trace
                            StringWriter sw     = new StringWriter();
                            PrintWriter  swPrt = new PrintWriter(sw);
                            try {
                               ((Throwable) serializableObject).printStackTrace(swPrt);
                            }
                            catch (NullPointerException npe) {
                              throw new LogArchiveException("Unable to get the " +
                                "stack trace of the throwable object.");
                            }
                            bw.write(sw.toString());
                        }
                        else {
                            bw.write(serializableObject.toString());
                        }
                        // write does not end the line the way println does, so the object's text
                        // needs its own newline.
                        bw.newLine();
                    }
                    bw.write
                    ("--------------------------------------------------------");
                    bw.newLine();
                    bw.newLine();
                    // Without the flush, text still held in the BufferedWriter would be missing
                    // from caw.toString().
                    bw.flush();
                    truncateFileAndLog(caw.toString());
                }
            }
            catch (SecurityException se) {
                // Security denials, I/O failures and any other exception all reach the caller as
                // LogArchiveException.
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
     * Keys matching none of the four attributes are ignored without error.
     */
    public void setAttributes(String key, String value)
        throws LogArchiveException {
        if (LogLeafAttr.MAX_FILE_SIZE.equals(key)) {
            synchronized(_sync) {
                long maxFileSize = 0;
                try {
                    // A parse failure leaves 0, which fails the minimum check. For example, "500"
                    // is also ignored because it is below 1024.
                    maxFileSize = Long.parseLong(value);
                }
                catch (Exception e) { }    // do nothing
                if (maxFileSize >= _DEFAULT_MIN_LOG_SIZE)
                    _maxLogSize = maxFileSize;
            }
        }
        else if (LogLeafAttr.FILE_NAME.equals(key)) {
            synchronized(_sync) {
                // The old file is deleted before switching, and the new file starts with a fresh
                // header because append is false.
                _logFile.delete();
                _logFile = new File(value);
                try {
                    printLogHeader(false);
                }
                catch (Exception e) {
                  throw new LogArchiveException("Unable to print the log file header.");
                }                           
            }
        }
        else if (LogLeafAttr.CLEAN_LOG.equals(key)) {
            synchronized(_sync) {
                try {
                    // Overwrites the current file so it holds only a new header.
                    printLogHeader(false);
                }
                catch (Exception e) {
                  throw new LogArchiveException("Unable to print the log file header.");
                }                           
            }            
        }
        else if (LogLeafAttr.TRUNC_PER.equals(key)) {
            synchronized(_sync) {
                long truncPer = 0;
                try {
                    // Example: "150" is clamped to 100, while "10" or a non-number (left at 0)
                    // falls below 25 and leaves _truncPer unchanged.
                    truncPer = (long) Integer.parseInt(value);
                }
                catch (Exception e) { }    // do nothing
                if (truncPer > 100)
                    truncPer = 100;
                if (truncPer >= _DEFAULT_MIN_TRUNCATION_PERCENTAGE)
                    _truncPer = truncPer;
            }
        }
    }

    /**
     * The header is written at construction using the default cap. An existing file larger than
     * that cap is overwritten even when append is true.
     */
    public LogSyncFile(File logFile, boolean append) throws LogArchiveException {
        _logFile  = logFile;
        synchronized(_sync) {
            try {
                printLogHeader(append);
            }
            catch (Exception e) {
              throw new LogArchiveException("Unable to print the log file header.");
            }
        }
    }
}
