package purple;

import core.Element;
import core.ListElem;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * A handle on one object of the store, reached through the session that made it.
 */
public class CoreObject implements Serializable {
    private final String _path;
    private final CoreSession _session;

    /**
     * The constructor takes a CoreSessionLocal but keeps it only as a CoreSession. Every call goes
     * through that session with the stored path.
     */
    public CoreObject(String path, CoreSessionLocal session) {
        _path = path;
        _session = session;
    }

    public String getPath() {
        return _path;
    }

    public Element callMethod(String methodName, ListElem arguments) throws RemoteException {
        return _session.callMethod(_path, methodName, arguments);
    }
}
