package logging;

/**
 * A stage of the log message flow: receives log items and passes them on to the handlers
 * added behind it.
 */
public interface LogItemHandler {
    /**
     * The three exceptions tell apart an item that was filtered out, a failed hand-off and a
     * failed archive.
     */
    void write(LogItem logItem) throws LogFilteredException, LogFlowCommException, LogArchiveException;

    void add(LogItemHandler logItemHandler);

    void cleanup() throws LogArchiveException;
}
