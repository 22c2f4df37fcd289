package logging.services;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Properties;

import logging.LogArchiveException;
import logging.LogFilteredException;
import logging.LogFlowCommException;
import logging.LogItem;
import logging.LogItemAsync;
import logging.LogItemHandler;
import logging.LogItemPool;
import logging.LogLeaf;
import logging.LogLeafAttr;
import logging.LogWriterException;

import util.Parameter;

/**
 * Handles all requests to write services messages
 *   as well as managing the logging sub-system.
 */
class ServiceLogWriter {
	/////////////////////////////////////////////////////////////////////////////
    // Constants
	/////////////////////////////////////////////////////////////////////////////

    private static final boolean _ARCHIVE_APPEND_DEFAULT = true;
    /**
     * Defined for this class, but nothing shown here reads these defaults.
     */
    private static final boolean _LOG_TO_SCREEN_DEFAULT = false;
    private static final boolean _LOG_TO_FILE_DEFAULT = false;

    private static final String _DEFAULT_FILE_PATH =
        new StringBuffer()
            .append(Parameter.get("directories.workingDir"))
            .append(File.separator)
        .toString();

    ////////////////////////////////////////////////////////////////////////////
    // Member variables
    ////////////////////////////////////////////////////////////////////////////

    private String _logFileName;

    /**
     * _logItemHandler
     *   - the handler placed in front of all leaf nodes
     */
    private LogItemHandler _logItemHandler = null;

    /**
     * _tunnelLeafNodes
     *   - a linked list of all LogLeaf objects that will either archive or
     *     transmit LogItem objects
     */
    private LinkedList _tunnelLeafNodes = null; 
     
    
    /**
     * _sync is used with 'synchronized' for multi-threaded access
     */
    private final Object _sync = new Object();

    /**
     * When false, archive failures are printed to System.err and the caller's write still returns
     * normally.
     */
    private boolean _throwArchiveExceptions = false;

    ////////////////////////////////////////////////////////////////////////////
    // Member functions
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Adds a LogItemHandler object to the message stream.
     */
    private void addHandler(LogItemHandler logItemHandler) 
        throws LogWriterException {

        try {
            if (logItemHandler instanceof LogLeaf) {
                _logItemHandler.add(logItemHandler);
                // Leaves are put at the front of the list, so the list holds them in reverse order
                // of adding. The setter methods below walk this list.
                _tunnelLeafNodes.addFirst(logItemHandler);
            }
            else {
                throw new LogWriterException("Unable to add a LogItemHandler to the flow framework.");
            }
        }
        catch (Exception e) {
            throw new LogWriterException("Unable to add a LogItemHandler to the flow framework.");
        }
    }

    //////////////
    //
    // Methods for writing to the logging system.
    //
    //////////////

    
    ////////////////////////////////////////
    // DESCRIPTION
    //      Call Log archive service class

    public void write(Object message, Object serializableObject)
        throws LogWriterException {

        // The two-argument form logs with no discovery id, so the entry goes straight to the main
        // file.
        write(message, null, serializableObject);
    }

    public void write(Object message, 
                      String discoveryID, 
                      Object serializableObject) 
        throws LogWriterException {

        LogItem logItem = null;
        try {
            logItem = LogItemPool.getLogItem();
            logItem.setSerializableObject(serializableObject);
            logItem.setMessage(message);
            logItem.setThreadName(Thread.currentThread().getName());
            logItem.setDate(Calendar.getInstance());

            // A null id leaves whatever discovery id the pooled item already carries. Whether
            // items come back from the pool reset depends on LogItemPool.
            if (discoveryID != null) {
                logItem.setDiscoveryId(discoveryID);
            }

            _logItemHandler.write(logItem);
        }
        catch (LogFlowCommException e) {
            throw new LogWriterException(e.getMessage());
        }
        catch (LogFilteredException e) {
           throw new LogWriterException(e.getMessage());
        }
        catch (LogArchiveException e) {
            if (_throwArchiveExceptions == true) {
                throw new LogWriterException(e.getMessage());
            }
            else {
                System.err.println(e.getMessage());
            }
        }

    }

    //////////////
    //
    // Methods for allowing user to get/set log component properties.
    //
    //////////////

    ////////////////////////////////////////
    // DESCRIPTION
    //      Log components properties manager
    private void parseLogFileProperties(Properties props) 
        throws LogWriterException {
        
        long defaultMaxLogSize = 0;
        boolean defaultAppend = _ARCHIVE_APPEND_DEFAULT;
        int defaultTruncPer = 0;

        try {
            // A missing or non-numeric value becomes 0, which means the leaf keeps its own default
            // size.
            defaultMaxLogSize=Long.parseLong(props.getProperty("log.file.size"));
        }
        catch (Exception e) {
            defaultMaxLogSize = 0;
        }

        try { 
            // A missing property keeps _ARCHIVE_APPEND_DEFAULT; any other value goes through
            // Boolean.valueOf.
            defaultAppend = 
                Boolean.valueOf(props.getProperty("log.file.append",
                        String.valueOf(_ARCHIVE_APPEND_DEFAULT))).booleanValue();
        }
        catch (Exception e) {
            defaultAppend = _ARCHIVE_APPEND_DEFAULT; 
        }

        try {
            defaultTruncPer = Integer.parseInt(props.getProperty("log.file.truncper"));            
        }
        catch (Exception e) {
            defaultTruncPer = 0;
        }

        String str = _logFileName;
        try {
            ServiceLogFile tmpServiceLogFile =
                new ServiceLogFile(new File(str), defaultAppend);
            // Zero means not configured, so the leaf's built-in default is left alone.
            if ( defaultTruncPer != 0 ) {
                tmpServiceLogFile.setAttributes(LogLeafAttr.TRUNC_PER.getAttribute(),
                                           String.valueOf(defaultTruncPer));
            }
            if ( defaultMaxLogSize > 0 ) {
                tmpServiceLogFile.setAttributes(LogLeafAttr.MAX_FILE_SIZE.getAttribute(),
                                           String.valueOf(defaultMaxLogSize));
            }
            // A failure while adding the handler comes out as a LogWriterException from this
            // method. Only LogArchiveException is caught and printed here.
            this.addHandler(tmpServiceLogFile);
        }
        catch (LogArchiveException e) {
            System.err.println("Failed to add the log to file archive.");
            System.err.println(new StringBuffer("File Name: ").append(str).toString());
        }
    }


    ////////////////////////////////////////
    // DESCRIPTION
    //      To set the maximum log file size
    //      The logFileSize is expressed in Mega Bytes.
    public void setMaximumLogFileSize (long logFileSize) throws LogWriterException {
        int count = 0;
        LogLeaf obj = null;

        try {
            // The loop ends when get() runs past the last index and throws
            // IndexOutOfBoundsException, which the empty catch treats as normal completion. One
            // leaf failing is printed and the loop moves on to the next.
            while (true) {
                obj = (LogLeaf)_tunnelLeafNodes.get(count);
                try {
                    obj.setAttributes(LogLeafAttr.MAX_FILE_SIZE.getAttribute(), String.valueOf(logFileSize));
                }
                catch (LogArchiveException e) {
                    System.err.println(e.getMessage());
                }
                count++;
            }   
        }
        catch (IndexOutOfBoundsException e) {}
        catch (Exception e) {
            throw new LogWriterException("Exception occurred in LogWriter's setMaximumLogFileSize().");
        }
    }


    ////////////////////////////////////////
    // DESCRIPTION
    //      To set log file name
    public void setLogFileName (String logFileName) throws LogWriterException {
        int count = 0;
        LogLeaf obj = null;

        try {
            while (true) {
                obj = (LogLeaf)_tunnelLeafNodes.get(count);
                try {
                    // The new name is resolved under the working directory, just like the name
                    // given to the constructor.
                    obj.setAttributes(LogLeafAttr.FILE_NAME.getAttribute(),
                                      new StringBuffer(_DEFAULT_FILE_PATH)
                                              .append(logFileName)
                                            .toString());
                }
                catch (LogArchiveException e) {
                    System.err.println(e.getMessage());
                }
                count++;
            }
        }
        catch (IndexOutOfBoundsException e) {}
        catch (Exception e) {
           throw new LogWriterException("Exception occurred in ServiceLogWriter's setLogFileName().");
        }
    }
    

    ////////////////////////////////////////
    // DESCRIPTION
    //      To clean the file log
    public void cleanLog () throws LogWriterException {
        int count = 0;
        LogLeaf obj = null;

        try {
            while (true) {
                obj = (LogLeaf)_tunnelLeafNodes.get(count);
                try {
                    // Each leaf receives CLEAN_LOG with a null value, and ServiceLogFile ignores
                    // it.
                    obj.setAttributes(LogLeafAttr.CLEAN_LOG.getAttribute(), null);
                }
                catch (LogArchiveException e) {
                    System.err.println(e.getMessage());
                }
                count++;
            }
        }
        catch (IndexOutOfBoundsException e) {}
        catch (Exception e) {
           throw new LogWriterException("Exception occurred in ServiceLogWriter's cleanLog().");
        }
    }
    
    //////////////
    //
    // Public method to termniate all logging related operations. Performing
    // a shutdown conveniently ends the requirement of having to close file
    // handles,stream buffers and destroying logging worker threads.
    //
    //////////////
    public void shutdown() {
       synchronized (_sync) {
          try {
             // After shutdown the fields are null, so any later write, setter or cleanLog call
             // fails on them.
             _tunnelLeafNodes.clear();
             _tunnelLeafNodes = null;
             _logItemHandler.cleanup();
             _logItemHandler = null;
             LogItemPool.freeLogItemList();
          }
          catch( Exception e ) {
             // Even if cleanup throws, references are cleared and the pool freed, so shutdown
             // itself never throws.
             _tunnelLeafNodes = null;
             _logItemHandler = null;
             LogItemPool.freeLogItemList();
          }
       }
       return;
    }
    
    //////////////
    //
    // Static method for testing this class and its interfaces.
    //
    //////////////
    public static void main(String[] args) {
        try {
            System.out.println("ServiceLogWriter.main() has started!");

            //////////////////
            // Discovery results test
            
            StringBuffer sb = new StringBuffer();
            sb.append("State:        SUCCESS");
            sb.append("\nProtocol:     IPorIPX");
            sb.append("\nIP:           a.b.c.d");
            // main refers to logServices, which is declared outside this class. The three-argument
            // write used here carries a discovery id.
            logServices.getlogServices("discovery").write("discovery", "testDiscoveryTaskId", sb.toString());
            
            //////////////////
            // Device Policy Test
            
            logServices.getlogServices("devicePolicy").write("devicePolicy", "Device Policy Test OK");

        }
        catch (Exception e) {
            System.err.println(new StringBuffer("Exception occurred: ")
                                 .append(e.getMessage())
                               .toString());
        }
        finally {
            System.out.println("Shutting down the logging subsystem!");
            logServices.shutdown();
        }

        System.out.println("Exiting ServiceLogWriter.main()!");
    }
    
	
	////////////////////////////////////////
    // DESCRIPTION
    //      Constructor of Log Service Writer class. It instantiates the asyncronous queue.
    //      The asyncronous queue object is shared among all LogLeaf objects.
    
    public ServiceLogWriter(Properties props, String fileName)
        throws NoClassDefFoundError, LogWriterException {

        synchronized(_sync) {
            try {
                _tunnelLeafNodes = new LinkedList();
                // The handler must exist before parseLogFileProperties, because addHandler adds
                // the file leaf to it.
                _logItemHandler = new LogItemAsync();
                
                _logFileName =
                    new StringBuffer(_DEFAULT_FILE_PATH)
                        .append(fileName)
                    .toString();
                parseLogFileProperties(props);
            }
            catch (NoClassDefFoundError e) {
                // Thrown if the logging sub-system's initialization fails, e.g. because
                //     a library it needs at runtime is missing from CLASSPATH. The logging
                //     sub-system does not recover from such an init failure.
                
                _tunnelLeafNodes = null;
                _logItemHandler = null;
                // The fields are nulled before the error is rethrown, so a half-built writer holds
                // no handler.
                throw e;
            }
        }
    }


	////////////////////////////////////////
    // DESCRIPTION
    //      Constructor of ServiceLogWriter class. It instantiates the asyncronous queue.
    //      The asyncronous queue object is shared among all LogLeaf objects.
		
	public ServiceLogWriter(Properties props, String fileName, boolean throwArchiveExceptions)
        throws NoClassDefFoundError, LogWriterException {

		synchronized (_sync) {
            try {
                _throwArchiveExceptions = throwArchiveExceptions;
                _tunnelLeafNodes = new LinkedList();
                // The same flag is given to the async handler, so both this writer and the queue
                // agree on whether archive errors propagate.
                _logItemHandler = new LogItemAsync(throwArchiveExceptions);

                _logFileName =
                    new StringBuffer(_DEFAULT_FILE_PATH)
                        .append(fileName)
                    .toString();
                parseLogFileProperties(props);
            }
            catch (NoClassDefFoundError e) {
                // Thrown if the logging sub-system's initialization fails, e.g. because
                //     a library it needs at runtime is missing from CLASSPATH. The logging
                //     sub-system does not recover from such an init failure.

                _tunnelLeafNodes = null;
                _logItemHandler = null;
                throw e;
            }
		}
	}
}
