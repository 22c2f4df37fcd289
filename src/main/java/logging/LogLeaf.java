package logging;

/**
 * The end of the log message flow, which archives or transmits log items; its settings are
 * changed through the attribute names of LogLeafAttr.
 */
public interface LogLeaf extends LogItemHandler {
    /**
     * Keys are LogLeafAttr names; LogSyncFile ignores any other key.
     */
    void setAttributes(String attribute, String value) throws LogArchiveException;
}
