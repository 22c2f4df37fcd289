/*
 * Base class for log leaves: only write is abstract, and add, setAttributes and cleanup are empty
 * defaults that leaves override as needed.
 */
package logging;

public abstract class LogLeafImpl implements LogLeaf {
    public abstract void write(LogItem logObj) throws LogFilteredException, LogFlowCommException,
            LogArchiveException;

    public void add(LogItemHandler logObj) {
    }

    public void setAttributes(String attribute, String value) throws LogArchiveException {
        return;
    }

    public void cleanup() throws LogArchiveException {
        return;
    }
}
