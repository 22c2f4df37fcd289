/*
 * Holds one session with the core service on localhost and forwards rule calls, method calls and
 * attribute reads to it. Each forwarding method turns RemoteException into
 * ServerConnectionException and ObjectStoreException into ServerOperationException. The actions
 * map these to their "noConnection" and "operationError" forwards.
 */
package beans;

import core.Element;
import core.ListElem;
import core.ObjectStoreException;

import java.rmi.RemoteException;

import purple.CoreServiceFactory;
import purple.CoreSession;

public class ServerBean {

	// the granite core session
	private CoreSession _coreSession;

	public ServerBean() throws ServerConnectionException {

		// Request a session from the local core service
		try {
			// Any exception from requesting the session, of whatever type, is printed and reported
			// as ServerConnectionException, so a failed request never yields a constructed bean.
			_coreSession = CoreServiceFactory.getInstance()
					.getCoreService("localhost").requestSession("");

		} catch (Exception e) {
			System.out.println("error getting session: ");
			e.printStackTrace();
			throw new ServerConnectionException(e.toString());
		}
	}

	public Element callRule(String ruleName, ListElem params) throws ServerConnectionException, ServerOperationException {
		try {
			return _coreSession.callRule(ruleName, params);
		} catch (RemoteException re) {
			throw new ServerConnectionException(re.toString());
		} catch (ObjectStoreException ose) {
			throw new ServerOperationException(ose.toString());
		}
	}

	public Element callMethod(String objName, String methodName, ListElem params) throws ServerConnectionException, ServerOperationException {
		try {
			return _coreSession.callMethod(objName, methodName, params);
		} catch (RemoteException re) {
			throw new ServerConnectionException(re.toString());
		} catch (ObjectStoreException ose) {
			throw new ServerOperationException(ose.toString());
		}
	}

	public Element getAttributes(ListElem attribNames) throws ServerConnectionException, ServerOperationException {
		try {
			return _coreSession.getAttributes(attribNames);
		} catch (RemoteException re) {
			throw new ServerConnectionException(re.toString());
		} catch (ObjectStoreException ose) {
			throw new ServerOperationException(ose.toString());
		}
	}

}
