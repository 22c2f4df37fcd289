package transportImpl.conduits.broadcast;

import com.dranotia.ctt.transport.ManagementData;

import conduits.Session;

/**
 * Session of one LPA broadcast: sends the request, then collects replies until the receive
 * timeout; the request's ManagementData is woken when the broadcast ends.
 */
public class LpaSession extends Session {
    private final ManagementData _original;

    public LpaSession(ManagementData original) {
        // Every session starts in the single shared LpaSendDataState instance.
        super(LpaSendDataState.getInstance());
        _original = original;
    }

    public ManagementData getOriginalManagementData() {
        return _original;
    }

    /** Ends the broadcast with the given error; the waiting sender reads the data's status. */
    public void generateError(String error, ManagementData mgmtData) {
        // notifyAll needs the data's monitor, so it is held here; every thread waiting on this
        // data wakes.
        synchronized (mgmtData) {
            mgmtData.notifyAll();
        }
    }
}
