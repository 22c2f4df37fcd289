package com.dranotia.lst.context;

import com.dranotia.lst.LSTConstant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class stores the registered LST server contexts and the access control
 * parameters (username, password) for LST server applications.
 */
public final class LSTServerContextStore implements LSTConstant {

	private static final LSTServerContextStore _instance =
								new LSTServerContextStore();

	private AccessControlParameters _accessControlParameters = null;

	/**
	 * A plain HashMap with no locking, so register, unregister and lookups must not race.
	 */
	private Map _lstServerContextMap = new HashMap();

	// These are the supported cipher and transport for this device
	private static final int supportedCipherId = 3;

	private static final int supportedTransportId = 3;

	/* to avoid instantiation*/
	private LSTServerContextStore() {
	}

	public void loadAccessControlParameters(String username, String password) {

		// Uses the deprecated constructor, so pin and realm are empty; null or over-long values
		// throw IllegalArgumentException.
		_accessControlParameters = new AccessControlParameters(username, password);

	}

	public AccessControlParameters getAccessControlParameters()
	{
		return _accessControlParameters;
	}

	/**
	 * Registers an application to listen the discovery of LST
	 * capable nodes on the network.
	 *
	 * @param appId registers this application.
	 *
	 * @throws ParameterException unable to update the list.
	 */
	public LSTServerContext register(int appId) throws ParameterException {
		LSTServerContext lstServerContext =
			(LSTServerContext)_lstServerContextMap.get(Integer.valueOf(appId));
		if (lstServerContext != null) {
			throw new
				ParameterException("The application [" + appId +
					"] has already been registered");
		}
		// If the ID is not supported, this throws before anything is stored.
		lstServerContext = new LSTServerContext(appId);
		_lstServerContextMap.put(Integer.valueOf(appId), lstServerContext);
		return lstServerContext;
	}

	/**
	 * Unregisters an application from the discovery of LST
	 * capable nodes on the network.
	 *
	 * @param appId unregisters this application.
	 *
	 * @throws ParameterException unable to update the list.
	 */
	public void unregister(int appId) throws ParameterException {
		LSTServerContext lstServerContext =
			(LSTServerContext)_lstServerContextMap.remove(Integer.valueOf(appId));
		if (lstServerContext == null) {
			throw new
				ParameterException("The application [" + appId +
					"] is not registered");
		}
	}

	public static LSTServerContextStore getInstance() {
		return _instance;
	}

	/**
	 * The cipher and transport IDs are bit masks; with a supported value of 3, any bit in 1 or 2
	 * counts as a match.
	 */
	public Map retrievMatchedParameters(int appIds, int cipherIds, int transportIds){

		Map parameters = new HashMap();
		int ourAppId = getRegisteredAppId();
		parameters.put("Supported Applications", Integer.valueOf(ourAppId));
		parameters.put("Supported Ciphers",Integer.valueOf(supportedCipherId));
		parameters.put("Supported Transports",Integer.valueOf(supportedTransportId));
		// Without a match, our own values are reported and Matched stays FALSE.
		parameters.put("Matched", Boolean.FALSE);
		// We support one each of the above.
		if((cipherIds & supportedCipherId) != 0 &&
				(transportIds & supportedTransportId) != 0){

			// Keeps only the application bits both sides share, for example ours 5 and theirs 4
			// gives 4.
			int matchAppId = ourAppId & appIds;
			if(matchAppId != 0){
				parameters.put("Supported Applications", Integer.valueOf(matchAppId));
				// Once matched, only the cipher and transport bits both sides share are reported.
				parameters.put("Supported Ciphers",Integer.valueOf(cipherIds & supportedCipherId));
				parameters.put("Supported Transports",Integer.valueOf(transportIds & supportedTransportId));
				parameters.put("Matched", Boolean.TRUE);
			}
		}
		return parameters;
	}

	public int getRegisteredAppId(){
		int registeredAppId = 0;
		if(!_lstServerContextMap.isEmpty()){
		Iterator iter = _lstServerContextMap.keySet().iterator();
		while(iter.hasNext()){
			Integer appId = (Integer) iter.next();
			// Adding works as bitwise OR only because each registered ID is a distinct single bit
			// and register rejects duplicates.
			registeredAppId += appId.intValue();
		 }
		}
		return registeredAppId;
	}

	public void attachLSTContext(LSTContext lstContext) {
		LSTServerContext serverContext = (LSTServerContext)
				_lstServerContextMap.get(Integer.valueOf(lstContext.getLSTParameters().getLSTAppID()));

		// If no server is registered for the app ID, the context is left unattached and isOnServer
		// stays false.
		if (serverContext != null) {
			serverContext.addLSTContext(lstContext);
			lstContext.setLSTServerContext(serverContext);
		}
	}

}
