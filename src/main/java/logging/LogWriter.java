package logging;

import java.io.File;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;

import util.Parameter;

/**
 * Handles all requests to write log messages (modelled on services.ServiceLogWriter) and keeps
 * the filter: the severity level and the state of each category.
 * <p>
 * Properties read: <code>log.severity</code> (CRITICAL, ERROR, WARNING or INFORMATION),
 * <code>log.system</code> (on/off: the state of categories not switched on or off themselves),
 * <code>log.cat.&lt;name&gt;</code> (on, off or deferred), <code>log.fileName</code> (else the
 * parameter of that name), <code>log.file.size</code>, <code>log.file.append</code>,
 * <code>log.file.truncper</code>.
 */
public class LogWriter {
    private static final String _CATEGORY_PREFIX = "log.cat.";

    private Severity _severityLevel = Severity.WARNING;
    private LogCatState _systemState = LogCatState.ON;
    private final Hashtable _categories = new Hashtable();

    private LogItemHandler _logItemHandler = null;
    private LinkedList _tunnelLeafNodes = new LinkedList();
    private final Object _sync = new Object();

    /**
     * The debug writer writes synchronously, so that archive failures reach the caller.
     */
    private boolean _throwArchiveExceptions = false;

    public void write(String category, Severity severity, Object message, Object serializableObject)
        throws LogWriterException {

        LogItem logItem = LogItemPool.getLogItem();
        logItem.setCategory(category);
        logItem.setSeverity(severity);
        logItem.setMessage(message);
        logItem.setSerializableObject(serializableObject);
        logItem.setThreadName(Thread.currentThread().getName());
        logItem.setDate(Calendar.getInstance());
        try {
            // The handler is null after shutdown(), so this method must not be called once logging
            // has ended.
            _logItemHandler.write(logItem);
        }
        catch (LogFlowCommException | LogFilteredException e) {
            throw new LogWriterException(e.getMessage());
        }
        catch (LogArchiveException e) {
            if (_throwArchiveExceptions) {
                throw new LogWriterException(e.getMessage());
            }
            System.err.println(e.getMessage());
        }
        finally {
            if (_throwArchiveExceptions) {  // written synchronously: the item is free again
                LogItemPool.addLogItemToList(logItem);
            }
        }
    }

    /**
     * A message is logged when its severity is at least the current level and its category is
     * on; a category that is deferred or not configured follows the system category. A category
     * asked about for the first time becomes known as deferred, so the categories the server logs
     * to can be listed and switched.
     */
    public boolean isLoggingEnabled(Severity severity, String category) {
        // Hashtable accepts no null key, so a null category skips the map and follows the system
        // category. The first query for a name registers it as DEFERRED and returns null. This
        // happens before the severity test, so even a filtered call registers its category.
        LogCatState state = (category == null) ? null
                                               : (LogCatState)_categories.putIfAbsent(category, LogCatState.DEFERRED);
        // Enum order runs from CRITICAL (0) to INFORMATION (3), so a larger ordinal is less
        // severe. At level WARNING (2), INFORMATION (3) is refused and ERROR (1) passes.
        if (severity.compareTo(_severityLevel) > 0) {
            return false;
        }
        if (state == null || state == LogCatState.DEFERRED) {
            state = _systemState;
        }
        // Only ON enables logging, so a system state of OFF or DEFERRED turns off every category
        // that follows it.
        return state == LogCatState.ON;
    }

    public Severity getSeverityLevel() {
        return _severityLevel;
    }

    public void setSeverityLevel(Severity severity) {
        _severityLevel = severity;
    }

    /**
     * A null category name sets the system category.
     */
    public void setCategoryStatus(String category, LogCatState state) {
        if (category == null) {
            _systemState = state;
        }
        else {
            // Hashtable takes no null value, so state must not be null here.
            _categories.put(category, state);
        }
    }

    public String identifyCategories() {
        StringBuffer sb = new StringBuffer("{");
        // Names come in Hashtable order, which is not sorted. An empty table gives "{}", and two
        // names give "{a, b}".
        for (Enumeration e = _categories.keys(); e.hasMoreElements(); ) {
            sb.append(e.nextElement()).append(e.hasMoreElements() ? ", " : "");
        }
        return sb.append("}").toString();
    }

    /**
     * @return the known categories (configured or logged to) as pairs: name, then state
     */
    public Enumeration enumerateCategories() {
        // The Vector is filled once, so the enumeration holds 2n entries for n categories and does
        // not follow later changes.
        Vector v = new Vector();
        for (Enumeration e = _categories.keys(); e.hasMoreElements(); ) {
            Object name = e.nextElement();
            v.add(name);
            v.add(_categories.get(name).toString());
        }
        return v.elements();
    }

    public void setMaximumLogFileSize(long logFileSize) throws LogWriterException {
        setLeafAttribute(LogLeafAttr.MAX_FILE_SIZE, String.valueOf(logFileSize));
    }

    public void setLogFileName(String logFileName) throws LogWriterException {
        setLeafAttribute(LogLeafAttr.FILE_NAME, logFileName);
    }

    public void cleanLog() throws LogWriterException {
        setLeafAttribute(LogLeafAttr.CLEAN_LOG, null);
    }

    private void setLeafAttribute(LogLeafAttr attr, String value) throws LogWriterException {
        // An archive failure on one leaf is printed and the next leaf is still tried. Any other
        // exception stops the loop and is reported with the attribute name only. After shutdown()
        // the list is null, so every call ends in LogWriterException.
        try {
            for (int i = 0; i < _tunnelLeafNodes.size(); i++) {
                try {
                    ((LogLeaf)_tunnelLeafNodes.get(i)).setAttributes(attr.getAttribute(), value);
                }
                catch (LogArchiveException e) {
                    System.err.println(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            throw new LogWriterException("Exception occurred in LogWriter setting " + attr);
        }
    }

    /**
     * Ends all logging: the queued items are written and the files closed.
     */
    public void shutdown() {
        synchronized (_sync) {
            try {
                _tunnelLeafNodes.clear();
                _logItemHandler.cleanup();
            }
            catch (Exception e) {
                System.err.println(e.getMessage());
            }
            _tunnelLeafNodes = null;
            _logItemHandler = null;
            LogItemPool.freeLogItemList();
        }
    }

    private void parseProperties(Properties props) throws LogWriterException {
        String level = props.getProperty("log.severity");
        if (level != null) {
            try {
                // Case and surrounding spaces are ignored, so " error " means ERROR. An absent
                // property keeps WARNING, and an unknown name aborts construction.
                _severityLevel = Severity.valueOf(level.trim().toUpperCase());
            }
            catch (IllegalArgumentException e) {
                throw new LogWriterException("Invalid log.severity: " + level);
            }
        }
        _systemState = parseState(props.getProperty("log.system", "on"));
        // propertyNames() includes the defaults of props, so inherited log.cat. keys count too.
        // One bad state value aborts construction.
        for (Enumeration e = props.propertyNames(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            if (key.startsWith(_CATEGORY_PREFIX)) {
                _categories.put(key.substring(_CATEGORY_PREFIX.length()), parseState(props.getProperty(key)));
            }
        }

        // An absent or unparseable size or percentage leaves 0, and 0 keeps the leaf's own default
        // because of the checks below.
        long maxLogSize = 0;
        int truncPer = 0;
        try {
            maxLogSize = Long.parseLong(props.getProperty("log.file.size"));
        }
        catch (Exception e) {}
        try {
            truncPer = Integer.parseInt(props.getProperty("log.file.truncper"));
        }
        catch (Exception e) {}
        // Anything other than "true", in any case, means false. An absent property means true.
        boolean append = Boolean.valueOf(props.getProperty("log.file.append", "true")).booleanValue();
        // The property wins over the parameter, and "granite.log" is used when neither is set.
        File file = new File(props.getProperty("log.fileName", Parameter.get("log.fileName", "granite.log")));

        try {
            // In synchronous mode the leaf itself is the handler, so archive failures come
            // straight back to write(). Otherwise the leaf sits behind a LogItemAsync.
            LogLeaf leaf = _throwArchiveExceptions ? (LogLeaf)new LogSyncFile(file, append)
                                                   : (LogLeaf)new LogFile(file, append);
            if (truncPer != 0) {
                leaf.setAttributes(LogLeafAttr.TRUNC_PER.getAttribute(), String.valueOf(truncPer));
            }
            if (maxLogSize > 0) {
                leaf.setAttributes(LogLeafAttr.MAX_FILE_SIZE.getAttribute(), String.valueOf(maxLogSize));
            }
            if (_throwArchiveExceptions) {
                _logItemHandler = leaf;
            }
            else {
                _logItemHandler = new LogItemAsync();
                _logItemHandler.add(leaf);
            }
            // setLeafAttribute walks this list, so only leaves added here receive later size, name
            // and clean requests.
            _tunnelLeafNodes.addFirst(leaf);
        }
        catch (LogArchiveException e) {
            throw new LogWriterException("Failed to add the log to file archive " + file + ": " + e.getMessage());
        }
    }

    private static LogCatState parseState(String state) throws LogWriterException {
        try {
            return LogCatState.valueOf(state.trim().toUpperCase());
        }
        catch (IllegalArgumentException e) {
            throw new LogWriterException("Invalid log category state: " + state);
        }
    }

    public LogWriter(Properties props) throws LogWriterException {
        this(props, false);
    }

    /**
     * @param throwArchiveExceptions true for the debug subsystem: items are written at once and
     *        a failure to archive one is thrown to the caller
     */
    public LogWriter(Properties props, boolean throwArchiveExceptions) throws LogWriterException {
        synchronized (_sync) {
            _throwArchiveExceptions = throwArchiveExceptions;
            parseProperties(props);
        }
    }
}
