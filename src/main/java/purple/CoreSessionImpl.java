package purple;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Exports a session for remote calls; CoreSessionLocal does the work.
 */
public abstract class CoreSessionImpl extends UnicastRemoteObject implements CoreSession {
    protected CoreSessionImpl() throws RemoteException {
        super();
    }
}
