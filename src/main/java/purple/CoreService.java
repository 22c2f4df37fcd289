package purple;

import core.ObjectStoreException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The server's remote entry point, bound in the RMI registry under core.service.name.
 */
public interface CoreService extends Remote {
    /** Opens a new session on the object store. */
    CoreSession requestSession(String name) throws RemoteException, ObjectStoreException;
}
