package purple;

import core.Element;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Receives the events of the objects it observes (CoreSession.addObserver).
 */
public interface CoreObserver extends Remote {
    /**
     * Declares RemoteException because calls arrive over RMI.
     */
    void event(String objectName, String eventName, Element data) throws RemoteException;
}
