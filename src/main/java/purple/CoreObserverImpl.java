package purple;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * An exported observer; subclasses implement event.
 */
public abstract class CoreObserverImpl extends UnicastRemoteObject implements CoreObserver {
    /**
     * The UnicastRemoteObject constructor exports the object, which is why this can throw
     * RemoteException.
     */
    protected CoreObserverImpl() throws RemoteException {
        super();
    }
}
