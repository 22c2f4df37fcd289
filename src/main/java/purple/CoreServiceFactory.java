package purple;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import util.Parameter;

/**
 * Finds the CoreService of a server: the RMI registry on rmi.registry.port of the host, the
 * service under core.service.name.
 */
public class CoreServiceFactory {
    private static final CoreServiceFactory _instance = new CoreServiceFactory();

    public static CoreServiceFactory getInstance() {
        return _instance;
    }

    public CoreService getCoreService(String host) throws RemoteException, NotBoundException {
        // The registry is looked up again on every call. When the parameters are not set, port
        // 9188 and the name "CoreService" are used.
        return (CoreService) LocateRegistry.getRegistry(host, Parameter.get("rmi.registry.port", 9188))
                .lookup(Parameter.get("core.service.name", "CoreService"));
    }
}
