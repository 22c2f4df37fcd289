package purple;

import core.ObjectStoreException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The one CoreService of this server; each request gets a new CoreSessionLocal (which enforces
 * core.maxClientConnections for remote callers).
 */
public class CoreServiceImpl extends UnicastRemoteObject implements CoreService {
    private static CoreServiceImpl _instance;

    private CoreServiceImpl() throws RemoteException {
        super();
    }

    /**
     * Synchronized so that concurrent first calls create and export only one instance.
     */
    public static synchronized CoreServiceImpl getInstance() throws RemoteException {
        if (_instance == null)
            _instance = new CoreServiceImpl();
        return _instance;
    }

    public CoreSession requestSession(String name) throws RemoteException, ObjectStoreException {
        // The name is not used; every request gets a new session.
        return new CoreSessionLocal();
    }
}
